/*
 * Runs the request tasks against TestBackend and checks what they report through TaskCallBack.
 * Registering and then logging in returns the same account, and refusals from the server abort
 * with the server's message on the task's result. A host that does not answer aborts with no data.
 * Each test starts the backend first.
 */
package com.alritro.invitepartner.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;


import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Register;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** What a task reported: done with a result, or aborted with an error code and data. */
	static class Reported implements TaskCallBack {
		/**
		 * Only the last call is kept, and on abort the result field holds the data passed with the
		 * error code.
		 */
		boolean done, aborted;
		int taskCode;
		Object result;

		public void onTaskDone(int taskCode, Object result) {
			this.done = true;
			this.taskCode = taskCode;
			this.result = result;
		}

		public void onTaskAbort(int taskCode, int errCode, Object data) {
			this.aborted = true;
			this.taskCode = taskCode;
			this.result = data;
		}
	}

	@Before
	public void setUp() {
		TestBackend.start();
	}

	/**
	 * Sets the recorder as the callback, starts the task and waits until either flag is set, then
	 * returns whatever was reported.
	 */
	private Reported run(BaseTask task) throws Exception {
		final Reported r = new Reported();
		task.setCallBack(r);
		task.exe();
		TestBackend.waitFor(() -> r.done || r.aborted);
		return r;
	}

	private static Map<String, String> account(String email, String password) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("email", email);
		p.put("password", password);
		p.put("username", email.substring(0, email.indexOf('@')));
		return p;
	}

	@Test
	public void registerThenLoginGivesTheAccount() throws Exception {
		Reported reg = run(new RegisterRequest(ctx, false, account("ann@mail.example", "pw_123")));
		// 4 and 6 are the task codes the register and login tasks report on success.
		assertEquals(4, reg.taskCode);
		Register made = (Register) reg.result;

		Reported login = run(new UserLoginRequest(ctx, false, account("ann@mail.example", "pw_123")));
		assertEquals(6, login.taskCode);
		Register in = (Register) login.result;
		assertEquals(made.uid, in.uid);
		assertEquals("ann", in.nickname);
		assertFalse(in.token.isEmpty());
	}

	@Test
	public void wrongPasswordAbortsWithTheServersMessage() throws Exception {
		run(new RegisterRequest(ctx, false, account("bob@mail.example", "pw_123")));
		UserLoginRequest task = new UserLoginRequest(ctx, false, account("bob@mail.example", "nope"));
		Reported r = run(task);
		assertEquals(true, r.aborted);
		assertEquals("wrong account or password", ((CommonResult) task.getResult()).msg);

		RegisterRequest again = new RegisterRequest(ctx, false, account("bob@mail.example", "pw_456"));
		assertEquals(true, run(again).aborted);
		assertEquals("this email is already registered", ((CommonResult) again.getResult()).msg);
	}

	@Test
	public void hostThatDoesNotAnswerAbortsWithNoData() throws Exception {
		// hostValue_Sec is static, so every task built after this line uses this address; port 9
		// is expected not to answer, so the task aborts with null data.
		BaseTask.hostValue_Sec = "http://app.example:9/api/v1/";
		Reported r = run(new UserLoginRequest(ctx, false, account("ann@mail.example", "pw_123")));
		assertEquals(true, r.aborted);
		assertNull(r.result);
	}
}
