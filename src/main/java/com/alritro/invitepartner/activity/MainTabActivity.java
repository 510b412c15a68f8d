/*
 * Hosts four tab activities and overlays that they drive from the host. onSetViewIml opens a
 * two-choice menu whose tap goes to a ClickAlertView. onClickTimeSelect opens year, month, day and
 * range wheels whose confirm reports the chosen day start in Unix seconds with a label. The
 * receiver reaches the unread badges through the static instance. The radio index, the tab index
 * and the position in TABS line up: selecting a radio shows the tab at the same index.
 */
package com.alritro.invitepartner.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.timecheck.OnWheelScrollListener;
import com.alritro.invitepartner.timecheck.StrericWheelAdapter;
import com.alritro.invitepartner.timecheck.WheelView;
import com.alritro.invitepartner.utils.TimeUtils;

import java.util.Calendar;

/**
 * The launcher: a tab host holding the four tab activities (0 invites, 1 plans, 2 chat, 3 me),
 * opened on the tab "isTheTabItem" names. Its overlays serve the tabs: the menu checkbox
 * (onSetViewIml), the date and range panel (onClickTimeSelect), and the unread badges.
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy; other classes check for null before using it.
	 */
	public static MainTabActivity mainTabActivity;
	/** Set by a tab right before it finishes on the second back press: the app exits. */
	public static boolean isTheBackPress;

	private static final Class<?>[] TABS = { AllContentsActivity.class, PlanSearchActivity.class,
			OnlineChatActivity.class, SettingsActivity.class };
	private static final int[] RADIOS = { R.id.radio_button0, R.id.radio_button1,
			R.id.radio_button2, R.id.radio_button3 };
	/**
	 * Same order as the range wheel's entries, so the wheel index picks the value sent to the
	 * callback.
	 */
	private static final String[] AROUND = { "before", "fromto", "after" };

	public RelativeLayout checkbox;
	private RelativeLayout isTheVisible;
	private TextView unreadchat, unreadcon;
	private Button p_want_to, p_yet_to;
	private WheelView passw_1, passw_2, passw_3, passw_4;
	private TabHost tabHost;
	private SettingsActivity.ClickAlertView iml;
	private AllContentsActivity.IntefaceClick timeClick;
	private int year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the tabs started during creation already find this
		// instance.
		mainTabActivity = this;
		// Reset so a new launch does not exit on the first tab finish.
		isTheBackPress = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		checkbox = (RelativeLayout) findViewById(R.id.checkbox);
		isTheVisible = (RelativeLayout) findViewById(R.id.isTheVisible);
		unreadchat = (TextView) findViewById(R.id.unreadchat);
		unreadcon = (TextView) findViewById(R.id.unreadcon);
		p_want_to = (Button) findViewById(R.id.p_want_to);
		p_yet_to = (Button) findViewById(R.id.p_yet_to);
		p_want_to.setOnClickListener(this);
		p_yet_to.setOnClickListener(this);
		findViewById(R.id.p_cancle).setOnClickListener(this);
		findViewById(R.id.buttonyes).setOnClickListener(this);
		findViewById(R.id.buttonyesnone).setOnClickListener(this);
		initWheels();
		tabHost = getTabHost();
		for (Class<?> tab : TABS) {
			tabHost.addTab(tabHost.newTabSpec(tab.getSimpleName()).setIndicator(tab.getSimpleName())
					.setContent(new Intent(this, tab)));
		}
		RadioGroup main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(RADIOS[getIntent().getIntExtra("isTheTabItem", 0)]))
				.setChecked(true);
		// Opens the tab that the "isTheTabItem" extra names, 0 by default, matching the radio
		// checked above.
		tabHost.setCurrentTab(getIntent().getIntExtra("isTheTabItem", 0));
		onRefreshUnCount();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < RADIOS.length; i++) {
			if (RADIOS[i] == checkedId) {
				// Any open menu or time panel is closed before switching tabs.
				onInvisible();
				tabHost.setCurrentTab(i);
			}
		}
	}

	/** A tab finishing ends the app only on its double back press. */
	@Override
	public void finishFromChild(Activity child) {
		// Without the flag a finishing tab leaves this host open.
		if (isTheBackPress) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The tabs are destroyed in super.onDestroy and still call this instance.
		super.onDestroy();
		// Cleared only if still this instance, so a newer host is not lost.
		if (mainTabActivity == this) {
			mainTabActivity = null;
		}
	}

	/** 刷新未读消息数：聊天与消息 */
	public void onRefreshUnCount() {
		LoginHelp lp = new LoginHelp(this);
		showCount(unreadchat, lp.getIcount());
		showCount(unreadcon, lp.getMesIcount());
	}

	private static void showCount(TextView badge, int count) {
		badge.setText(String.valueOf(count));
		// Zero or fewer hides the badge.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Hides an open menu or time panel; true if one was open. */
	public boolean onInvisible() {
		// Read before hiding, so the result tells whether anything was open.
		boolean open = checkbox.getVisibility() == View.VISIBLE
				|| isTheVisible.getVisibility() == View.VISIBLE;
		checkbox.setVisibility(View.GONE);
		if (isTheVisible.getVisibility() == View.VISIBLE) {
			isTheVisible.startAnimation(AnimationUtils.loadAnimation(this, R.anim.close_tab));
			isTheVisible.setVisibility(View.GONE);
		}
		return open;
	}

	/** Shows the time panel for cb; null unregisters the callback. */
	public void onClickTimeSelect(AllContentsActivity.IntefaceClick cb) {
		timeClick = cb;
		if (cb != null && isTheVisible.getVisibility() != View.VISIBLE) {
			isTheVisible.setVisibility(View.VISIBLE);
			isTheVisible.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_tab));
		}
	}

	/** Shows the menu: 1 add a meet or a trip, 2 view or delete a trip, else the picture source. */
	public void onSetViewIml(SettingsActivity.ClickAlertView iml, int isCheck) {
		this.iml = iml;
		if (isCheck == 1) {
			p_want_to.setText(getString(R.string.personal_want_to));
			p_yet_to.setText(getString(R.string.personal_yet_to));
		} else if (isCheck == 2) {
			p_want_to.setText(getString(R.string.personal_have_a_look));
			p_yet_to.setText(getString(R.string.delete));
		} else {
			p_want_to.setText(getString(R.string.from_gallery));
			p_yet_to.setText(getString(R.string.from_camera));
		}
		checkbox.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.p_want_to || id == R.id.p_yet_to || id == R.id.p_cancle) {
			checkbox.setVisibility(View.GONE);
			if (iml != null) {
				iml.clickGoTo(id == R.id.p_want_to ? 1 : id == R.id.p_yet_to ? 2 : 0);
			}
		} else if (id == R.id.buttonyes || id == R.id.buttonyesnone) {
			AllContentsActivity.IntefaceClick cb = timeClick;
			onInvisible();
			if (cb == null) {
				return;
			}
			// "None" reports no range, time 0 and the none label.
			if (id == R.id.buttonyesnone) {
				cb.onRefreshView("", 0, getString(R.string.time_selected_none), true, false);
				return;
			}
			Calendar c = Calendar.getInstance();
			// Cleared first so the hour, minute and second are zero: the reported time is local
			// midnight.
			c.clear();
			// Month index is 0-based like Calendar; the day index is shifted by one. Year item 1,
			// month item 1, day item 27 is 28 February of next year.
			c.set(year + passw_1.getCurrentItem(), passw_2.getCurrentItem(),
					passw_3.getCurrentItem() + 1);
			String label = (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
					+ getString(R.string.kongge) + passw_4.getCurrentItemValue();
			// The time goes out in seconds. The last flag is true for a label longer than 10
			// characters.
			cb.onRefreshView(AROUND[passw_4.getCurrentItem()], c.getTimeInMillis() / 1000, label,
					false, label.length() > 10);
		}
	}

	/** Year (this and next), month, day (of the chosen month) and range wheels, on today. */
	private void initWheels() {
		passw_1 = (WheelView) findViewById(R.id.passw_1);
		passw_2 = (WheelView) findViewById(R.id.passw_2);
		passw_3 = (WheelView) findViewById(R.id.passw_3);
		passw_4 = (WheelView) findViewById(R.id.passw_4);
		year = TimeUtils.Year();
		String y = getString(R.string.year);
		// Only this year and the next can be chosen.
		passw_1.setAdapter(new StrericWheelAdapter(new String[] { year + y, (year + 1) + y }));
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + getString(R.string.month);
		}
		passw_2.setAdapter(new StrericWheelAdapter(months));
		passw_2.setCurrentItem(TimeUtils.getMonth() - 1);
		passw_2.setCyclic(true);
		// Fills the day wheel for today's month before setting today's day on it.
		setDays();
		passw_3.setCurrentItem(TimeUtils.getDay() - 1);
		passw_3.setCyclic(true);
		passw_4.setAdapter(new StrericWheelAdapter(new String[] {
				getString(R.string.time_selected_before), getString(R.string.time_selected_fromto),
				getString(R.string.time_selected_after) }));
		passw_4.setCurrentItem(1);
		// Changing the year or the month rebuilds the day list for the new month length.
		OnWheelScrollListener days = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				setDays();
			}
		};
		passw_1.addScrollingListener(days);
		passw_2.addScrollingListener(days);
	}

	private void setDays() {
		int last = TimeUtils.getMonthLastDay(year + passw_1.getCurrentItem(),
				passw_2.getCurrentItem() + 1);
		String[] days = new String[last];
		for (int i = 0; i < last; i++) {
			days[i] = (i + 1) + getString(R.string.day);
		}
		// Keeps the chosen day within the new month: day 31 (index 30) moved to April, which has
		// 30 days, becomes index 29, the 30th.
		int current = Math.min(passw_3.getCurrentItem(), last - 1);
		passw_3.setAdapter(new StrericWheelAdapter(days));
		passw_3.setCurrentItem(current);
	}
}
