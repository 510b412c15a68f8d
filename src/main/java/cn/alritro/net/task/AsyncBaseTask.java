/*
 * Runs a task in three steps: taskStart on the calling thread, exeBackground on a new thread, then
 * taskDone or taskAbort posted to the main looper. The boolean from exeBackground picks the
 * outcome. A false result reaches taskAbort only if a noticeTaskAbort overload first set the abort
 * flag and the error fields that subclasses read.
 */
package cn.alritro.net.task;

import android.os.Handler;
import android.os.Looper;

/**
 * <p>异步任务：exe()在调用线程执行taskStart()，在子线程执行exeBackground()，
 * 再回到主线程执行taskDone()或taskAbort()
 */
public abstract class AsyncBaseTask {

	protected int taskCode;
	protected TaskCallBack callBack;
	protected int abortErrCode;
	protected Object abortErrData;
	private boolean aborted;

	public AsyncBaseTask(int taskCode) {
		this.taskCode = taskCode;
	}

	public void setCallBack(TaskCallBack callBack) {
		this.callBack = callBack;
	}

	public int getTaskCode() {
		return taskCode;
	}

	public void exe() {
		aborted = false;
		taskStart();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final boolean done = exeBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A true result calls taskDone even after a noticeTaskAbort; false with no
						// notice runs neither callback.
						if (done) {
							taskDone();
						} else if (aborted) {
							taskAbort();
						}
					}
				});
			}
		}.start();
	}

	public void taskStart() {
	}

	protected abstract boolean exeBackground();

	public abstract void taskDone();

	public abstract void taskAbort();

	/**
	 * 失败，无数据
	 */
	protected void noticeTaskAbort() {
		aborted = true;
		abortErrCode = -1;
		abortErrData = null;
	}

	protected void noticeTaskAbort(int errCode) {
		aborted = true;
		abortErrCode = errCode;
		abortErrData = Integer.valueOf(errCode);
	}

	protected void noticeTaskAbort(Integer errData) {
		aborted = true;
		abortErrCode = errData.intValue();
		abortErrData = errData;
	}
}
