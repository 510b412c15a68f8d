/*
 * Lets the user edit one description and send it to the server, then hands the saved text back to
 * the calling activity. A flag from the launching intent chooses between an album description,
 * sent with trips_id, and a picture description, sent with pics_id. The title-bar button starts
 * one of two request objects. Both report to this activity through TaskCallBack: a success returns
 * the text as a result, and a failure shows a toast. onDestroy turns off both requests' load
 * dialogs and drops them.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.PersonalAddEditDescriptionRequest;
import com.alritro.invitepartner.request.PersonalEditDescriptionRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加专辑描述
 * 
 *
 */
public class PersonalEditDescriptionActivity extends DefaultActivity implements View.OnClickListener,TaskCallBack{
	private String desValue,trips_id,pics_id;
	private TextView title_right_bar;
	private ImageView title_bar_left;
	private EditText descriptionvalue;
	private boolean allDesOrPicDes;
	private PersonalEditDescriptionRequest dRequest;
	private PersonalAddEditDescriptionRequest addEditRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personaleditdescription);
		Intent intent = getIntent();
		// getExtras() is used without a check, so the launching intent must carry extras;
		// allDesOrPicDes true selects the album request in onClick, and false selects the picture
		// request.
		allDesOrPicDes = intent.getExtras().getBoolean("allDesOrPicDes");
		trips_id = intent.getExtras().getString("trips_id"); //当专辑描述需要
		pics_id = intent.getExtras().getString("pics_id"); //当图片描述需要
		desValue = intent.getExtras().getString("desValue");
		initLogin();
		initView();
	}
	
	@SuppressLint("InlinedApi")
	private void initView() {
		title_bar_left =  (ImageView)findViewById(R.id.title_bar_left);
		title_right_bar =  (TextView)findViewById(R.id.title_right_bar);
		descriptionvalue =  (EditText)findViewById(R.id.descriptionvalue);
		title_right_bar.setOnClickListener(this);
		title_bar_left.setOnClickListener(this);
		// Prefills the existing text and puts the cursor after its last character, e.g. a
		// 12-character value leaves the cursor at index 12.
		if(!TextUtils.isEmpty(desValue)){
			descriptionvalue.setText(desValue);
			descriptionvalue.setSelection(desValue.length());
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_right_bar){
			String tValue = descriptionvalue.getEditableText().toString().trim();
			// A blank or whitespace-only entry sends nothing and gives no feedback.
			if(!TextUtils.isEmpty(tValue)){
				if(allDesOrPicDes){ //添加专辑描述
					startWorkDesCription(tValue);
				}else{//添加图片描述
					startWorkDesCription(pics_id, tValue);
				}
			}
		}else if(v.getId() == R.id.title_bar_left){
			backPress();
		}
	}
	

	private void startWorkDesCription(String description) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token",lp.getToken());
		param.put("tid",trips_id);
		param.put("description",description);
		// The request is built once and then reused with new parameters on later taps, so the
		// callback is registered only when it is created.
		if(dRequest == null){
			dRequest = new PersonalEditDescriptionRequest(this, true, param);
			dRequest.setCallBack(this);
		}else{
			dRequest.resetParam(param, true);
		}
		dRequest.exe();
	}
	
	private void startWorkDesCription(String pid,String description) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token",lp.getToken());
		param.put("pid",pid);
		param.put("description",description);
		if(addEditRequest == null){
			addEditRequest = new PersonalAddEditDescriptionRequest(this, true, param);
			addEditRequest.setCallBack(this);
		}else{
			addEditRequest.resetParam(param, true);
		}
		addEditRequest.exe();
	}
	
	
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (!isFinishing()) {
			if (data == null) {
				CustomToastUtils.makeText(this,R.drawable.failtoast, R.string.requesterr,200).show();
			} else {
				CommonResult result = null;
				// The task code picks which request holds the error result; any other code leaves
				// result null, and no toast is shown.
				if(taskCode == 2320){
					result = (CommonResult) dRequest.getResult();
				}else if(taskCode == 2323){
					result = (CommonResult) addEditRequest.getResult();
				}
				if(result !=null){
					Toast tt = CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, result.msg, 200);
					if(tt!=null)tt.show();
				}
			}
		}
	}
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (!isFinishing()) {
			Intent intent = new Intent();
			// Reads the text again from the field rather than reusing the sent value; both are
			// trimmed, so the caller gets the sent string unless the field was edited while the
			// request ran.
			intent.putExtra("editValue",descriptionvalue.getEditableText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			backPress();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		backPress();
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		// Each request's loading dialog is switched off before its reference is dropped, because
		// the activity that would host it is going away.
		if(dRequest != null) {
			dRequest.setLoadDialog(false);
		}
		dRequest = null;
		if(addEditRequest != null) {
			addEditRequest.setLoadDialog(false);
		}
		addEditRequest =null;
		super.onDestroy();
	}

	

}
