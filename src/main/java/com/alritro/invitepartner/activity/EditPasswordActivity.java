/*
 * Lets a logged-in user change their password through three masked fields: the old password, the
 * new one and a confirmation. editRequest checks the input on the device, then sends the token,
 * media type, new password and old password through an EditPasswordRequest whose callbacks come
 * back to this activity. On success, onTaskDone stores the token returned with the response, hides
 * the keyboard and finishes with RESULT_OK. On failure, onTaskAbort shows either a generic error
 * or the message held in the request's own result.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.EditPW;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.EditPasswordRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.CustomerScrollView;
import com.alritro.invitepartner.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *@comment 修改密码
 */
public class EditPasswordActivity extends DefaultActivity implements TaskCallBack, View.OnClickListener {

	private Button yesbutton;
	private EditText oldp, newp1, newp2;
	private CustomerScrollView editpasswordscroll;
	private TextView uncountview;
	private ImageView title_bar_left;
	private EditPasswordRequest reR;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editpassword);
		initLogin();
		editpasswordscroll = (CustomerScrollView) findViewById(R.id.editpasswordscroll);
		if (Utils_4_Image.hasGingerbread())
			editpasswordscroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

		oldp = (EditText) findViewById(R.id.oldp);
		// Both the password input type and the transformation method are set, so the typed
		// characters stay masked.
		oldp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		oldp.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newp1 = (EditText) findViewById(R.id.newp1);
		newp1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newp1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newp2 = (EditText) findViewById(R.id.newp2);
		newp2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newp2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// This listener only warns early, when focus leaves the confirmation field with both new
		// fields filled in but different. It does not block submission, because editRequest checks
		// the match again.
		newp2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String n1 = newp1.getEditableText().toString().trim();
					String n2 = newp2.getEditableText().toString().trim();
					if (!TextUtils.isEmpty(n1) && !TextUtils.isEmpty(n2)) {
						if (!n1.equals(n2)) {
							CustomToastUtils.makeText(EditPasswordActivity.this,
											R.drawable.failtoast, R.string.new_old_password,
											200).show();
						}
					}
				}
			}
		});
		uncountview = (TextView) findViewById(R.id.uncountview);
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);

		yesbutton = (Button) findViewById(R.id.yesbutton);
		yesbutton.setOnClickListener(this);
		title_bar_left.setOnClickListener(this);
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// Once the activity is finishing, no toast is shown.
		if (isFinishing())
			return;
		if (data == null) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.requesterr, 200).show();
		} else {
			// The message is read from the request's stored result, not from data, and it is cast
			// to CommonResult. This needs reR to be the request that failed.
			CommonResult result = (CommonResult) reR.getResult();
			Toast t = CustomToastUtils.makeText(this,
					R.drawable.failtoast, result.msg, 200);
			if (t != null)
				t.show();
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		// The response is cast to EditPW, and its token is saved through LoginHelp.
		EditPW r = (EditPW) result;
		if (lp == null) {
			lp = new LoginHelp(this);
		}
		lp.saveToken(r.token);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the screen closes so it does not stay open over the
		// previous screen.
		imm.hideSoftInputFromWindow(oldp.getWindowToken(), 0);
		CustomToastUtils.makeText(this, R.drawable.successtoast,
				R.string.edit_success, 200).show();
		setResult(RESULT_OK);
		this.finish();
		this.overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
	}

	@Override
    public void onBackPressed() {
        backPress();
        super.onBackPressed();
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yesbutton) { // 确定
			editRequest();
		} else if (v.getId() == R.id.title_bar_left) {
			backPress();
		}
	}

	/**
	 * The checks run in a fixed order and stop at the first failure with a single toast. The order
	 * is: old password present, new password present, new length between 3 and 15 inclusive,
	 * isPass rule, confirmation present, confirmation equal to the new password, and new password
	 * different from the old one. All values are trimmed first.
	 */
	private void editRequest() {
		String o1 = oldp.getEditableText().toString().trim();
		String n1 = newp1.getEditableText().toString().trim();
		String n2 = newp2.getEditableText().toString().trim();
		if (isEditEmpty(o1, getResources().getString(R.string.old_password))) {
			return;
		}
		if (isEditEmpty(n1, getResources().getString(R.string.new_password))) {
			return;
		}
		// The bounds are inclusive. For example, "ab" (length 2) is rejected, while "abc" (3) and
		// a 15-character value pass this step.
		if (n1.length() < 3 || n1.length() > 15) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.pass_geshi_yet, 200).show();
			return;
		}
		if (!ToastUtils.isPass(n1)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.passwordrg, 200).show();
			return;
		}
		if (isEditEmpty(n2, getResources().getString(R.string.rep_password))) {
			return;
		}

		if (!n1.equals(n2)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.new_old_password, 200).show();
			return;
		}

		if (o1.equals(n1)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.new_nn_old_password, 200).show();
			return;
		}

		// A fresh LoginHelp is built for each submission. onTaskDone reuses it to save the new
		// token.
		lp = new LoginHelp(this);
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("type", lp.getMediaType());
		param.put("newpass", n1);
		param.put("oldpass", o1);

		// The request is kept in reR so that onTaskAbort can read its result.
		reR = new EditPasswordRequest(this, true, param);
		reR.setCallBack(this);
		reR.exe();
	}

	/**
	 * Returns true and shows a "cannot be empty" toast for the given field label when str is
	 * empty. Because callers trim first, input made only of spaces counts as empty.
	 */
	private boolean isEditEmpty(String str, String res) {
		boolean b = false;
		if (TextUtils.isEmpty(str)) {
			b = true;
			Toast_(res, R.string.cannotnone);
		}
		return b;
	}

	/**
	 * The string resource resid is formatted with res as its argument. For example, cannotnone is
	 * filled with the label of the empty field.
	 */
	private void Toast_(String res, int resid) {
		CustomToastUtils.makeText(this, R.drawable.failtoast,
				getString(resid, res), 200).show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
