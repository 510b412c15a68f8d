/*
 * Collects a username, a password typed twice and an email, checks them on the device, then sends
 * a RegisterRequest whose callbacks finish the flow. A successful registration stores the login
 * details through LoginHelp, registers the user id with JPush and returns RESULT_OK; a failed one
 * shows a toast. Each input's wrapper layout changes its background as the input gains or loses
 * focus.
 */
package com.alritro.invitepartner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Register;
import com.alritro.invitepartner.request.RegisterRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.ToastUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RegisterActivity extends Activity implements TaskCallBack,View.OnClickListener,View.OnFocusChangeListener {
	/**
	 * Wrappers around the four inputs; only their backgrounds change, in onFocusChange.
	 */
	private RelativeLayout usernamel;
	private RelativeLayout passwordl;
	private RelativeLayout password2;
	private RelativeLayout maill;
	
	private EditText fusername;
	private EditText fpassword;
	
	private EditText rpassword;
	
	private EditText maile;
	
	private TextView registerbutton;
	/**
	 * Kept so onTaskAbort can read the server's error result from it.
	 */
	private RegisterRequest reR;
	private ImageView title_bar_left;
	

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register);
    usernamel=(RelativeLayout)findViewById(R.id.usernamel);
    passwordl=(RelativeLayout)findViewById(R.id.passwordl);
    password2=(RelativeLayout)findViewById(R.id.password2);
    maill=(RelativeLayout)findViewById(R.id.maill);
    
    fusername=(EditText)findViewById(R.id.fusername);
    fpassword=(EditText)findViewById(R.id.fpassword);
    rpassword=(EditText)findViewById(R.id.rpassword);
    // Both password inputs are forced to masked text input.
    rpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    rpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    fpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    fpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    maile=(EditText)findViewById(R.id.maile);
    fusername.setOnFocusChangeListener(this);
    fpassword.setOnFocusChangeListener(this);
    rpassword.setOnFocusChangeListener(this);
    maile.setOnFocusChangeListener(this);
    registerbutton=(TextView)findViewById(R.id.registerbutton);
    registerbutton.setOnClickListener(this);
    title_bar_left=(ImageView)findViewById(R.id.title_bar_left);
    title_bar_left.setOnClickListener(this);
}

@Override
public void onTaskAbort(int taskCode, int errCode, Object data) {
	if(!isFinishing()){
		// Task code 274 is ignored, as in onTaskDone. With no data a generic request-error toast
		// is shown; otherwise, for task code 4, the message comes from the result held by reR.
		if(taskCode==274){
			return ;
		}
	if(data==null){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
	}else{
		CommonResult result = null;
		if(taskCode==4){
			result = (CommonResult)reR.getResult();
		}
		Toast tt=CustomToastUtils.makeText(RegisterActivity.this, R.drawable.failtoast, result.msg, 200);
		// The toast is shown only if one was returned.
		if(tt!=null){
			tt.show();
		}
	}
	}
}

@Override
public void onTaskDone(int taskCode, Object result) {
	// Codes 262 and 274 end here; any other code is treated as a finished registration carrying a
	// Register result.
	if(taskCode==262||taskCode==274){
		return ;
	}
	Register r = (Register)result;
	LoginHelp help = new LoginHelp(RegisterActivity.this);
	help.saveLogin(r.uid, r.token, r.nickname, r.avatar_mid, r.bg_image, r.avatar_big, r.media_type, r.usex,r.remark);
    CustomToastUtils.makeText(RegisterActivity.this, R.drawable.successtoast, R.string.registersuccess, 200).show();
    // The user id serves as both the JPush alias and its only tag.
    Set<String> tagSet = new HashSet<String>();
    tagSet.add(r.uid);
    JPushInterface.setAliasAndTags(RegisterActivity.this, r.uid, tagSet);
	setResult(Activity.RESULT_OK);
    this.finish();
    overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
}

@Override
public void onBackPressed() {
	// Back cancels the form with RESULT_CANCELED and the same slide animation as the title-bar
	// button.
	RegisterActivity.this.setResult(Activity.RESULT_CANCELED);
	this.finish();
	overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
	super.onBackPressed();
}

public void onClick(View v) {
	if(v.getId()==R.id.registerbutton){
		onclickyes();
	}else if(v.getId()==R.id.title_bar_left){
			RegisterActivity.this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
	}
}
private void onclickyes(){
	// The username and both passwords are trimmed before checking, as is the email, so "  abc "
	// counts as the 3-character password "abc".
	String password=fpassword.getEditableText().toString();
	String passwordAgain=rpassword.getEditableText().toString();
	String name=fusername.getEditableText().toString();
	String email=maile.getEditableText().toString().trim();
	password=password==null?null:password.trim();
	passwordAgain=passwordAgain==null?null:passwordAgain.trim();
	name=name==null?null:name.trim();
	// Checks run in a fixed order and only the first failure is reported: username present,
	// password present, password length 3 to 15 inclusive, ToastUtils.isPass, confirmation
	// present, both passwords equal, email present, ToastUtils.isEmail. For example "ab" stops at
	// the length check and shows pass_geshi_yet.
	if(TextUtils.isEmpty(name)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.usernone, 200).show();
	}
	else if(TextUtils.isEmpty(password)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.passwordn, 200).show();
	}else if(!(password.length()>=3&&password.length()<=15)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.pass_geshi_yet, 200).show();
	}else if(!ToastUtils.isPass(password)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.passwordrg, 200).show();
	}else if(TextUtils.isEmpty(passwordAgain)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.passwordrn, 200).show();
	}else if(!password.equals(passwordAgain)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.passwordterr, 200).show();
	}else if(TextUtils.isEmpty(email)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.emailn, 200).show();
	}else if(!ToastUtils.isEmail(email)){
		CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.emailerr, 200).show();
	}else{
        // Only when every check passes are email, password and username sent, with this activity
        // as the callback.
        Map<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("password", password);
        param.put("username", name);
		reR=new RegisterRequest(this, true,param);
		reR.setCallBack(this);
		reR.exe();
	}
}

/**
 * The two password inputs share one pair of drawables, while the username and email inputs each
 * use their own.
 */
public void onFocusChange(View v, boolean hasFocus) {
	if(v.getId()==R.id.fusername){
		if(hasFocus){
			usernamel.setBackgroundResource(R.drawable.inputselect);
		}else{
			usernamel.setBackgroundResource(R.drawable.inputselectnone);
		}
	}else if(v.getId()==R.id.fpassword){
		if(hasFocus){
			passwordl.setBackgroundResource(R.drawable.inputselectcy);
		}else{
			passwordl.setBackgroundResource(R.drawable.inputselectc);
		}
	}else if(v.getId()==R.id.rpassword){
		if(hasFocus){
			password2.setBackgroundResource(R.drawable.inputselectcy);
		}else{
			password2.setBackgroundResource(R.drawable.inputselectc);
		}
	}else if(v.getId()==R.id.maile){
		if(hasFocus){
			maill.setBackgroundResource(R.drawable.inputselectby);
		}else{
			maill.setBackgroundResource(R.drawable.inputselectb);
		}
	}
}
}
