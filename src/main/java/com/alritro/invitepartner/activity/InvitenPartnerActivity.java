/*
 * Runs a form for creating an invitation: the user enters departure and destination places, picks
 * a leave date, writes a text and may add duration, cost, QQ and phone values, then taps the title
 * bar's right button to send them. initView binds the views and installs text watchers that switch
 * each field's icon between a plain and a highlighted drawable, depending on whether the field is
 * empty. The picked date lives in picCTime and isTimeSelected, which onResume, onDateSet and the
 * request callbacks all read or change. startNet checks the fields in a fixed order and only then
 * runs a NewStickyRequest; its callbacks either show an error toast or open InviteDetailActivity,
 * and the form is cleared when that screen returns.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.NewSticky;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.NewStickyRequest;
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
 * The activity is its own click listener, request callback and date-set listener, so every event
 * of the form is handled in this class.
 */
public class InvitenPartnerActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, DatePickerDialog.OnDateSetListener {

	private ImageView title_bar_left;
	private EditText flocation; // 出发地
	private EditText tlocation; // 目的地
	private TextView leavetime; // 出发时间
	private EditText propay; // 预计费用
	private EditText invitedata; // 多天旅行
	private EditText editcontext; // 邀伴宣言
	private ImageView leavetimeiamge;
	private EditText isqq;
	private EditText istel;
	private TextView title_right_bar;

	private NewStickyRequest reR;
	private ImageView flocationimage;
	private ImageView tlocationimage;
	private ImageView propayimage;
	private ImageView invitedataimage;
	private ImageView qqimage;
	private ImageView telimage;
	private CustomerScrollView pullDownView;
	/**
	 * Counts the leave date as chosen; startNet refuses to send without it, and onResume keeps
	 * picCTime only while it is true.
	 */
	private boolean isTimeSelected;
	/**
	 * Leave time in epoch milliseconds: the current time after a resume with no date chosen, or
	 * local midnight of the picked day.
	 */
	private long picCTime;
	/**
	 * Used only to format picCTime for the leave-time label.
	 */
	private Date leaveDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, whose findViewById calls look up views in this layout.
		setContentView(R.layout.invitenewcardfuck);
		
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		pullDownView = (CustomerScrollView) findViewById(R.id.pullDownView);
		// Over-scroll is switched off only when Utils_4_Image.hasGingerbread() returns true;
		// otherwise the view keeps its default mode.
		if (Utils_4_Image.hasGingerbread())
			pullDownView.setOverScrollMode(  View.OVER_SCROLL_NEVER );
		title_right_bar = (TextView) findViewById(R.id.title_right_bar);
		title_right_bar.setOnClickListener(this);
		flocation = (EditText) findViewById(R.id.flocation); // 地点
		tlocation = (EditText) findViewById(R.id.tlocation);
		leavetime = (TextView) findViewById(R.id.leavetime);
		propay = (EditText) findViewById(R.id.propay);
		invitedata = (EditText) findViewById(R.id.invitedata);
		editcontext = (EditText) findViewById(R.id.editcontext);
		leavetimeiamge = (ImageView) findViewById(R.id.leavetimeiamge);
		isqq = (EditText) findViewById(R.id.isqq);
		istel = (EditText) findViewById(R.id.istel);
		// Must come after the edit fields are found, because it attaches a watcher to each of
		// them.
		textChangeListen();

