/*
 * Runs a form screen for adding a meet (mode 1) or adding or editing a trip (any other mode, with
 * 2 used for trips) and sends it to the server. The flow is: onCreate reads the intent extras,
 * builds the views, builds the date wheels, and then pre-fills the fields when editing. The user
 * picks a date on up to three wheel views; the confirm button turns that choice into epoch-second
 * strings in timeCuo and timeCuoEnd. The title-bar action checks the fields and starts one of
 * three request objects, whose TaskCallBack results come back to onTaskDone or onTaskAbort. Layout
 * resize events track the soft keyboard, so opening the picker can wait until the keyboard has
 * closed.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Personal_Trips_Add;
import com.alritro.invitepartner.request.PersonalAddMeets;
import com.alritro.invitepartner.request.PersonalAddTrips;
import com.alritro.invitepartner.request.PersonalEditTrips;
import com.alritro.invitepartner.timecheck.OnWheelScrollListener;
import com.alritro.invitepartner.timecheck.StrericWheelAdapter;
import com.alritro.invitepartner.timecheck.WheelView;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.ResizeOnline;
import com.alritro.invitepartner.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PersonalAddTripsOrMeetsActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack {

	/**
	 * Root layout that reports its size changes to CloseInputManager; those changes are the only
	 * signal used to tell whether the soft keyboard is open.
	 */
	private ResizeOnline addlayout;
	/**
	 * Shown while the keyboard is up and hidden again by the handler, so its visibility doubles as
	 * an "is the keyboard open" flag in onClick.
	 */
	private RelativeLayout fulllayout;

	private ImageView title_bar_left;
	private TextView title_right_bar;

	/**
	 * 1 selects the meet layout, which has no duration row and no day wheel; every other value
	 * takes the trip paths, and 2 is the value tested explicitly.
	 */
	private int addTripsOrMeets;
	private boolean isEditTripsOrMeets;
	private String edit_title;
	/**
	 * Start time as epoch seconds in a string; it is seeded from the edit_data extra and replaced
	 * by the picker's confirm button. An empty value blocks submission.
	 */
	private String timeCuo;
	private String edit_dur;
	private String edit_trips_id;
	private PersonalAddMeets reqMeets;
	private PersonalAddTrips reqTrips;
	private PersonalEditTrips reqEditTrips;

	private TextView texttripsormeets;
	private EditText loceidttext;
	private EditText invitedata;
	private TextView leavetime;
	private RelativeLayout timeselect;
	private RelativeLayout durlayout;

	private ImageView leavetimeiamge, invitedataimage, locimage;

	/**
	 * Set when the date field is tapped while the keyboard is open, so that the handler opens the
	 * picker once the keyboard has gone.
	 */
	private boolean isShowTimeSelected;
	/**
	 * Receives a message when a resize shows the keyboard closing: it hides the overlay and opens
	 * the pending picker only once, by clearing the flag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fulllayout.setVisibility(View.GONE);
			if (isShowTimeSelected) {
				timeselect.setVisibility(View.VISIBLE);
				isShowTimeSelected = false;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each live request has its load dialog switched off before its reference is dropped, because
	 * the screen that would host that dialog is going away.
	 */
	@Override
	protected void onDestroy() {

		if (reqEditTrips != null) {
			reqEditTrips.setLoadDialog(false);
			reqEditTrips = null;
		}

		if (reqMeets != null) {
			reqMeets.setLoadDialog(false);
			reqMeets = null;
		}

		if (reqTrips != null) {
			reqTrips.setLoadDialog(false);
			reqTrips = null;
		}

		addlayout = null;

		super.onDestroy();
	}

	private Button buttonyesnone, buttonyes;

	/**
	 * initView must run before initTimeView, because the wheels that initTimeView fills are looked
	 * up in initView. setValueForEdit comes last so that it writes into views that already exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personaladdwantoryet);

		Intent intent = getIntent();
		// getExtras() is dereferenced without a check, so callers must always start this screen
		// with an extras bundle.
		addTripsOrMeets = intent.getExtras().getInt("addTripsOrMeets");
		isEditTripsOrMeets = intent.getExtras().getBoolean("isEditTripsOrMeets");
		edit_title = intent.getExtras().getString("edit_title");
		// When editing, the original start time stays in timeCuo and is submitted unchanged unless
		// the picker is confirmed. It must parse as a long, because setValueForEdit passes it to
		// Long.valueOf.
		timeCuo = intent.getExtras().getString("edit_data");
		edit_dur = intent.getExtras().getString("edit_dur");
		edit_trips_id = intent.getExtras().getString("edit_trips_id");

		initLogin();
		initView();
		initTimeView();
		
		if (isEditTripsOrMeets) {
			setValueForEdit();
		}

	}

	private WheelView passw_1;
	private WheelView passw_2;
	private WheelView passw_3;

	@SuppressLint("InlinedApi")
	private void initView() {

		fulllayout = (RelativeLayout) findViewById(R.id.fulllayout);
		addlayout = (ResizeOnline) findViewById(R.id.addlayout);
		// Links layout resizes to keyboard detection; see CloseInputManager.
		addlayout.setActivityListen(new CloseInputManager());

		texttripsormeets = (TextView) findViewById(R.id.texttripsormeets);
		title_right_bar = (TextView) findViewById(R.id.title_right_bar);
		title_right_bar.setOnClickListener(this);
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);

		// 地点
		loceidttext = (EditText) findViewById(R.id.loceidttext);
		// 天数
		invitedata = (EditText) findViewById(R.id.invitedata);
		// 出发时间
		leavetime = (TextView) findViewById(R.id.leavetime);
		leavetime.setOnClickListener(this);

		durlayout = (RelativeLayout) findViewById(R.id.durlayout);

		invitedataimage = (ImageView) findViewById(R.id.invitedataimage);
		leavetimeiamge = (ImageView) findViewById(R.id.leavetimeiamge);
		locimage = (ImageView) findViewById(R.id.locimage);

		textChangeListen();

		timeselect = (RelativeLayout) findViewById(R.id.timeselect);
		buttonyesnone = (Button) findViewById(R.id.buttonyesnone);
		// The clear button is hidden, although initPickerButtons still gives it a listener that
		// empties timeCuo.
		buttonyesnone.setVisibility(View.GONE);
		buttonyes = (Button) findViewById(R.id.buttonyes);
		passw_1 = (WheelView) findViewById(R.id.passw_1);
		passw_2 = (WheelView) findViewById(R.id.passw_2);
		passw_3 = (WheelView) findViewById(R.id.passw_3);

		// Meets are picked only to the month, so both the duration row and the day wheel are
		// hidden.
		if (addTripsOrMeets == 1) {
			texttripsormeets.setText(getString(R.string.personal_want_to));
			durlayout.setVisibility(View.GONE);
			passw_3.setVisibility(View.GONE);
		} else {
			texttripsormeets.setText(getString(R.string.personal_yet_to));
		}

		// Touching either text field closes the picker. Returning false lets the EditText still
		// handle the touch, so focus and the keyboard work as usual.
		loceidttext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				timeselect.setVisibility(View.GONE);
				return false;
			}
		});

		invitedata.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				timeselect.setVisibility(View.GONE);
				return false;
			}
		});

	}

	/**
	 * Each of the three fields swaps its icon to the highlighted drawable while it has text and
	 * back to the plain one when it is empty.
	 */
	private void textChangeListen() {
		loceidttext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					locimage.setBackgroundResource(R.drawable.add_meets_trips_icon);
				} else {
					locimage.setBackgroundResource(R.drawable.add_meets_trips_icon_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		invitedata.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					invitedataimage.setBackgroundResource(R.drawable.days);
				} else {
					invitedataimage.setBackgroundResource(R.drawable.days_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		leavetime.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					leavetimeiamge.setBackgroundResource(R.drawable.date);
				} else {
					leavetimeiamge.setBackgroundResource(R.drawable.date_hl);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The title and date are filled for both modes, and the duration only for trips. The date
	 * label is built from timeCuo with TimeUtils.getDateOnly, using "/" as the separator.
	 */
	private void setValueForEdit() {
		if (addTripsOrMeets == 2) {
			loceidttext.setText(edit_title);
			invitedata.setText(edit_dur);
			leavetime.setText(TimeUtils.getDateOnly(Long.valueOf(timeCuo), false, "/", true, true));
		} else {
			loceidttext.setText(edit_title);
			leavetime.setText(TimeUtils.getDateOnly(Long.valueOf(timeCuo), false, "/", true, true));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.title_right_bar) {
			addOrEditWorks();

		} else if (viewId == R.id.leavetime) {

			// While the keyboard is up, the picker is not shown yet: the keyboard is hidden and
			// the flag is set, and the handler reveals the picker after the resize reports that
			// the keyboard has closed.
			if (fulllayout.getVisibility() == View.VISIBLE) {
				isShowTimeSelected = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loceidttext.getWindowToken(), 0);
			} else {
				timeselect.setVisibility(View.VISIBLE);
			}
		} else if (viewId == R.id.title_bar_left) {

			// The left title button first closes an open picker; only a second press leaves the
			// screen.
			if (timeselect.getVisibility() == View.VISIBLE) {
				timeselect.setVisibility(View.GONE);
			} else {
				backPress();
			}
		}
	}

	/**
	 * The checks run in this order: location, then time, then duration for trips only. The first
	 * empty field produces a toast and stops the submission.
	 */
	private void addOrEditWorks() {

		final String locValue = loceidttext.getEditableText().toString().trim();
		final String dur = invitedata.getEditableText().toString().trim();

		if (TextUtils.isEmpty(locValue)) {
			alertVoid(getString(R.string.my_plan_loc));
			return;
		}

		if (TextUtils.isEmpty(timeCuo)) {
			alertVoid(getString(R.string.personal_add_trip_time_none));
			return;
		}

		if (addTripsOrMeets == 1) {
			// Meets always go through startNetMeets, whatever isEditTripsOrMeets says. Their end
			// time is timeCuoEnd, which only the picker's confirm button sets.
			startNetMeets(locValue, timeCuo, timeCuoEnd);
		} else {

			if (TextUtils.isEmpty(dur)) {
				alertVoid(getString(R.string.personal_add_trip_dur_none));
				return;
			}

			if (isEditTripsOrMeets) {
				// A trip edit also sends edit_trips_id, which comes from the intent extras.
				startNetTripsEdit(locValue, timeCuo, dur);
			} else {
				startNetTrips(locValue, timeCuo, dur);
			}

		}
	}
	
	/**
	 * Epoch seconds of the last day of the chosen month, as a string; it is written only by the
	 * picker's confirm button.
	 */
	private String timeCuoEnd;

	/**
	 * The field name is placed into the cannotnone format string and shown as a failure toast.
	 */
	private void alertVoid(String value) {
		String text = getString(R.string.cannotnone, value);
		CustomToastUtils.makeText(this, R.drawable.failtoast, text, 200).show();
	}

	/**
	 * Sends the form values to the server under the keys start_time, duration and title, together
	 * with the stored login token.
	 */
	private void startNetTrips(String title, String start_time, String duration) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("start_time", start_time);
		param.put("duration", duration);
		param.put("title", title);

		reqTrips = new PersonalAddTrips(this, true, param);
		reqTrips.setCallBack(this);
		reqTrips.exe();
	}

	private void startNetTripsEdit(String title, String start_time, String duration) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("start_time", start_time);
		param.put("duration", duration);
		param.put("title", title);
		param.put("edit_trips_id", edit_trips_id);

		reqEditTrips = new PersonalEditTrips(this, true, param);
		reqEditTrips.setCallBack(this);
		reqEditTrips.exe();
	}

	/**
	 * Meets use different keys: start, end and at, where at is the location text.
	 */
	private void startNetMeets(String at, String start, String end) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("start", start);
		param.put("end", end);
		param.put("at", at);

		reqMeets = new PersonalAddMeets(this, true, param);
		reqMeets.setCallBack(this);
		reqMeets.exe();
	}

	/**
	 * Null data shows a generic request-error toast. Otherwise the task code picks which request's
	 * result to read (2308 for reqTrips, 2309 for reqMeets, 2310 for reqEditTrips), and the
	 * trimmed server message is shown. A missing or empty message shows nothing.
	 */
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {

		if (isFinishing()) {
			return;
		}

		if (data == null) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
		} else {
			CommonResult jr = null;

			if (taskCode == 2308) {
				jr = (CommonResult) reqTrips.getResult();
			} else if (taskCode == 2309) {
				jr = (CommonResult) reqMeets.getResult();
			} else if (taskCode == 2310) {
				jr = (CommonResult) reqEditTrips.getResult();
			}

			if (jr == null || TextUtils.isEmpty(jr.msg)) {
				return;
			}

			Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, jr.msg.trim(), 200);
			if (tt != null) {
				tt.show();
			}

		}
	}

	/**
	 * Ignored once the screen is finishing, because a late callback would otherwise start an
	 * activity or set a result on a screen that is closing.
	 */
	@Override
	public void onTaskDone(int taskCode, Object result) {

		if (isFinishing()) {
			return;
		}

		// A new trip opens its detail screen with the returned tid, using CLEAR_TOP, then returns
		// RESULT_OK and finishes. If the result is null, nothing happens and the form stays open.
		// The task code is not checked on this branch.
		if (addTripsOrMeets == 2 && !isEditTripsOrMeets) {
			Personal_Trips_Add trips_add = (Personal_Trips_Add) reqTrips.getResult();

			if (trips_add != null) {
				Intent intent = new Intent(this, PersonalTripsDetailActivity.class);
				intent.putExtra("trips_id", trips_add.tid);
				intent.putExtra("user_id", lp.getUserId());
				intent.putExtra("isEdit", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				setResult(RESULT_OK);
				finish();
			}

		} else {

			// A trip edit sends the edited title, start time and duration back to the caller, so
			// the caller can update without reloading. Every other success returns RESULT_OK with
			// no data.
			if (taskCode == 2310) {

				final String locValue = loceidttext.getEditableText().toString().trim();
				final String dur = invitedata.getEditableText().toString().trim();

				Intent intent = new Intent();
				intent.putExtra("edit_title", locValue);
				intent.putExtra("edit_time", timeCuo);
				intent.putExtra("edit_dur", dur);
				setResult(RESULT_OK, intent);

				backPress();
			} else {
				setResult(RESULT_OK);
				backPress();
			}

		}
	}

	/**
	 * Back closes an open picker first; otherwise backPress runs before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if (timeselect.getVisibility() == View.VISIBLE) {
			timeselect.setVisibility(View.GONE);
		} else {
			backPress();
			super.onBackPressed();
		}
	}

	/**
	 * currentNear and currentMonth hold today's year and month and are fixed at init.
	 * selectCurrentN and selectCurrentY follow the year and month wheels and decide how many days
	 * the day wheel has.
	 */
	private int currentNear, currentMonth;
	private int selectCurrentN, selectCurrentY;
	private String currentDate;

	/**
	 * These arrays are static, so they are shared by every instance of this screen; initTimeView
	 * rebuilds them each time the screen is created.
	 */
	private static String[] yearValues;
	private static String[] yearLabels;
	private static String[] monthValues = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
	private static String[] dayValues;
	private static String[] monthLabels;
	private static String[] dayLabels;

	private String yearSuffix, daySuffix, monthSuffix;

	/**
	 * Inits the wheel date picker
	 */
	private void initTimeView() {

		yearSuffix = getResources().getString(R.string.pick_n);
		monthSuffix = getResources().getString(R.string.pick_y);
		daySuffix = getResources().getString(R.string.pick_r);
		yearSuffix = TextUtils.isEmpty(yearSuffix) ? "" : yearSuffix;
		monthSuffix = TextUtils.isEmpty(monthSuffix) ? "" : monthSuffix;
		daySuffix = TextUtils.isEmpty(daySuffix) ? "" : daySuffix;

		// 当前年,月值
		String yearText = String.valueOf(TimeUtils.Year());
		currentNear = Integer.parseInt(yearText);
		selectCurrentN = Integer.parseInt(yearText);
		currentMonth = TimeUtils.getMonth();
		selectCurrentY = currentMonth;
		// 当前年月日值
		int currentCD = TimeUtils.getDay();
		// The month and day are not zero-padded. For month 3, day 7 the result is year-3-7, and
		// the confirm button later parses it with yyyy-MM-dd to get today's timestamp.
		currentDate = yearText + "-" + selectCurrentY + "-" + currentCD;

		// Meets offer the current year and the next four; trips offer the four previous years and
		// the current year. In both cases the year wheel starts on the current year: index 0 for
		// meets, the last index for trips.
		if (addTripsOrMeets == 1) {
			yearValues = new String[] { yearText, (selectCurrentN + 1) + "", (selectCurrentN + 2) + "", (selectCurrentN + 3) + "", (selectCurrentN + 4) + "" };
			yearLabels = new String[] { yearText + yearSuffix, (selectCurrentN + 1) + yearSuffix, (selectCurrentN + 2) + yearSuffix, (selectCurrentN + 3) + yearSuffix,
					(selectCurrentN + 4) + yearSuffix };
		} else {
			yearValues = new String[] { (selectCurrentN - 4) + "", (selectCurrentN - 3) + "", (selectCurrentN - 2) + "", (selectCurrentN - 1) + "", yearText };
			yearLabels = new String[] { (selectCurrentN - 4) + yearSuffix, (selectCurrentN - 3) + yearSuffix, (selectCurrentN - 2) + yearSuffix, (selectCurrentN - 1) + yearSuffix,
					yearText + yearSuffix };
		}

		// Numeric month labels with a suffix are used only when the language_type resource equals
		// "Chinese"; any other value gets English month abbreviations.
		if (getResources().getString(R.string.language_type).equals("Chinese")) {
			monthLabels = new String[] { "1" + monthSuffix, "2" + monthSuffix, "3" + monthSuffix, "4" + monthSuffix, "5" + monthSuffix, "6" + monthSuffix, "7" + monthSuffix,
					"8" + monthSuffix, "9" + monthSuffix, "10" + monthSuffix, "11" + monthSuffix, "12" + monthSuffix };
		} else {
			monthLabels = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		}

		// 计算月多少天
		int maxDay = TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
		dayValues = new String[maxDay];
		dayLabels = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			dayValues[i] = String.valueOf(i + 1);
			dayLabels[i] = String.valueOf(i + 1) + daySuffix;
		}

		if (addTripsOrMeets == 2) {
			initWheel(passw_1, yearLabels, false, yearValues.length - 1);
		} else {
			initWheel(passw_1, yearLabels, false, 0);
		}
		// The month wheel's index is the month minus one, because month 1 to 12 maps to index 0 to
		// 11.
		initWheel(passw_2, monthLabels, true, selectCurrentY - 1);
		initWheel(passw_3, dayLabels, true, currentCD - 1);
		addWheelFinishListen();
		// 设置字体大小
		WheelView.TEXT_SIZE = getResources().getDimensionPixelOffset(R.dimen.wheel_text_size);
		WheelView.ADDITIONAL_ITEM_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.wheel_height);
		// 点击生效
		initPickerButtons();
	}

	/**
	 * Attaches the labels, selects the starting item, sets whether the wheel wraps around, and
	 * gives scrolling an anticipate-overshoot animation.
	 */
	private void initWheel(WheelView wheel, String[] strContents, boolean iscyClic, int current) {
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(current);
		wheel.setCyclic(iscyClic);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * When the year or month wheel stops, the day wheel is rebuilt for the new month length and
	 * its selection is clamped. For example, day 31 (index 30) followed by a switch to a 30-day
	 * month moves the selection to index 29.
	 */
	private void addWheelFinishListen() {
		passw_1.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				selectCurrentN = Integer.parseInt(yearValues[wheel.getCurrentItem()]);

				int maxDay = TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
				dayValues = new String[maxDay];
				dayLabels = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					dayValues[i] = String.valueOf(i + 1);
					dayLabels[i] = String.valueOf(i + 1) + daySuffix;
				}
				passw_3.setAdapter(new StrericWheelAdapter(dayLabels));

				if (passw_3.getCurrentItem() > dayValues.length - 1) {
					passw_3.setCurrentItem(dayValues.length - 1);
				}
			}
		});

		passw_2.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				selectCurrentY = Integer.parseInt(monthValues[wheel.getCurrentItem()]);

				int maxDay = TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
				dayValues = new String[maxDay];
				dayLabels = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					dayValues[i] = String.valueOf(i + 1);
					dayLabels[i] = String.valueOf(i + 1) + daySuffix;
				}
				passw_3.setAdapter(new StrericWheelAdapter(dayLabels));

				if (passw_3.getCurrentItem() > dayValues.length - 1) {
					passw_3.setCurrentItem(dayValues.length - 1);
				}
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void initPickerButtons() {
		// The wheel choice becomes a yyyy-MM-dd string, which is parsed to epoch seconds for the
		// start, for today's midnight and for the month's last day, whose number is
		// dayValues.length. Meets always use day 1. If parsing fails, all three values stay 0.
		buttonyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String yearValue = yearValues[passw_1.getCurrentItem()];
				String monthValue = monthValues[passw_2.getCurrentItem()];
				// 约见默认选1日
				String dayValue = "";
				if (addTripsOrMeets == 1) {
					dayValue = "1";
				} else {
					dayValue = dayValues[passw_3.getCurrentItem()];
				}
				SimpleDateFormat sdf = null;
				Date dates;
				long start = 0;
				long today = 0;
				long monthEnd = 0;// 结束时间戳
				String timer = yearValue + "-" + monthValue + "-" + dayValue;
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					dates = sdf.parse(timer);
					start = dates.getTime() / 1000;
					// 当前日期转成时间戳
					Date datesC = sdf.parse(currentDate);
					today = datesC.getTime() / 1000;// 当前时间戳
					
					Date datesEnd = sdf.parse(yearValue + "-" + monthValue + "-" + dayValues.length);
					monthEnd = datesEnd.getTime() / 1000;
				} catch (ParseException e) {
				}

				// A trip cannot start after today. Choosing tomorrow gives a start greater than
				// today and shows the error toast, while today itself passes.
				if (addTripsOrMeets == 2 && start > today) {
					CustomToastUtils.makeText(PersonalAddTripsOrMeetsActivity.this, R.drawable.failtoast, R.string.start_this_date_today, 200).show();
				} else {

					// 约见只能选择当前及以后的月份
					if (addTripsOrMeets == 1) {

						// 所选的年和月
						int seN = Integer.parseInt(yearValue);
						int seY = Integer.parseInt(monthValue);

						// A meet cannot fall in a month before the current one. For example, with
						// the current month 5, choosing month 4 of the same year is rejected,
						// while month 1 of next year is accepted.
						if (seN < currentNear || (seN == currentNear && seY < currentMonth)) {
							CustomToastUtils.makeText(PersonalAddTripsOrMeetsActivity.this, R.drawable.failtoast, R.string.start_this_date_today, 200).show();
							return;
						}

					}

					timeselect.setVisibility(View.GONE);

					// Both values are epoch seconds written as decimal strings and are used as-is
					// in the request parameters.
					timeCuo = String.valueOf(start);
					timeCuoEnd = String.valueOf(monthEnd);

					// Meets show only year and month, matching the hidden day wheel; trips show
					// year/month/day.
					leavetime.setText(addTripsOrMeets == 1 ? yearValue + "/" + monthValue : yearValue + "/" + monthValue + "/" + dayValue);
				}
			}
		});

		buttonyesnone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying timeCuo makes the next submission fail the time check until a date is
				// picked again.
				timeCuo = "";
				timeselect.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A height drop of more than 50 px is taken as the keyboard opening, which shows the overlay.
	 * A rise of more than 90 px is taken as it closing. Changes in between are ignored. For
	 * example, oldh 1200 and h 700 give a change of 500, so the overlay is shown.
	 */
	private class CloseInputManager implements ResizeOnline.OnResizeListenOnline {
		@Override
		public void onResize(int w, int h, int oldw, int oldh) {

			int change = oldh - h;
			if (change > 50) {
				// 键盘弹出
				fulllayout.setVisibility(View.VISIBLE);
			} else if (change < -90) {
				// The close is posted through the handler, so hiding the overlay and opening the
				// picker happen in a later message-loop pass rather than inside the resize
				// callback.
				handler.sendMessage(new Message());
			}

		}
	}

}
