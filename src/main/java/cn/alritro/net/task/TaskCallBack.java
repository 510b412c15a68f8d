/*
 * Receives each task's outcome, told apart by its taskCode.
 */
package cn.alritro.net.task;

/**
 * <p>任务回调，在主线程中被调用
 */
public interface TaskCallBack {

	void onTaskDone(int taskCode, Object result);

	void onTaskAbort(int taskCode, int errCode, Object data);
}
