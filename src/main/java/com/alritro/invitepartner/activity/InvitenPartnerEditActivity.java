/*
 * Edits an existing invitation post whose id comes in the "sticky_id" extra. After the window
 * first gains focus, InviteDetailRequest fetches the post and refreshBody fills the form from it.
 * The user edits the fields and may pick a departure date no earlier than today. The right title
 * button validates the input and sends every field through EditSticktyRequest. Both requests
 * answer through onTaskDone or onTaskAbort, which tell them apart by task codes 2 and 25;
 * picCTime, in seconds, links the date picker, the form fill and the save.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.InviteDetail;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.EditSticktyRequest;
import com.alritro.invitepartner.request.InviteDetailRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.CustomerScrollView;
import com.alritro.invitepartner.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens for its own clicks, for both network tasks and for the date dialog, so one instance
 * handles the whole edit flow.
 */
public class InvitenPartnerEditActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, DatePickerDialog.OnDateSetListener {
	private ImageView title_bar_left;
	private TextView title_bar_right;
	private EditText flocation, tlocation, propay, invitedata,
			editcontext, qqInput, istel;
	private TextView leavetime;
	private EditSticktyRequest editRequest;
	private InviteDetailRequest dRequest;
	private Handler mHandler;
	/**
	 * Starts false and is set on the first focus gain, so the detail request is posted only once
	 * even when focus returns later, for example after the date dialog closes.
	 */
	private boolean isFirst;

	private ImageView leavetimeiamge, flocationimage, tlocationimage,
			propayimage, invitedataimage, qqimage, telimage;

	private String sticky_id;
	private InviteDetail dataDetail;

	private LinearLayout focusLayout;
	private CustomerScrollView scrollviewid;

