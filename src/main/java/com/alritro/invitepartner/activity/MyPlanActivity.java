/*
 * Shows one user's list of plans (a date range plus a place) and lets the logged-in owner add
 * plans and delete them. A plan is added through two month/day wheel pairs and a location field,
 * and deleted by a long press. Plans load through LookMyPlanRequest after the window first gains
 * focus, and again on pull-to-refresh. AddOnePlan and DeleteOnePlan report through the same
 * onTaskDone/onTaskAbort callbacks, which tell the requests apart by task code. The shared data
 * list backs AInviteAdapter and the footer count. When the uid extra is not the logged-in user,
 * the input bar is hidden and a long press does nothing.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.data.MyPlanList;
import com.alritro.invitepartner.data.OneMyPlan;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AddOnePlan;
import com.alritro.invitepartner.request.DeleteOnePlan;
import com.alritro.invitepartner.request.LookMyPlanRequest;
import com.alritro.invitepartner.timecheck.OnWheelScrollListener;
import com.alritro.invitepartner.timecheck.StrericWheelAdapter;
import com.alritro.invitepartner.timecheck.WheelView;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.ResizeOnline;
import com.alritro.invitepartner.utils.TimeUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlanActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack,
        AdapterView.OnItemClickListener,

        AdapterView.OnItemLongClickListener, PullToRefresh.UpdateHandle, ResizeOnline.OnResizeListenOnline {

    private PullToRefresh pullmyPlan;

    private ResizeOnline intelayout;

    private RelativeLayout replaylayout;

    private ImageView title_bar_left;

    private TextView titletexte;

    /**
     * Plans shown by the list. The load request replaces this list, an add inserts at index 0 and
     * a delete removes at deletePos; it stays null until the first load or add.
     */
    private List<OneMyPlan> data;

    /**
     * The list request is created once and reused through resetParam, so only the first call
     * builds a new object.
     */
    private LookMyPlanRequest task;

    private ListView listView;

    /**
     * Footer row below the list that shows the plan count; it is hidden whenever data is null or
     * empty.
     */
    private View footer;

    private AInviteAdapter adapter;

    private TextView textValue;

    private EditText myplanedt_date;

    private EditText myplanedt_loc;

    private TextView sendbutton;

    /**
     * Epoch seconds chosen in the picker: date_cuo1 is midnight of the start day, date_cuo2 is
     * midnight of the day after the end day, and date_cuoCurrent is midnight of the end day. Zero
     * in date_cuo1 or date_cuo2 means no range is chosen yet.
     */
    private long date_cuo1, date_cuo2, date_cuoCurrent;

    /**
     * Screen height in pixels, used with barH to pin the picker panel to the bottom of the screen.
     */
    public int screenH;

    /**
     * Status bar height read by reflection; it stays 0 if that lookup throws.
     */
    public int barH;

    private AddOnePlan add_one_request;

    private DeleteOnePlan del_one_request;

    /**
     * List index, with headers already subtracted, of the plan chosen on long press; the delete
     * callback removes this index.
     */
    private int deletePos;

    /**
     * User whose plans are shown, taken from the "uid" extra; comparing it with lp's user id
     * decides whether editing is allowed.
     */
    private String Uid;

    private String UserName;

    private RelativeLayout searchLayoutTime;

    private WheelView passw_1_plan;

    private WheelView passw_2_plan;

    private WheelView passw_3_plan;

    private WheelView passw_4_plan;

    /**
     * The current year and the next one; wheel indexes 0-11 map to years[0] and 12-23 to years[1].
     */
    private int[] years;

    /**
     * Day numbers without suffix for the start month; the confirm button parses these, so they
     * must stay the same length as str_R_Plan_.
     */
    private String[] str_R_Plan;

    /**
     * Start-month day labels with daySuffix, shown on passw_2_plan.
     */
    private String[] str_R_Plan_;

    /**
     * Day numbers without suffix for the end month, read by the confirm button at passw_4_plan's
     * index.
     */
    private String[] str_R_Plan2;

    /**
     * End-month day labels with daySuffix, shown on passw_4_plan.
     */
    private String[] str_R_Plan2_;

    /**
     * Twenty-four month labels covering this year and next; both month wheels share this array.
     */
    private String[] str_one_Item;

    private String yearSuffix;

    private String monthSuffix;

    private String daySuffix;

    /**
     * Year and month of the start date, kept in step with passw_1_plan by its scroll listener.
     */
    private int selectCurrentN;

    private int selectCurrentY;

    /**
     * Year and month of the end date, kept in step with passw_3_plan.
     */
    private int selectCurrentN_Next;

    private int selectCurrentY_Next;

    /**
     * Set while the close animation runs, so a second close request cannot start another animation
     * on the same panel.
     */
    private boolean animating = false;

    private Button buttonyes_plan, buttonyesnone_plan;

    private RelativeLayout timeselect_plan;

    /**
     * Becomes true once the picker panel has been measured and moved; after that the pre-draw
     * listener passes frames straight through.
     */
    private boolean placed_Time;

    /**
     * Makes the first-focus load happen once per activity instance.
     */
    private boolean isFirst;

    private Handler mHandler;

    /**
     * Today as an unpadded year-month-day string, parsed as the earliest allowed start.
     */
    private String currentDate;

    /**
     * Drops the request objects with their load dialogs turned off and clears pending handler
     * work. Nulling listView makes any late onTaskDone skip all UI updates.
     */
    @Override
    protected void onDestroy() {
        if (task != null) {
            task.setLoadDialog(false);
            task = null;
        }
        if (add_one_request != null) {
            add_one_request.setLoadDialog(false);
            add_one_request = null;
        }
        if (del_one_request != null) {
            del_one_request.setLoadDialog(false);
            del_one_request = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        pullmyPlan = null;
        listView = null;
        adapter = null;
        data = null;
        lp = null;
        super.onDestroy();
        System.gc();
    }

    /**
     * Expects "uid" and "username" extras; getExtras() returning null would throw here. initLogin
     * runs before initView because initView reads lp.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myplan);
        Intent intent = getIntent();
        Uid = intent.getExtras().getString("uid");
        UserName = intent.getExtras().getString("username");
        initLogin();
        initView();
    }

    /**
     * Finds and wires all views. The picker is built by initDateSelectView near the end, but the
     * listeners that touch timeselect_plan only run on later events, so the field is set by then.
     */
    @SuppressLint("InlinedApi")
    private void initView() {
        intelayout = findViewById(R.id.intelayout);
        intelayout.setActivityListen(this);
        replaylayout = findViewById(R.id.replaylayout);
        /************************************************
         * time Search *
         ************************************************/
        searchLayoutTime = findViewById(R.id.searchLayoutTime);// 时间画面
        searchLayoutTime.setOnClickListener(this);

        title_bar_left = findViewById(R.id.title_bar_left);
        title_bar_left.setOnClickListener(this);
        titletexte = findViewById(R.id.titletexte);

        pullmyPlan = findViewById(R.id.pullmyPlan);
        pullmyPlan.setUpdateHandle(this);
        listView = findViewById(R.id.invitelistview);
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);

        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        if (Utils_4_Image.hasGingerbread()) {
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        // The footer is added before setAdapter, and it is not one of the adapter's rows.
        // Positions passed to click callbacks may therefore equal data.size() when the footer is
        // tapped.
        footer = getLayoutInflater().inflate(R.layout.footviewbootm, null, false);
        listView.addFooterView(footer);
        footer.setVisibility(View.GONE);
        textValue = footer.findViewById(R.id.textValue);

        adapter = new AInviteAdapter();
        listView.setAdapter(adapter);
        // A touch on the list closes the picker and the keyboard. It returns false so scrolling
        // and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (timeselect_plan.getVisibility() == View.VISIBLE) {
                    timeselect_plan.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(myplanedt_loc.getWindowToken(), 0);
                return false;
            }
        });

        sendbutton = findViewById(R.id.sendbutton);
        sendbutton.setOnClickListener(this);
        // Shows the pressed background only when both fields hold text, and restores the normal or
        // highlighted background on release or cancel. It returns false so onClick still fires.
        sendbutton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                String v_loc = myplanedt_loc.getEditableText().toString().trim();
                String v_date = myplanedt_date.getEditableText().toString().trim();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(v_loc) || TextUtils.isEmpty(v_date)) {

                    } else {
                        sendbutton.setBackgroundResource(R.drawable.send_re_hl2);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (TextUtils.isEmpty(v_loc) || TextUtils.isEmpty(v_date)) {
                        sendbutton.setBackgroundResource(R.drawable.send_re);
                    } else {
                        sendbutton.setBackgroundResource(R.drawable.send_re_hl);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (TextUtils.isEmpty(v_loc) || TextUtils.isEmpty(v_date)) {
                        sendbutton.setBackgroundResource(R.drawable.send_re);
                    } else {
                        sendbutton.setBackgroundResource(R.drawable.send_re_hl);
                    }
                }
                return false;
            }
        });

        myplanedt_date = findViewById(R.id.myplanedt_date);
        myplanedt_date.setOnClickListener(this);

        myplanedt_loc = findViewById(R.id.myplanedt_loc);
        // Touching the location field closes an open picker so the keyboard does not cover both.
        // It returns false so the field still gains focus.
        myplanedt_loc.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (timeselect_plan.getVisibility() == View.VISIBLE) {
                        timeselect_plan.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // The two watchers keep the send button highlighted only while both the date and location
        // fields are non-empty; each one reads the other field's current text.
        myplanedt_date.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String v_loc = myplanedt_loc.getEditableText().toString().trim();
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(v_loc)) {
                    sendbutton.setBackgroundResource(R.drawable.send_re);
                } else {
                    sendbutton.setBackgroundResource(R.drawable.send_re_hl);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        myplanedt_loc.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String v_date = myplanedt_date.getEditableText().toString().trim();
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(v_date)) {
                    sendbutton.setBackgroundResource(R.drawable.send_re);
                } else {
                    sendbutton.setBackgroundResource(R.drawable.send_re_hl);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        /************************************************
         * time Dialog *
         ************************************************/
        initDateSelectView();
        // Viewing another user's plans: the input bar is hidden, its padding is removed so the
        // list fills the space, and the title shows that user's name.
        if (!Uid.equals(lp.getUserId())) {
            pullmyPlan.setPadding(0, 0, 0, 0);
            replaylayout.setVisibility(View.GONE);
            titletexte.setText(UserName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads only on the first focus gain, 250 ms later. The runnable clears mHandler itself, so
     * onDestroy then has nothing to cancel.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isFirst) {
            isFirst = true;
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    refresh();
                    mHandler.removeCallbacks(this);
                    mHandler = null;
                }
            }, 250);
        }
    }

    private void refresh() {
        newWork(0, false);
    }

    /**
     * Reuses the list request if it exists. A new request always shows a dialog; a reused one
     * shows it only when isDialog is true, and refresh passes false.
     */
    private void newWork(int what, boolean isDialog) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", lp.getToken());
        param.put("uid", Uid);
        if (task == null) {
            task = new LookMyPlanRequest(this, true, param);
            task.setCallBack(this);
        } else {
            task.resetParam(param, isDialog);
        }
        task.exe();
    }

    /**
     * Sends the chosen range as epoch-second strings plus the trimmed location. The caller must
     * have set date_cuo1 and date_cuo2 first; onClick and the picker's confirm button both do.
     */
    private void addPlanWorks(boolean isDialog) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", lp.getToken());
        param.put("start", String.valueOf(date_cuo1));
        param.put("end", String.valueOf(date_cuo2));
        param.put("at", myplanedt_loc.getText().toString().trim());
        if (add_one_request == null) {
            add_one_request = new AddOnePlan(this, true, param);
            add_one_request.setCallBack(this);
        } else {
            add_one_request.resetParam(param, isDialog);
        }
        add_one_request.exe();
    }

    /**
     * Uses the application context for the delete request, unlike the list and add requests, which
     * get the activity.
     */
    private void deleteItem(String id, boolean isDialog) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", lp.getToken());
        param.put("id", id);
        if (del_one_request == null) {
            del_one_request = new DeleteOnePlan(getApplicationContext(), true, param);
            del_one_request.setCallBack(this);
        } else {
            del_one_request.resetParam(param, isDialog);
        }
        del_one_request.exe();
    }

    /**
     * A null payload shows the generic request-error toast. The 1027 branch shows the message from
     * the add request's result instead.
     */
    public void onTaskAbort(int taskCode, int errCode, Object data) {
        if (!isFinishing()) {
            if (data == null) {
                CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, R.string.requesterr, 200).show();
            } else {
                if (taskCode == 1027) {
                    AddOnePlan.YesForAdd yA = (AddOnePlan.YesForAdd) add_one_request.getResult();
                    CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, yA.msg, 200).show();
                }
            }
        }
    }

    /**
     * Does nothing after onDestroy has nulled listView or while finishing. The task code selects
     * the branch: 1027 adds a plan, 1028 removes one, and anything else is treated as the full
     * list.
     */
    public void onTaskDone(int taskCode, Object result) {
        if (listView != null && !isFinishing()) {
            if (taskCode == 1027) {
                AddOnePlan.YesForAdd yA = (AddOnePlan.YesForAdd) add_one_request.getResult();
                if (yA != null) {
                    if (data == null) {
                        data = new ArrayList<OneMyPlan>();
                    }
                    // The new row's end is date_cuoCurrent (midnight of the end day), not
                    // date_cuo2 that was sent (midnight of the next day). The row therefore shows
                    // the chosen end day.
                    OneMyPlan oP = new OneMyPlan();
                    oP.id = yA.id;
                    oP.from = String.valueOf(date_cuo1);
                    oP.to = String.valueOf(date_cuoCurrent);
                    oP.at = myplanedt_loc.getText().toString().trim();
                    data.add(0, oP);
                    if (data != null && data.size() > 0) {
                        footer.setVisibility(View.VISIBLE);
                        String count_ = getString(R.string.all_count_value, data.size());
                        textValue.setText(count_);
                    } else {
                        footer.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    // Clearing both fields fires the watchers, which reset the send button to its
                    // normal background; zeroing the dates makes the next send reopen the picker.
                    myplanedt_loc.setText("");
                    myplanedt_date.setText("");
                    date_cuo1 = date_cuo2 = 0;
                }
            } else if (taskCode == 1028) {
                if (data != null) {
                    // deletePos was set by the long press that started this request. A second
                    // delete started before this one returns would overwrite it.
                    data.remove(deletePos);
                    if (data != null && data.size() > 0) {
                        footer.setVisibility(View.VISIBLE);
                        String count_ = getString(R.string.all_count_value, data.size());
                        textValue.setText(count_);
                    } else {
                        footer.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Any other task code is the plan list, so result must be a MyPlanList.
                List<OneMyPlan> albums = ((MyPlanList) result).albumList;
                // In the update state the pull update is ended before the footer count and list are
                // refreshed.
                if (pullmyPlan.getMyState() == PullToRefresh.STATE_UPDATE) {
                    data = albums;
                    pullmyPlan.endUpdate();
                    if (data != null && data.size() > 0) {
                        footer.setVisibility(View.VISIBLE);
                        String count_ = getString(R.string.all_count_value, data.size());
                        textValue.setText(count_ + "");
                    } else {
                        footer.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    data = albums;
                    if (data != null && data.size() > 0) {
                        footer.setVisibility(View.VISIBLE);
                        String count_ = getString(R.string.all_count_value, data.size());
                        textValue.setText(count_ + "");
                    } else {
                        footer.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The send path needs a location first. If no range is stored yet it opens the picker instead
     * of sending; the confirm button then sends if the location is filled.
     */
    public void onClick(View target) {
        if (target.getId() == R.id.title_bar_left || target.getId() == R.id.leftrel) {
            backPress();
        } else if (target.getId() == R.id.myplanedt_date) {
            showTheTimeSelected();
        } else if (target.getId() == R.id.sendbutton) {
            String textvalue = myplanedt_loc.getEditableText().toString().trim();
            if (!TextUtils.isEmpty(textvalue)) {
                if (date_cuo1 == 0 || date_cuo2 == 0) {
                    showTheTimeSelected();
                } else {
                    addPlanWorks(true);
                }
            }
        } else if (target.getId() == R.id.searchLayoutTime) {
            searchLayoutTime.setVisibility(View.GONE);
            timeselect_plan.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(myplanedt_loc.getWindowToken(), 0);
        }
    }

    /**
     * A picker left INVISIBLE by the close animation also counts as not visible here, so it
     * reopens.
     */
    private void showTheTimeSelected() {
        if (timeselect_plan.getVisibility() != View.VISIBLE) {
            searchLayoutTime.setVisibility(View.VISIBLE);
            timeselect_plan.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(myplanedt_loc.getWindowToken(), 0);
        }
    }

    /**
     * Every row is a MyPlanItemInSide. getView reuses the recycled view by casting it, which works
     * because the adapter has a single row type.
     */
    private class AInviteAdapter extends BaseAdapter {
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public Object getItem(int position) {
            return data == null ? 0 : data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View cache, ViewGroup parent) {
            MyPlanItemInSide item;
            if (cache == null) {
                item = new MyPlanItemInSide(getApplicationContext());
            } else {
                item = (MyPlanItemInSide) cache;
            }
            item.update(data.get(position));
            return item;
        }
    }

    /**
     * Back first closes an open picker and its overlay; only a second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (timeselect_plan.getVisibility() == View.VISIBLE) {
            timeselect_plan.setVisibility(View.GONE);
            searchLayoutTime.setVisibility(View.GONE);
        } else {
            backPress();
            super.onBackPressed();
        }
    }

    /**
     * Builds the four wheels, with the start month and day on wheels 1 and 2 and the end month and
     * day on wheels 3 and 4. Both pairs start at today. It also pins the picker panel to the
     * screen bottom once it has been measured.
     */
    private void initDateSelectView() {
        yearSuffix = getResources().getString(R.string.pick_n);
        monthSuffix = getResources().getString(R.string.pick_y);
        daySuffix = getResources().getString(R.string.pick_r);
        // Suffixes that come back empty become "" so the labels stay plain numbers.
        yearSuffix = TextUtils.isEmpty(yearSuffix) ? "" : yearSuffix;
        monthSuffix = TextUtils.isEmpty(monthSuffix) ? "" : monthSuffix;
        daySuffix = TextUtils.isEmpty(daySuffix) ? "" : daySuffix;
        timeselect_plan = findViewById(R.id.timeselect_plan);
        passw_1_plan = findViewById(R.id.passw_1_plan);
        passw_2_plan = findViewById(R.id.passw_2_plan);
        passw_3_plan = findViewById(R.id.passw_3_plan);
        passw_4_plan = findViewById(R.id.passw_4_plan);

        String date = String.valueOf(TimeUtils.Year());
        selectCurrentN = selectCurrentN_Next = Integer.parseInt(date);
        selectCurrentY = selectCurrentY_Next = TimeUtils.getMonth();
        int cDay = TimeUtils.getDay();
        // This is built unpadded in the same "year-month-day" order that initPickerButtons parses,
        // and it gives the "today" bound for the start date.
        currentDate = date + "-" + selectCurrentY + "-" + cDay;
        // Only two years are offered, so the month wheels hold 24 entries: index = (month - 1) for
        // this year and 12 + (month - 1) for next year.
        years = new int[]{selectCurrentN, selectCurrentN + 1};

        String defaultLanguage = getResources().getString(R.string.language_type);
        // Chinese labels put the year and month suffix on each January and the suffix on every
        // month. Other languages use month abbreviations, adding the year to each January.
        if (defaultLanguage.equals("Chinese")) {
            str_one_Item = new String[]{date + yearSuffix + "1" + monthSuffix, "2" + monthSuffix, "3" + monthSuffix,
                    "4" + monthSuffix, "5" + monthSuffix, "6" + monthSuffix, "7" + monthSuffix, "8" + monthSuffix,
                    "9" + monthSuffix, "10" + monthSuffix, "11" + monthSuffix, "12" + monthSuffix,
                    (selectCurrentN + 1) + yearSuffix + "1" + monthSuffix, "2" + monthSuffix, "3" + monthSuffix,
                    "4" + monthSuffix, "5" + monthSuffix, "6" + monthSuffix, "7" + monthSuffix, "8" + monthSuffix,
                    "9" + monthSuffix, "10" + monthSuffix, "11" + monthSuffix, "12" + monthSuffix};
        } else {
            str_one_Item = new String[]{"Jan/" + date, "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
                    "Nov", "Dec", "Jan/" + (selectCurrentN + 1), "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
                    "Sep", "Oct", "Nov", "Dec",};

        }
        // Day arrays start sized for the current month; the scroll listeners rebuild them when a
        // month wheel stops.
        int y_t = TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
        str_R_Plan = new String[y_t];
        str_R_Plan2 = new String[y_t];
        str_R_Plan_ = new String[y_t];
        str_R_Plan2_ = new String[y_t];
        for (int i3 = 0; i3 < y_t; i3++) {
            str_R_Plan[i3] = str_R_Plan2[i3] = String.valueOf(i3 + 1);
            str_R_Plan_[i3] = str_R_Plan2_[i3] = String.valueOf(i3 + 1) + daySuffix;
        }

        // The month wheels start at index month - 1 in the current-year half, and the day wheels
        // start at today's index, day - 1.
        initWheel(passw_1_plan, str_one_Item, true, selectCurrentY - 1);
        initWheel(passw_2_plan, str_R_Plan_, true, cDay - 1);
        initWheel(passw_3_plan, str_one_Item, true, selectCurrentY - 1);
        initWheel(passw_4_plan, str_R_Plan2_, true, cDay - 1);
        addWheelFinishListen();
        // These are static fields, so the sizes apply to every WheelView.
        WheelView.TEXT_SIZE = getResources().getDimensionPixelOffset(R.dimen.wheel_text_size);
        WheelView.ADDITIONAL_ITEM_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.wheel_height);
        initPickerButtons();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenH = dm.heightPixels;
        try {
            // Reads the platform's status_bar_height resource id through reflection; any failure
            // leaves barH at 0, and the panel then sits that much lower.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            barH = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewTreeObserver vto1 = timeselect_plan.getViewTreeObserver();
        // Until the panel has a measured height, the listener returns false and cancels the frame.
        // It then sets a top margin of screenH - height - barH so the panel's bottom meets the
        // screen bottom. Example: 1920 - 600 - 75 gives a 1245 px margin.
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (placed_Time) {
                    return placed_Time;
                }
                int height = timeselect_plan.getMeasuredHeight();
                if (height != 0) {
                    placed_Time = true;
                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ll.setMargins(0, screenH - height - barH, 0, 0);
                    timeselect_plan.setLayoutParams(ll);
                }
                return placed_Time;
            }
        });
    }

    /**
     * Every wheel here is cyclic and uses an overshoot interpolator for its scroll animation.
     */
    private void initWheel(WheelView wheel, String[] strContents, boolean iscyClic, int current) {
        wheel.setAdapter(new StrericWheelAdapter(strContents));
        wheel.setCurrentItem(current);
        wheel.setCyclic(iscyClic);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    private void addWheelFinishListen() {
        passw_1_plan.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            // When the start-month wheel stops, the listener picks the year from which half the
            // index is in and reads the month from Constants.str_Y at that index. It then rebuilds
            // both day arrays for that month and clamps the day. Example: day index 30 (day 31)
            // moved to a 30-day month becomes index 29.
            public void onScrollingFinished(WheelView wheel) {
                int cItem = wheel.getCurrentItem();
                if (cItem <= 11) {
                    selectCurrentN = years[0];
                } else {
                    selectCurrentN = years[1];
                }
                selectCurrentY = Integer.parseInt(Constants.str_Y[cItem]);
                int y_t = TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
                str_R_Plan = new String[y_t];
                str_R_Plan_ = new String[y_t];
                for (int i2 = 0; i2 < y_t; i2++) {
                    str_R_Plan[i2] = String.valueOf(i2 + 1);
                    str_R_Plan_[i2] = String.valueOf(i2 + 1) + daySuffix;
                }
                passw_2_plan.setAdapter(new StrericWheelAdapter(str_R_Plan_));
                if (passw_2_plan.getCurrentItem() > str_R_Plan.length - 1) {
                    passw_2_plan.setCurrentItem(str_R_Plan.length - 1);
                }
            }
        });

        passw_3_plan.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            // Same as the start-month listener, but for the end month: it updates
            // selectCurrentN_Next/selectCurrentY_Next and the passw_4_plan day arrays.
            public void onScrollingFinished(WheelView wheel) {
                int cI = wheel.getCurrentItem();
                if (cI <= 11) {
                    selectCurrentN_Next = years[0];
                } else {
                    selectCurrentN_Next = years[1];
                }
                selectCurrentY_Next = Integer.parseInt(Constants.str_Y[cI]);
                int y_t = TimeUtils.getMonthLastDay(selectCurrentN_Next, selectCurrentY_Next);
                str_R_Plan2 = new String[y_t];
                str_R_Plan2_ = new String[y_t];

                for (int i3 = 0; i3 < y_t; i3++) {
                    str_R_Plan2[i3] = String.valueOf(i3 + 1);
                    str_R_Plan2_[i3] = String.valueOf(i3 + 1) + daySuffix;
                }
                passw_4_plan.setAdapter(new StrericWheelAdapter(str_R_Plan2_));
                if (passw_4_plan.getCurrentItem() > str_R_Plan2.length - 1) {
                    passw_4_plan.setCurrentItem(str_R_Plan2.length - 1);
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void initPickerButtons() {
        buttonyes_plan = findViewById(R.id.buttonyes_plan);
        buttonyes_plan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Day numbers come from the unsuffixed arrays at the day wheels' current indexes,
                // and the year and month come from the fields the scroll listeners keep.
                String r_ = str_R_Plan[passw_2_plan.getCurrentItem()];
                String r2_ = str_R_Plan2[passw_4_plan.getCurrentItem()];
                long c1 = 0;
                long c2 = 0;
                long c3 = 0;
                String s = selectCurrentN + "-" + selectCurrentY + "-" + r_;
                String s1 = selectCurrentN_Next + "-" + selectCurrentY_Next + "-" + r2_;
                Calendar cal = Calendar.getInstance();
                // Builds midnight at the start of the day after the end day. Months are zero-based
                // in Calendar, hence the -1. The add(DATE, 1) call rolls over month and year ends.
                cal.set(selectCurrentN_Next, selectCurrentY_Next - 1, Integer.parseInt(r2_), 0, 0, 0);
                cal.add(Calendar.DATE, 1);
                // The unpadded strings like "2-5" still parse, because SimpleDateFormat accepts
                // fewer digits than the pattern when parsing numbers. Parsing uses the default
                // time zone, the same as the Calendar above.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String showStr = "";
                try {
                    c1 = format.parse(s).getTime() / 1000;
                    c2 = format.parse(s1).getTime() / 1000;
                    c3 = format.parse(currentDate).getTime() / 1000;
                    showStr = selectCurrentY + "/" + r_ + " - " + selectCurrentY_Next + "/" + r2_;
                } catch (ParseException pe) {

                }
                // The start must be no earlier than today and no later than the end; equal start
                // and end days are allowed. Example: start day 10 and end day 12 of the current
                // month, with today day 5, pass; a start on day 4 shows the error toast.
                if (c1 >= c3 && c1 <= c2) {
                    date_cuo1 = c1;
                    date_cuo2 = cal.getTime().getTime() / 1000;
                    date_cuoCurrent = c2;
                    timeYesButton_Plan();
                    myplanedt_date.setText(showStr);
                    // With no location yet, the code focuses that field and toggles the keyboard
                    // so the user can type one. Otherwise the plan is sent at once.
                    if (TextUtils.isEmpty(myplanedt_loc.getEditableText().toString().trim())) {
                        myplanedt_loc.requestFocus();
                        InputMethodManager m = (InputMethodManager) myplanedt_loc.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        addPlanWorks(true);
                    }
                } else {
                    CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
                            R.string.start_this_date_today, 200).show();
                }
            }
        });

        buttonyesnone_plan = findViewById(R.id.buttonyesnone_plan);
        // Cancel closes the picker and clears the stored range, so the send button will reopen the
        // picker.
        buttonyesnone_plan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timeYesButton_Plan();
                date_cuo1 = date_cuo2 = 0;
                myplanedt_date.setText("");
            }
        });
    }

    /**
     * Plays the close animation and only then sets INVISIBLE. The listener is attached after
     * startAnimation but before the animation can end, so onAnimationEnd still runs.
     */
    private void timeYesButton_Plan() {
        if (!animating) {
            if (timeselect_plan.getVisibility() != View.INVISIBLE) {
                animating = true;
                Animation ani = AnimationUtils.loadAnimation(MyPlanActivity.this, R.anim.close_tab);
                timeselect_plan.startAnimation(ani);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        timeselect_plan.setVisibility(View.INVISIBLE);
                        animating = false;
                    }
                });
            }
        }
    }

    /**
     * Deleting is offered only on one's own plans. The deletePos != size check leaves out the
     * footer row, whose position after headers equals data.size(). Returning true consumes the
     * press when the dialog is shown.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (Uid.equals(lp.getUserId())) {
            deletePos = position - listView.getHeaderViewsCount();
            if (data.size() > 0 && data.size() != deletePos) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false).setMessage(getString(R.string.sure_del_one))
                        .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OneMyPlan oPlan = data.get(deletePos);
                        deleteItem(oPlan.id, true);
                        dialog.dismiss();
                    }
                }).show();
                return true;
            }
        }
        // When no dialog is shown, returning false leaves the long press unconsumed, so the list
        // may still deliver an item click when the finger lifts.
        return false;
    }

    /**
     * Pull-to-refresh reloads through the same path as the first load, and onTaskDone ends the
     * pull state when the result arrives.
     */
    public void onUpdate() {
        refresh();
    }

    /**
     * Window size changes stand in for keyboard changes. A height drop over 50 px (keyboard shown)
     * brings up the overlay and cursor. A rise over 90 px (keyboard hidden) removes the overlay
     * unless the picker still needs it.
     */
    public void onResize(int w, int h, int oldw, int oldh) {
        if (oldh - h > 50) {
            searchLayoutTime.setVisibility(View.VISIBLE);
            myplanedt_loc.setCursorVisible(true);
        } else if (h - oldh > 90) {
            if (timeselect_plan.getVisibility() != View.VISIBLE) {
                searchLayoutTime.setVisibility(View.GONE);
            }
            myplanedt_loc.setCursorVisible(false);
        }
    }

    /**
     * Tapping the footer gives clickItem == data.size() and is ignored. A plan opens
     * SamePlanActivity with its raw epoch-second strings and location.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (data != null) {
            int clickItem = position - listView.getHeaderViewsCount();
            if (clickItem < data.size()) {
                OneMyPlan oM = data.get(clickItem);
                if (oM != null) {
                    Intent intent = new Intent(this, SamePlanActivity.class);
                    intent.putExtra("startTime", oM.from);
                    intent.putExtra("endTime", oM.to);
                    intent.putExtra("dataValue", oM.at);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        }
    }

    /**
     * One list row showing "month/day - month/day" followed by the arrive-at text and the place.
     * It is built from epoch-second strings in OneMyPlan.
     */
    public class MyPlanItemInSide extends LocalRelativeLayout {

        private TextView itemValue;

        private String arriveAtText;

        private String monthSuffix;

        private String daySuffix;

        private String space;

        private Date date_f;

        private Date date_t;

        public MyPlanItemInSide(Context context) {
            super(context);
            arriveAtText = context.getString(R.string.my_plan_arrive_at);
            monthSuffix = context.getString(R.string.pick_y);
            daySuffix = context.getString(R.string.pick_r);
            // An empty month suffix falls back to "/", so rows read like "3/10"; an empty day
            // suffix adds nothing.
            monthSuffix = TextUtils.isEmpty(monthSuffix) ? "/" : monthSuffix;
            space = context.getString(R.string.kongge);
            View view = View.inflate(context, R.layout.myplanitem, null);
            itemValue = view.findViewById(R.id.itemValue);
            addView(view);
        }

        /**
         * The two Date objects are created once per row view and reused on each bind. from and to
         * must be numeric second strings, or Long.parseLong throws. getMonth() is zero-based,
         * hence the +1.
         */
        public void update(OneMyPlan one) {
            if (date_f == null) {
                date_f = new Date();
            }
            if (date_t == null) {
                date_t = new Date();
            }
            date_f.setTime(Long.parseLong(one.from) * 1000);
            String itemValue_ = (date_f.getMonth() + 1) + monthSuffix + date_f.getDate() + daySuffix + space + "-"
                    + space;
            date_t.setTime(Long.parseLong(one.to) * 1000);
            itemValue_ += (date_t.getMonth() + 1) + monthSuffix + date_t.getDate() + daySuffix + space + arriveAtText
                    + space + one.at;
            itemValue.setText(itemValue_);
        }
    }

}