		leavetime.setOnClickListener(this);
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_right_bar) {
			startNet();
		} else if (v.getId() == R.id.leavetime) {
			// Opens the picker at picCTime, so it shows the last accepted date, or today after a
			// reset; Calendar months are zero-based, as DatePickerDialog expects.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(picCTime);
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		} else if (v.getId() == R.id.title_bar_left) {
			backPress();
		}
	}

	/**
	 * Reads every field, then runs the checks in order and shows the toast of only the first one
	 * that fails; the request is sent only when all pass.
	 */
	private void startNet() {
		String type = lp.getMediaType();
		String token = lp.getToken();
		String endlocation = tlocation.getEditableText().toString().trim(); // 目的地
		String stalocation = flocation.getEditableText().toString().trim(); // 起始地
		String body = editcontext.getEditableText().toString().trim(); // 邀伴宣言
		// Sent in whole seconds, e.g. 86400123 ms becomes "86400".
		String starttime = String.valueOf(picCTime / 1000); // 出发时间'/1000
		// Duration, cost, QQ and phone are not trimmed, unlike the places and the body, so they
		// are sent exactly as typed.
		String dataaround = invitedata.getEditableText().toString(); // 多天旅行
		String cost = propay.getEditableText().toString(); // 预计费用
		String qq = isqq.getEditableText().toString();
		String tel = istel.getEditableText().toString();

		if (TextUtils.isEmpty(stalocation)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.checkcfd),
					200).show();
		} else if (TextUtils.isEmpty(endlocation)) { // 目的地长度判断
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.checkmdd),
					200).show();
		} else if (!isTimeSelected) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.selecttime,
					200).show();
		}  else if (isEditEmpty(starttime, getResources().getString(R.string.leave_time))) { // 出发时间
		} else if (TextUtils.isEmpty(body)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.checkhdnr),
					200).show();
		} else if (!TextUtils.isEmpty(qq) && qq.length() < 5) { // QQ判断
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.insert_qq_true),
					200).show();
		} else if (!TextUtils.isEmpty(tel)
				&& !ToastUtils.isPhoneNumberValid(tel)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					getResources().getString(R.string.insert_tel_true),
					200).show();
		} else {
			// Optional fields that were left blank are still put into the map, as empty strings.
			Map<String, String> param = new HashMap<String, String>();
			param.put("type", type);
			param.put("token", token);
			param.put("startlocation", stalocation);
			param.put("location", endlocation);
			param.put("body", body);
			param.put("starttime", starttime);
			param.put("duration", dataaround);
			param.put("cost", cost);
			param.put("qq", qq);
			param.put("tel", tel);

			// Kept in a field because onTaskAbort reads the parsed server reply through
			// reR.getResult().
			reR = new NewStickyRequest(this, true, param);
			reR.setCallBack(this);
			reR.exe();
		}
	}

	/**
	 * Returns true after showing a toast when str is empty, so a caller can stop; returns false
	 * otherwise.
	 */
	private boolean isEditEmpty(String str, String res) {
		if (TextUtils.isEmpty(str)) {
			Toast_(res, R.string.cannotnone);
			return true;
		}

		return false;
	}

	/**
	 * getString(resid, res) formats the resid string with res as its argument, so the toast names
	 * the field that failed.
	 */
	private void Toast_(String res, int resid) {
		CustomToastUtils
				.makeText(this, R.drawable.failtoast, getString(resid, res), 200)
				.show();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (isFinishing()) {
			return;
		}
		if (taskCode == 274) {
			return;
		}
		if (data == null) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					R.string.requesterr, 200).show();
		} else {
			NewSticky jr = (NewSticky) reR.getResult();
			if (jr != null && !TextUtils.isEmpty(jr.msg)) {
				// Keeps the picked date marked as chosen, so the next onResume leaves picCTime as
				// it is.
				isTimeSelected = true;
				Toast tt = CustomToastUtils.makeText(this,
						R.drawable.failtoast, jr.msg.trim(), 200);
				// Guards against makeText returning null, in which case nothing is shown.
				if (null != tt) {
					tt.show();
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (isFinishing())
			return;
		if (taskCode == 274) {
			return;
		}
		// Clearing the flag means the next resume resets picCTime to now, and a date must be
		// picked again before another send.
		isTimeSelected = false;
		// The result is cast to NewSticky; its sticky_id and the current body text are passed to
		// the detail screen.
		String stickyId = ((NewSticky) result).sticky_id;
		String body = editcontext.getEditableText().toString().trim();
		Intent intent = new Intent(this, InviteDetailActivity.class);
		intent.putExtra("sticky_id", stickyId);
		intent.putExtra("contents", body);
		// Request code 1; onActivityResult looks at neither the code nor the result and clears the
		// form on any return.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each setText("") fires that field's watcher, so the icons go back to their plain
		// drawables as the form is emptied.
		flocation.setText("");
		tlocation.setText("");
		editcontext.setText("");
		invitedata.setText("");
		leavetime.setText("");
		propay.setText("");
		isqq.setText("");
		istel.setText("");
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Time time = new Time();
		time.setToNow();
		Calendar c = Calendar.getInstance();
		// Today's midnight in the default zone, the zone the picked date is parsed in. Dividing
		// by 1000 drops the milliseconds that set() leaves untouched.
		c.set(time.year, time.month, time.monthDay, 0, 0, 0);
		long ymd = c.getTimeInMillis() / 1000;
		// Builds "year-month-day" with the month shifted by one because the picker's month is
		// zero-based, so monthOfYear 0 becomes "1"; single-digit fields still parse under the
		// yyyy-MM-dd pattern.
		String s = new StringBuilder(String.valueOf(year)).append("-")
				.append((monthOfYear + 1)).append("-").append(dayOfMonth)
				.toString();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

		try {
			long setT = sd.parse(s).getTime() / 1000;
			if (setT < ymd) {
				CustomToastUtils.makeText(this, R.drawable.failtoast,
						R.string.todayyet, 200).show();
				return;
			}
			// parse gives midnight in whole seconds, so multiplying by 1000 returns exact
			// milliseconds.
			picCTime = setT * 1000;
			isTimeSelected=true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// leaveDate is created in onResume, which runs before any dialog can be opened.
		leaveDate.setTime(picCTime);
		// Formatting pads the label, so month 1 is shown as "01".
		s = sd.format(leaveDate);
		leavetime.setText(s);
		leavetime.setTextColor(Color.parseColor("#616161"));
		leavetimeiamge.setBackgroundResource(R.drawable.date_hl);
	}

	/**
	 * @category 文字改变监听
	 */
	private void textChangeListen() {
		// The icon views are found here, before any watcher can fire. Each watcher below acts only
		// in onTextChanged and leaves the other two callbacks empty.
		flocationimage = (ImageView) findViewById(R.id.flocationimage);
		tlocationimage = (ImageView) findViewById(R.id.tlocationimage);
		propayimage = (ImageView) findViewById(R.id.propayimage);
		invitedataimage = (ImageView) findViewById(R.id.invitedataimage);
		qqimage = (ImageView) findViewById(R.id.qqimage);
		telimage = (ImageView) findViewById(R.id.telimage);

		flocation.addTextChangedListener(new TextWatcher() { // 出发地
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							flocationimage
									.setBackgroundResource(R.drawable.station);
						} else {
							flocationimage
									.setBackgroundResource(R.drawable.station_hl);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		tlocation.addTextChangedListener(new TextWatcher() { // 目的地
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							tlocationimage
									.setBackgroundResource(R.drawable.destinationde_hl);
						} else {
							tlocationimage
									.setBackgroundResource(R.drawable.destinationd_hl);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		propay.addTextChangedListener(new TextWatcher() { // 预计费用
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							propayimage
									.setBackgroundResource(R.drawable.spending);
						} else {
							propayimage
									.setBackgroundResource(R.drawable.spending_hl);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		invitedata.addTextChangedListener(new TextWatcher() { // 多天旅行
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							invitedataimage
									.setBackgroundResource(R.drawable.days);
						} else {
							invitedataimage
									.setBackgroundResource(R.drawable.days_hl);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		// leavetime is a TextView, so this watcher fires from setText in onDateSet and
		// onActivityResult, not from typing.
		leavetime.addTextChangedListener(new TextWatcher() { // 出发时间
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							leavetimeiamge
									.setBackgroundResource(R.drawable.date);
						} else {
							leavetimeiamge
									.setBackgroundResource(R.drawable.date_hl);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		isqq.addTextChangedListener(new TextWatcher() { // QQ
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							qqimage.setBackgroundResource(R.drawable.qq_big);
						} else {
							qqimage.setBackgroundResource(R.drawable.qq_big_hl);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		istel.addTextChangedListener(new TextWatcher() { // 电话
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s)) {
							telimage.setBackgroundResource(R.drawable.celphone);
						} else {
							telimage.setBackgroundResource(R.drawable.celphone_hl);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		initLogin();
		// Unless a date has been picked, every resume resets the leave time to now. The date
		// holder is replaced on each resume.
		if (!isTimeSelected) {
			picCTime = System.currentTimeMillis();
		}
		leaveDate = new Date();
		doSomeThingActivity();
	}
	
	@Override
	 public void onBackPressed() {
		backPress();
		super.onBackPressed();
	}
	
}