	/**
	 * Seconds since the epoch. It starts at the current time, is replaced by the fetched start
	 * time and by each accepted pick, and is sent as "starttime".
	 */
	private long picCTime; // 时间（秒）
	/**
	 * One Date object reused for the displayed departure date; its time is always set in
	 * milliseconds, so it is picCTime times 1000.
	 */
	private Date leaveDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitenewcard);

		picCTime = System.currentTimeMillis() / 1000;
		leaveDate = new Date();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The activity must be started with extras that include "sticky_id", because the Bundle is
		// used without a null check.
		sticky_id = bundle.getString("sticky_id");

		// initView must run before textChangeListen, since the watchers attach to the fields that
		// initView finds.
		initLogin();
		initView();
		textChangeListen();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isFirst) {
			isFirst = true;
			mHandler = new Handler();
			// The 250 ms delay runs after the first focus gain; the Runnable clears its own
			// callbacks and the handler reference so it cannot fire twice.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestHeader();
					mHandler.removeCallbacks(this);
					mHandler = null;
				}
			}, 250);
		}
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		// 测试android:overScrollMode="never"
		scrollviewid = (CustomerScrollView) findViewById(R.id.scrollviewid);
		// Overscroll is turned off only when hasGingerbread is true.
		if (Utils_4_Image.hasGingerbread()) {
			scrollviewid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		focusLayout = (LinearLayout) findViewById(R.id.jlk);
		focusLayout.requestFocus();
		focusLayout.setFocusable(true);

		title_bar_right = (TextView) findViewById(R.id.title_bar_right);
		flocation = (EditText) findViewById(R.id.flocation);
		tlocation = (EditText) findViewById(R.id.tlocation);
		leavetime = (TextView) findViewById(R.id.leavetime);

		propay = (EditText) findViewById(R.id.propay);
		invitedata = (EditText) findViewById(R.id.invitedata);
		editcontext = (EditText) findViewById(R.id.editcontext);

		qqInput = (EditText) findViewById(R.id.isqq);
		istel = (EditText) findViewById(R.id.istel);

		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		TextView titleView = (TextView) findViewById(R.id.bj);
		titleView.setText(getString(R.string.compile));

		title_bar_right.setOnClickListener(this);
		leavetime.setOnClickListener(this);
		title_bar_left.setOnClickListener(this);
	}

	private void textChangeListen() {
		leavetimeiamge = (ImageView) findViewById(R.id.leavetimeiamge);
		flocationimage = (ImageView) findViewById(R.id.flocationimage);
		tlocationimage = (ImageView) findViewById(R.id.tlocationimage);
		propayimage = (ImageView) findViewById(R.id.propayimage);
		invitedataimage = (ImageView) findViewById(R.id.invitedataimage);
		qqimage = (ImageView) findViewById(R.id.qqimage);
		telimage = (ImageView) findViewById(R.id.telimage);

		// Each watcher chooses one of two drawables for its field's icon according to whether the
		// text is empty; only onTextChanged does any work.
		flocation.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					flocationimage.setBackgroundResource(R.drawable.station);
				} else {
					flocationimage.setBackgroundResource(R.drawable.station_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tlocation.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					tlocationimage
							.setBackgroundResource(R.drawable.destinationde_hl);
				} else {
					tlocationimage
							.setBackgroundResource(R.drawable.destinationd_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		propay.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					propayimage.setBackgroundResource(R.drawable.spending);
				} else {
					propayimage.setBackgroundResource(R.drawable.spending_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		invitedata.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					invitedataimage.setBackgroundResource(R.drawable.days);
				} else {
					invitedataimage.setBackgroundResource(R.drawable.days_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		qqInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					qqimage.setBackgroundResource(R.drawable.qq_big);
				} else {
					qqimage.setBackgroundResource(R.drawable.qq_big_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		istel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					telimage.setBackgroundResource(R.drawable.celphone);
				} else {
					telimage.setBackgroundResource(R.drawable.celphone_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/** 获取头部信息 */
	private void requestHeader() {
		Map<String, String> param = new HashMap<String, String>();
		// The detail request is keyed only by the post id.
		param.put("id", sticky_id);
		// true显示load
		dRequest = new InviteDetailRequest(this, true, param);
		dRequest.setCallBack(this);
		dRequest.exe();
	}

	/** 刷新数据 */
	@SuppressLint("SimpleDateFormat")
	private void refreshBody() {
		flocation.setText(dataDetail.start_location);
		// Comma-separated parts of location_name are joined with spaces, each part followed by
		// one, so "A,B" shows as "A B ". A name with no comma is shown trimmed.
		String[] separate = dataDetail.location_name.trim().split(",");
		String otherL = "";
		if (separate.length > 1) {
			for (int i = 0; i < separate.length; i++) {
				otherL = otherL + separate[i] + " ";
			}
		}else{
			otherL = dataDetail.location_name.trim();
		}
		
		tlocation.setText(otherL);
		// These icons are set to their highlighted drawables whatever the fetched values hold.
		flocationimage.setBackgroundResource(R.drawable.station_hl);
		tlocationimage.setBackgroundResource(R.drawable.destinationd_hl);

		// 日期格式转换
		SimpleDateFormat c = new SimpleDateFormat("yyyy-MM-dd");
		// sticky_starttime holds seconds, so it is scaled to milliseconds for the Date; a
		// non-numeric value makes parseLong throw NumberFormatException.
		leaveDate.setTime(Long.parseLong(dataDetail.sticky_starttime) * 1000);
		leavetime.setText(c.format(leaveDate));
		leavetimeiamge.setBackgroundResource(R.drawable.date_hl);
		// Keeping the fetched seconds in picCTime lets the picker open on the stored date and lets
		// a save without a new pick send the same start time back.
		picCTime = Long.parseLong(dataDetail.sticky_starttime);
		
		
		//////////// 已获取传值 和耗费 天数
		propay.setText(dataDetail.cost);
		invitedata.setText(dataDetail.duration);
		propayimage.setBackgroundResource(R.drawable.spending_hl);
		invitedataimage.setBackgroundResource(R.drawable.days_hl);
		// ////////body
		editcontext.setText(dataDetail.sticky_body);
		///////////////qq,tel
		qqInput.setText(dataDetail.qq);
		istel.setText(dataDetail.tel);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_right) {
			// 完成
			startNet();
		} else if (v.getId() == R.id.leavetime) {
			// 点击时间
			Calendar c = Calendar.getInstance();
			// The dialog opens on the date in picCTime; Calendar months are zero-based, the same
			// as the DatePickerDialog arguments.
			c.setTimeInMillis(picCTime * 1000);
			DatePickerDialog dialog = new DatePickerDialog(this, this,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		} else if (v.getId() == R.id.title_bar_left) {
			backPress();
		}
	}

	/** 保存网络请求 */
	private void startNet() {
		String token = lp.getToken();
		String endlocation = tlocation.getEditableText().toString().trim();
		String stalocation = flocation.getEditableText().toString().trim();
		String body = editcontext.getEditableText().toString().trim();

		// 选择时间调用
		String starttime = picCTime + "";
		String duration = invitedata.getEditableText().toString();
		String cost = propay.getEditableText().toString();
		// qq和电话号码
		String qq = qqInput.getEditableText().toString();
		String tel = istel.getEditableText().toString();

		// The checks run in order, and the first one that fails shows its toast and stops the
		// save.
		if (TextUtils.isEmpty(stalocation)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.checkcfd), 200).show();
		} else if (TextUtils.isEmpty(endlocation)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.checkmdd), 200).show();
		} else if (isEditEmpty(starttime,
				getResources().getString(R.string.leave_time))) {
		} else if (TextUtils.isEmpty(body)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.checkhdnr), 200).show();
		} else if (!TextUtils.isEmpty(qq) && qq.length() < 5) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.insert_qq_true), 200)
					.show();
		} else if (!TextUtils.isEmpty(tel) && !ToastUtils.isPhoneNumberValid(tel)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.insert_tel_true), 200)
					.show();
		} else {

			// Both locations and the body are sent trimmed; duration, cost, qq and tel are sent as
			// typed.
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", sticky_id);
			param.put("token", token);
			param.put("location", endlocation);
			param.put("startlocation", stalocation);
			param.put("body", body);
			param.put("starttime", starttime);
			param.put("duration", duration);
			param.put("cost", cost);
			param.put("qq", qq);
			param.put("tel", tel);
			editRequest = new EditSticktyRequest(this, true, param);
			editRequest.setCallBack(this);
			editRequest.exe();
		}
	}

	/** 用于判断是否为空值 */
	private boolean isEditEmpty(String edit, String msg) {
		// Returns true and shows the "cannot be empty" toast, filled in with msg, when the value
		// is null or empty.
		if (TextUtils.isEmpty(edit)) {
			Toast_(msg, R.string.cannotnone);
			return true;
		} else {
			return false;
		}
	}

	/** toast显示 */
	private void Toast_(String msg, int codeId) {
		// getString(codeId, msg) formats the string resource with msg as its argument.
		CustomToastUtils.makeText(InvitenPartnerEditActivity.this,
				R.drawable.failtoast, getString(codeId, msg), 200).show();
	}

	/** 回调 */
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// 判断Activity界面是不是在显示状态
		if (isFinishing()) {
			return;
		}
		if (data == null) {
			CustomToastUtils.makeText(InvitenPartnerEditActivity.this,
					R.drawable.failtoast, R.string.requesterr, 200).show();
			return;
		}
		CommonResult result = null;
		// The error message is read from the request object that matches the task code, 2 for the
		// detail fetch and 25 for the save, not from the data argument.
		if (taskCode == 2) {
			result = (CommonResult) dRequest.getResult();
		} else if (taskCode == 25) {
			result = (CommonResult) editRequest.getResult();
		}
		Toast toast = CustomToastUtils.makeText(InvitenPartnerEditActivity.this,
				R.drawable.failtoast, result.msg, 200);
		if (toast != null) {
			toast.show();
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		// Code 2 is the detail fetch, so the result is stored before refreshBody reads it.
		if (taskCode == 2) {
			dataDetail = (InviteDetail) result;
			refreshBody();
		} else if (taskCode == 25) {
			CustomToastUtils.makeText(InvitenPartnerEditActivity.this,
					R.drawable.successtoast, R.string.sticky_success, 200)
					.show();

			// 放值是否调用接口
			AllContentsActivity.isTheRefreshValue = true;
			AllContentsActivity.sticktyId = sticky_id;
			setResult(RESULT_OK);
			// super.backPress is called directly because this class's backPress would replace
			// RESULT_OK with RESULT_CANCELED.
			super.backPress();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, so 1 is added; a month index of 2 becomes "3", which the
		// "yyyy-MM-dd" pattern still parses.
		String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		SimpleDateFormat c = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;

		long sticktTimePic = 0;
		try {
			date = c.parse(time);
			sticktTimePic = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Today's calendar fields come from the default zone, the zone the pick is parsed in. They
		// are copied into a Calendar at 00:00:00. The milliseconds are not cleared, but dividing
		// by 1000 drops them.
		Time t = new Time();
		t.setToNow();

		Calendar cHeader = Calendar.getInstance();
		cHeader.set(t.year, t.month, t.monthDay, 0, 0, 0);
		// 当天0点的时间戳
		long m = cHeader.getTimeInMillis() / 1000;

		// The pick parses to midnight of the chosen day, so today passes and only earlier days are
		// refused, leaving the previous date in place.
		if (sticktTimePic < m) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.todayyet,
					200).show();
			return;
		}

		// Only an accepted pick updates picCTime and the shown date.
		picCTime = sticktTimePic;
		leaveDate.setTime(picCTime * 1000);
		leavetime.setText(c.format(leaveDate));
	}

	@Override
	public void onBackPressed() {
		// The cancelled result is set before the system back handling runs.
		backPress();
		super.onBackPressed();
	}

	@Override
	protected void backPress() {
		// Every exit through this method reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		super.backPress();
	}
}
