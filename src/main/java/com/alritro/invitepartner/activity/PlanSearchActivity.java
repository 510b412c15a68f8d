/*
 * Searches plans by a place keyword and shows them under month headers with up to four avatars per
 * row, along with a grid of hot place names to pick from. On a first start it either reuses the
 * saved location name or starts the Baidu location client and waits for onCallBack; both paths
 * fill the search box, call refresh and request the hot list. newWork sends the keyword and
 * offset. onTaskDone then either fills albumHot or merges the page into onItem_All, rebuilds the
 * rows with toWorkData and hands section titles and counts to AInviteAdapter's pinned headers.
 * Binding the last row after a full page loads the next page.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.alritro.net.task.TaskCallBack;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alritro.invitepartner.BMapApiDemoApp;
import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.PlanSearchClickItem;
import com.alritro.invitepartner.adapter.PlanSearchItem;
import com.alritro.invitepartner.data.AllHotLocation;
import com.alritro.invitepartner.data.AllPlanSearchList;
import com.alritro.invitepartner.data.OneItemPlan;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AllHotCategoryRequest;
import com.alritro.invitepartner.request.AllPlanSearchListRequest;
import com.alritro.invitepartner.request.utils.WaitingDialog;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.MySectionIndexer;
import com.alritro.invitepartner.utils.OnLocationCallBack;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullListView4Plan;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.ResizeViewPager;
import com.alritro.invitepartner.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Acts as listener for its own views, request results, location updates, layout resizes,
 * pull-to-refresh and grid taps, so all these callbacks read and write the fields below.
 */
public class PlanSearchActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack,
    OnLocationCallBack, ResizeViewPager.OnResizeListen, PullToRefresh.UpdateHandle, AdapterView.OnItemClickListener {

    private static final String TAG = PlanSearchActivity.class.getSimpleName();
    private Button myplanbutton;

    /**
     * Number of plans already received for the current keyword, sent as the "offset" parameter.
     * refresh sets it to 0 and onTaskDone adds each page's size, e.g. a first page of 50 and a
     * second of 12 leave it at 62.
     */
    private int offset;

    /**
     * Rows the list shows: the flattened output of toWorkData, mixing month header rows and rows
     * of up to four plans. It stays null until a search result arrives, and onStart starts work
     * only while it is null.
     */
    private List<OneItemPlan> data;

    /**
     * Avatar size in pixels from the dimension resources; passed to each row view and subtracted
     * in initSize.
     */
    private int ava_size;
    private AInviteAdapter adapter;

    private PullToRefresh pullDownView;
    private PullListView4Plan listView;

    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms exits.
     */
    private long lastBackPressedTime;

    private RelativeLayout isThePadding;
    private RelativeLayout plan_search_clearns_layout;
    /**
     * Set when a search starts from the keyboard action, so repeated action presses send no more
     * requests; cleared when any task aborts or a list result arrives.
     */
    private boolean isClickOne;

    private ResizeViewPager resizeallcontents;

    public static boolean isTheRefreshValue;
    public static String sticktyId;

    /**
     * Handles message 1, sent from onResize, which returns the screen to its idle look: tab
     * padding restored, cursor and clear buttons hidden, hot-place grid closed. The no-argument
     * Handler binds to the looper of the thread that creates the activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    isThePadding.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
                    plan_search_edit.setCursorVisible(false);
                    plan_search_clearns.setVisibility(View.GONE);
                    plan_search_clearns_layout.setVisibility(View.GONE);

                    if (gridView.getVisibility() == View.VISIBLE) {
                        gridView.setVisibility(View.GONE);
                        order_click_iamge.setVisibility(View.GONE);
                    }

                    break;

                default:
                    break;
            };

            super.handleMessage(msg);
        }
    };

    /**
     * Lets the image fetcher run its loads again after onSomeThingForKillCache told them to exit
     * early.
     */
    @Override
    protected void doSomeThingForReSetCache() {
        mImageFetcher.setExitTasksEarly(false);
    };

    /**
     * Makes pending image loads exit early and flushes the fetcher's cache.
     */
    @Override
    protected void onSomeThingForKillCache() {
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    };

    /**
     * Page size threshold: a page of 50 or more plans sets isMore, so binding the last row asks
     * for the next page.
     */
    private static final int INVITEMORE = 50;

    private ImageFetcher mImageFetcher;
    /**
     * True while a full page suggests further results; onMore clears it before requesting, so one
     * bind of the last row sends one request.
     */
    private boolean isMore;
    /**
     * Computed once in initSize; a nonzero value is kept.
     */
    private int maxWidth;

    /**
     * Screen density saved in onCreate for other code to read statically.
     */
    public static int densityDpi;
    /**
     * Twelve month label strings, index 0 for month 1; configurePinnedHeader uses them for headers
     * of the current year.
     */
    private String[] monthLabels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allplan_search);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        densityDpi = metric.densityDpi;

        monthLabels = new String[] {
                getString(R.string.y_1_y), getString(R.string.y_2_y), getString(R.string.y_3_y), getString(R.string.y_4_y), getString(R.string.y_5_y),
                getString(R.string.y_6_y), getString(R.string.y_7_y), getString(R.string.y_8_y), getString(R.string.y_9_y), getString(R.string.y_10_y),
                getString(R.string.y_11_y), getString(R.string.y_12_y)
        };

        // Location setup registers this activity as the application's location callback, so
        // onCallBack can receive the city once onStart starts the client.
        initLocaTion();
        initLogin();
        initSize();
        initImageViewCon();
        initView();
    }

    /**
     * Takes the shared location client from the application object and makes this activity its
     * callback; onDestroy clears that callback again.
     */
    private void initLocaTion() {
        mLocClient = ((BMapApiDemoApp) this.getApplication()).mLocationClient;
        ((BMapApiDemoApp) this.getApplication()).callBack = this;
    }

    /**
     * Builds the image fetcher with a cache named after this screen and a 0.15 memory share; rows
     * receive the fetcher through item.update.
     */
    private void initImageViewCon() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "PlanSearchActivity");
        cacheParams.setMemCacheSizePercent(0.15f);
        mImageFetcher = new ImageFetcher(getApplicationContext());
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    /**
     * maxWidth is the screen width less 35 dp and one avatar, e.g. a 720 px screen, 35 dp
     * converted to 70 px and a 100 px avatar give 550 px.
     */
    private void initSize() {
        ava_size = getResources().getDimensionPixelSize(R.dimen.planitemavatar);
        if (maxWidth == 0) {
            maxWidth = screenW - OtherBoot.dip2px(getApplicationContext(), 35.0f) - ava_size;
        }
    }

    /**
     * Finds the views and wires their listeners. The list gets AInviteAdapter as adapter and
     * scroll listener plus a pinned header view, the hot-place grid starts hidden, and the search
     * box opens the grid, shows the clear button and starts searches.
     */
    @SuppressLint("InlinedApi")
    private void initView() {

        resizeallcontents = (ResizeViewPager) findViewById(R.id.resizeallcontents);
        resizeallcontents.setActivityListen(PlanSearchActivity.this);

        isThePadding = (RelativeLayout) findViewById(R.id.isThePadding);

        myplanbutton = (Button) findViewById(R.id.myplanbutton);
        myplanbutton.setOnClickListener(this);

        plan_search_edit = (EditText) findViewById(R.id.plan_search_edit);

        plan_search_clearns = (ImageView) findViewById(R.id.plan_search_clearns);
        plan_search_clearns.setOnClickListener(this);
        plan_search_clearns_layout = (RelativeLayout) findViewById(R.id.plan_search_clearns_layout);
        plan_search_clearns_layout.setOnClickListener(this);

        pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
        pullDownView.setUpdateHandle(this);

        listView = (PullListView4Plan) findViewById(R.id.invitelistview);
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);

        // setOverScrollMode only exists from Gingerbread on, hence the version check.
        if (Utils_4_Image.hasGingerbread()) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        adapter = new AInviteAdapter();
        listView.setAdapter(adapter);
        // The adapter also listens to scrolling so it can move the pinned header on every scroll.
        listView.setOnScrollListener(adapter);
        // The pinned header uses the same section layout as header rows, so configurePinnedHeader
        // fills both.
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.plan_list_section, listView, false));

        gridView = (GridView) findViewById(R.id.order_click_grid);
        adapter_grid = new AInviteGridAdapter();
        gridView.setAdapter(adapter_grid);
        gridView.setOnItemClickListener(this);

        if (Utils_4_Image.hasGingerbread()) {
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        order_click_iamge = (RelativeLayout) findViewById(R.id.order_click_iamge);
        order_click_iamge.setOnClickListener(this);
        // The overlay stays hidden until the search box is touched.
        order_click_iamge.setVisibility(View.GONE);

        plan_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers the search key, the enter key (IME_NULL) and done. It returns true for
                // these even when nothing is sent, so the editor does not handle the action
                // itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    String keyValue = plan_search_edit.getEditableText().toString().trim();

                    // A blank keyword sends nothing, and isClickOne blocks a second keyboard
                    // search while one is still pending.
                    if (!TextUtils.isEmpty(keyValue) && !isClickOne) {
                        hideKeyboard();
                        refresh();

                        isClickOne = true;

                        gridView.setVisibility(View.GONE);
                        order_click_iamge.setVisibility(View.GONE);
                    }

                    return true;
                }
                return false;
            }
        });

        plan_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Keeps the caret right after the text just inserted.
                    plan_search_edit.setSelection(start + count);
                    // While typing, the clear button appears only when the grid is open; message 1
                    // hides both together.
                    if (gridView.getVisibility() == View.VISIBLE) {
                        plan_search_clearns.setVisibility(View.VISIBLE);
                        plan_search_clearns_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        plan_search_edit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press puts the box into editing mode: cursor shown, tab padding dropped, grid
                // opened, and the clear button shown only if there is text.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    plan_search_edit.setCursorVisible(true);
                    if (isThePadding.getPaddingBottom() > 0) {
                        isThePadding.setPadding(0, 0, 0, 0);
                    }
                    String keyValue = plan_search_edit.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(keyValue)) {
                        plan_search_clearns.setVisibility(View.VISIBLE);
                        plan_search_clearns_layout.setVisibility(View.VISIBLE);
                    }
                    gridView.setVisibility(View.VISIBLE);
                    order_click_iamge.setVisibility(View.VISIBLE);
                }
                // Returns false so the EditText still receives the touch and can take focus.
                return false;
            }
        });

        // Any touch on the list hides the keyboard, and returning false lets scrolling go on as
        // usual.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

    }

    /**
     * Hot place names flattened from the hot-list result; null until it arrives, and
     * requestHotLocation keeps asking while it is null.
     */
    private List<String> albumHot;
    private AllHotCategoryRequest allHotLocation;
    private AInviteGridAdapter adapter_grid;
    private EditText plan_search_edit;
    private RelativeLayout order_click_iamge;
    private ImageView plan_search_clearns;
    private GridView gridView;

    /**
     * Sends the hot-place request only while albumHot is null, reusing one request object with an
     * empty parameter map.
     */
    private void requestHotLocation() {
        if (albumHot == null) {
            Map<String, String> param = new HashMap<String, String>();

            if (allHotLocation == null) {
                allHotLocation = new AllHotCategoryRequest(this, true, param);
                allHotLocation.setCallBack(this);
            } else {
                allHotLocation.resetParam(param, false);
            }
            allHotLocation.exe();
        }
    }

    /**
     * Starts work only while no list has loaded. With no saved location name it shows a waiting
     * dialog and starts the location client, and onCallBack later runs the search. Otherwise it
     * searches the saved name at once and requests hot places.
     */
    @Override
    public void onStart() {

        if (data == null) {
            if (TextUtils.isEmpty(lp.getLocationName())) {
                // The null check keeps a repeated onStart before the location arrives from
                // stacking dialogs.
                if (wLog == null) {
                    wLog = new WaitingDialog();
                    wLog.show(PlanSearchActivity.this, getResources().getString(R.string.plan_location_search));
                }
                setLocationOption();
                mLocClient.start();
            } else {
                plan_search_edit.setText(lp.getLocationName());
                refresh();
                requestHotLocation();
            }
        }

        super.onStart();
    }

    @Override
    protected void onResume() {

        doSomeThingActivity();

        super.onResume();
    }

    /**
     * Requests with the current offset, i.e. the next page; unlike refresh it leaves offset as it
     * is.
     */
    private void netStartWork() {
        newWork(true);
    }

    /**
     * Starts again from the first page; onTaskDone then replaces the list instead of appending,
     * because offset is 0.
     */
    private void refresh() {
        offset = 0;
        newWork(true);
    }

    /**
     * One reusable search request; later searches reset its parameters instead of creating a new
     * request.
     */
    private AllPlanSearchListRequest task;

    /**
     * Sends the keyword as "at" together with the offset, and does nothing for a blank keyword, so
     * callers need not check. showBlocker is passed on creation and on each reset.
     */
    private void newWork(boolean showBlocker) {

        Map<String, String> param = new HashMap<String, String>();

        String keyWords = plan_search_edit.getEditableText().toString().trim();

        if (!TextUtils.isEmpty(keyWords)) {
            param.put("at", keyWords);
            param.put("offset", offset + "");

            if (task == null) {
                task = new AllPlanSearchListRequest(this, showBlocker, param);
                task.setCallBack(this);
            } else {
                task.resetParam(param, showBlocker);
            }
            task.exe();
        }

    }

    /**
     * Any failed request re-enables keyboard search and ends a running pull-to-refresh. With no
     * data a generic error toast shows; for code 2049, the hot-list request, the message from that
     * request's result shows if there is one. The data parameter hides the data field here.
     */
    @Override
    public void onTaskAbort(int taskCode, int errCode, Object data) {
        isClickOne = false;
        if (!isFinishing()) {
            if (null != pullDownView) {
                if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
                    pullDownView.endUpdate();
                }
            }

            if (null == data) {
                CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
            } else if (taskCode == 2049) {
                AllHotLocation r = (AllHotLocation) allHotLocation.getResult();
                if (r != null) {
                    CustomToastUtils.makeText(this, R.drawable.failtoast, r.msg, 200).show();
                }
            }
        }
    }

    /**
     * Code 1027 is ignored, and a null gridView, the state after onDestroy, drops late results.
     * Code 2049 fills the hot-place grid; any other code is handled as a search page, merged into
     * onItem_All and regrouped into rows and sections.
     */
    @SuppressLint("Recycle")
    @Override
    public void onTaskDone(int taskCode, Object result) {

        if (taskCode == 1027 || gridView == null) {
            return;
        }

        if (taskCode == 2049) {
            albumHot = new ArrayList<String>();
            // Each result row carries up to four names, s1 to s4; null slots are skipped so the
            // grid has no blank cells, e.g. a row with s4 null adds three names.
            for (AllHotLocation.SearchData row : ((AllHotLocation) result).albumList) {
                for (String place : new String[] { row.s1, row.s2, row.s3, row.s4 }) {
                    if (place != null) {
                        albumHot.add(place);
                    }
                }
            }
            adapter_grid.notifyDataSetChanged();
        } else {
            if (listView == null) {
                return;
            }
            isClickOne = false;
            List<AllPlanSearchList.OneItemSplan> onItem_One = ((AllPlanSearchList) result).onItem_;

            // A first page (offset 0) or the first result replaces the accumulated list, and later
            // pages are appended. toWorkData regroups everything, so a month split across pages
            // becomes one section.
            if (onItem_All == null || offset == 0) {
                onItem_All = onItem_One;
            } else {
                onItem_All.addAll(onItem_One);
            }

            int currentSize = onItem_One.size();

            // Only ever sets the flag; onMore is where it is cleared.
            if (currentSize >= INVITEMORE) {
                isMore = true;
            }

            List<OneItemPlan> albums = toWorkData();

            // Titles and counts change only when there are rows. Each count adds 1 for the header
            // row, e.g. a month with 6 plans has 2 avatar rows and a count of 3.
            if (albums != null && albums.size() > 0) {
                mSections = titleVlaue.toArray(new String[titleVlaue.size()]);
                mCounts = new int[titleCount.size()];

                for (int i = 0; i < titleCount.size(); i++) {
                    mCounts[i] = titleCount.get(i) + 1;
                }
            }

            data = albums;

            // Both branches end a running pull, rebuild the indexer, refresh the list and advance
            // offset by this page's size.
            if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
                pullDownView.endUpdate();
                if (mSections != null && mCounts != null) {
                    adapter.changeValue();
                }
                adapter.notifyDataSetChanged();
                offset += currentSize;
            } else {

                if (mSections != null && mCounts != null) {
                    adapter.changeValue();
                }
                adapter.notifyDataSetChanged();

                // For a new first page, a synthetic ACTION_CANCEL ends any touch gesture the list
                // is tracking, and switching stackFromBottom on and then off makes the list lay
                // itself out again.
                if (offset == 0) {
                    listView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    if (!listView.isStackFromBottom()) {
                        listView.setStackFromBottom(true);
                    }
                    listView.setStackFromBottom(false);
                }
                offset += currentSize;
            }
        }
    }

    /**
     * Clears isMore first, so binding the last row again while this request runs sends no second
     * one.
     */
    private void onMore() {
        isMore = false;
        netStartWork();
    }

    /**
     * Waiting dialog shown while the location is being found; onCallBack and onDestroy dismiss it
     * and set it to null.
     */
    private WaitingDialog wLog;

    /**
     * One listener for several views. Avatar views come from the list rows and carry the user id
     * and avatar URL as tags.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_avatar1 || v.getId() == R.id.item_avatar2 || v.getId() == R.id.item_avatar3 || v.getId() == R.id.item_avatar4) {
            // Tag R.string.bq_1 holds the user id and R.string.bq_2 the avatar URL, so every
            // avatar view needs both tags set.
            String uid = v.getTag(R.string.bq_1).toString();
            String ava = v.getTag(R.string.bq_2).toString();

            goUserSpace(uid, ava);

        } else if (v.getId() == R.id.myplanbutton) {

            // Opening one's own plans needs a login; otherwise only a toast shows.
            if (!lp.isLogin()) {
                CustomToastUtils.makeText(PlanSearchActivity.this, R.drawable.failtoast, getString(R.string.must_login_must), 200).show();
            } else {
                Intent intent = new Intent(PlanSearchActivity.this, MyPlanActivity.class);
                intent.putExtra("uid", lp.getUserId());
                intent.putExtra("username", lp.getNickName());
                // CLEAR_TOP removes anything above an existing MyPlanActivity in the task instead
                // of stacking another on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        } else if (v.getId() == R.id.plan_search_clearns || v.getId() == R.id.plan_search_clearns_layout) {
            // Clearing the text leaves the list as it is; a new search needs the action key or a
            // place pick.
            plan_search_edit.setText("");
        } else if (v.getId() == R.id.searchLayoutTime) {
            hideKeyboard();
        } else if (v.getId() == R.id.textv) {
            // The place cell takes the tap before the grid does.
            onItemClick(gridView, v, albumHot.indexOf(((TextView) v).getText().toString()), 0);
        }
    }

    /**
     * Uses the search box's window token, so the keyboard closes whichever view in the window has
     * focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(plan_search_edit.getWindowToken(), 0); // 强制隐藏键盘
    }

    /**
     * Opens the user's personal page with the user id and avatar URL as extras.
     */
    private void goUserSpace(String userId, String avaUrl) {
        Intent intent = new Intent(PlanSearchActivity.this, PersonalSpaceActivity.class);
        intent.putExtra("U_avatarUrl", avaUrl);
        intent.putExtra("U_id", userId);
        startActivity(intent);
    }

    /**
     * Pull-to-refresh handler. With a blank keyword nothing is fetched and the pull ends after 200
     * ms through messageHandler. Otherwise the image cache is cleared and the first page is
     * fetched again.
     */
    @Override
    public void onUpdate() {
        String keyWords = plan_search_edit.getEditableText().toString().trim();

        if (TextUtils.isEmpty(keyWords)) {
            if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullDownView.endUpdate();

                    }
                }, 200);
            }
        } else {
            mImageFetcher.clearCache();
            refresh();
        }
    }

    /**
     * A height increase of more than 90 pixels between layouts sends message 1, which closes the
     * grid and restores the idle look; smaller changes and shrinking are ignored. E.g. growing
     * from 600 to 1000 px triggers it, 600 to 650 px does not.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        if (h - oldh > 90) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void doSomeThingActivity() {

        MainTabActivity.mainTabActivity.onRefreshUnCount();

    }

    /**
     * The first back press closes an open hot-place grid. Otherwise, if
     * MainTabActivity.mainTabActivity.onInvisible() returns false, one press shows a hint and a
     * second within 2000 ms exits; if it returns true, nothing more happens here.
     */
    @Override
    public void onBackPressed() {

        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            order_click_iamge.setVisibility(View.GONE);
        } else {
            if (!MainTabActivity.mainTabActivity.onInvisible()) {
                long t = System.currentTimeMillis();
                // E.g. presses at t and t+1500 ms exit, while presses at t and t+2500 ms only show
                // the hint again and restart the window.
                if (t - lastBackPressedTime >= 2000) {
                    lastBackPressedTime = t;
                    CustomToastUtils.makeText(PlanSearchActivity.this, R.drawable.failtoast, R.string.pressed_back_again_exit, 200).show();
                } else {
                    MainTabActivity.isTheBackPress = true;
                    finish();
                    super.onBackPressed();
                }
            }

        }
    }

    /**
     * Releases the image cache and drops lists and adapters; the null gridView and listView then
     * make late onTaskDone calls return early. The location client is stopped and the
     * application's callback cleared, so location results no longer reach this activity.
     */
    @Override
    public void onDestroy() {
        mImageFetcher.clearCache();
        mImageFetcher.closeCache();
        mImageFetcher = null;
        listView = null;
        adapter = null;
        data = null;
        albumHot = null;
        gridView = null;
        adapter_grid = null;
        if (wLog != null) {
            wLog.dismiss();
        }
        wLog = null;
        mLocClient.stop();
        ((BMapApiDemoApp) this.getApplication()).callBack = null;
        super.onDestroy();
        System.gc();
    }

    /**
     * List adapter over data with two view types: header rows (itemtype 1) and avatar rows. It
     * implements the pinned-header contract through mIndexer, which changeValue rebuilds from the
     * activity's mSections and mCounts, and as scroll listener it moves the pinned header.
     */
    public class AInviteAdapter extends BaseAdapter implements PullListView4Plan.PinnedHeaderAdapter, AbsListView.OnScrollListener, SectionIndexer {
        protected LayoutInflater inflater;

        private Map<String, View> currentViewSections = new HashMap<String, View>();

        /**
         * Must run after mSections and mCounts are set for the new data; onTaskDone calls it
         * before notifyDataSetChanged.
         */
        public void changeValue() {
            mIndexer = new MySectionIndexer(mSections, mCounts);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? 0 : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Header rows map to type 0 and all others to 1, matching getViewTypeCount, so a recycled
         * view passed to getView is always of the row's own kind.
         */
        @Override
        public int getItemViewType(int position) {
            OneItemPlan oItem = data.get(position);

            return oItem.itemtype == 1 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View cache, ViewGroup parent) {

            int itemType = data.get(position).itemtype;

            PlanSearchItem item = null;

            if (itemType == 1) {
                // A section row shows its month like the pinned header.
                View section = cache != null ? cache : getLayoutInflater().inflate(R.layout.plan_list_section, parent, false);
                configurePinnedHeader(section, position, 255);
                return section;
            } else {
                if (cache == null) {
                    item = new PlanSearchItem(getApplicationContext(), PlanSearchActivity.this, false, ava_size);
                } else {
                    item = (PlanSearchItem) cache;
                }

                // hasLast marks the last avatar row of a month: the final row overall, or one
                // followed by a header.
                boolean hasLast = false;

                if (position + 1 >= data.size()) {
                    hasLast = true;
                } else {
                    OneItemPlan oPan = data.get(position + 1);

                    if (oPan.itemtype == 1) {
                        hasLast = true;
                    }
                }

                item.update(data.get(position), mImageFetcher, position, hasLast);

                // Binding the final row while more may exist loads the next page, and onMore
                // clears isMore so this fires once per page.
                if (isMore && position == getCount() - 1) {
                    onMore();
                }
            }

            return item;
        }

        protected Integer getLinkedPosition(int position) {
            return position;
        }

        protected synchronized void replaceSectionViewsInMaps(String section, View theView) {
            if (currentViewSections.containsKey(theView))
                currentViewSections.remove(theView);

            currentViewSections.put(section, theView);
        }

        // 0: header hidden, 1: header visible, 2: header pushed up by the next section
        @Override
        public int getPinnedHeaderState(int position) {
            if (mIndexer == null || position < 0) {
                return 0;
            }

            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section + 1);
            // The row just before the next section's first row gets state 2; a -1 from the indexer
            // counts as no next section.
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                return 2;
            }

            return 1;
        }

        /**
         * Builds the header text from the section title. A year/month title (longer than 3
         * characters) gets pick_n before the slash and pick_y at the end; a bare month number
         * picks monthLabels, e.g. "7" gives monthLabels[6]. Any exception, such as a -1 section or
         * a null indexer, leaves the text unchanged.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            try {
                int section = getSectionForPosition(position);

                String title = (String) mIndexer.getSections()[section];

                if (title.length() > 3) {
                    title = title.replace("/", getString(R.string.pick_n) + "/") + getString(R.string.pick_y);
                } else {
                    title = monthLabels[Integer.parseInt(title) - 1];
                }

                ((TextView) header.findViewById(R.id.header_text)).setText(title);
            } catch (Exception e) {
            }
        }

        /**
         * Until an indexer exists, a single-element array is reported.
         */
        @Override
        public Object[] getSections() {
            return mIndexer == null ? new String[] {
                ""
            } : mIndexer.getSections();
        }

        /**
         * This method and getSectionForPosition both return -1 until changeValue has built an
         * indexer.
         */
        @Override
        public int getPositionForSection(int section) {
            return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
        }

        private SectionIndexer mIndexer;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Each scroll passes the first visible row to the list so it can move or hide its pinned
         * header.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof PullListView4Plan) {
                ((PullListView4Plan) view).configureHeaderView(firstVisibleItem);
            }
        }

    }

    private LocationClient mLocClient;
    /**
     * Rows per section including its header, parallel to mSections; rebuilt in onTaskDone.
     */
    public int[] mCounts;
    /**
     * Section titles: the month number for the current year, or year/month for other years.
     */
    public String[] mSections;

    /**
     * Configures the Baidu location client before it starts: GPS on, coordinate type bd09ll, full
     * address, point-of-interest extras with up to 10 points, cache disabled. Nothing is set when
     * the client is null.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setPoiNumber(10);
        option.disableCache(true);
        if (mLocClient != null) {
            mLocClient.setLocOption(option);
        }
    }

    /**
     * True when the whole string is made of the digits 0 to 9.
     */
    protected boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Receives the city found after onStart starts the client; an empty city is ignored and the
     * client keeps running. A city closes the waiting dialog and stops the client. The
     * R.string.shi text is removed, the result is saved as the location name for later starts and
     * then searched, and the hot list is requested.
     */
    @Override
    public void onCallBack(String city) {
        if (!TextUtils.isEmpty(city)) {
            wLog.dismiss();
            wLog = null;
            mLocClient.stop();
            city = city.replace(getString(R.string.shi), "");
            lp.saveLocal(city);
            plan_search_edit.setText(city);
            refresh();

            requestHotLocation();
        }
    }

    /**
     * Every plan received for the current keyword across pages, in arrival order; toWorkData
     * rebuilds all rows from it.
     */
    private List<AllPlanSearchList.OneItemSplan> onItem_All;
    /**
     * Section titles and avatar-row counts, without the header, from the last toWorkData run.
     */
    public List<String> titleVlaue;
    public List<Integer> titleCount;

    /**
     * Groups plans by the year and month of their start time, with groups in order of first
     * appearance. Each group is then flattened into a header row followed by rows of four plans.
     * Start and end are seconds since the epoch; a plan with no end, or one ending in a later
     * month, gets the last day of its start month as its end day.
     */
    private List<OneItemPlan> toWorkData() {

        List<OneItemPlan> albumList = new ArrayList<OneItemPlan>();

        List<String> titleVlaue_ = new ArrayList<String>();
        List<Integer> titleCount_ = new ArrayList<Integer>();

        List<PlanSearchItemDB> one = new ArrayList<PlanSearchItemDB>();

        AllPlanSearchList.OneItemSplan oSpan;
        Calendar cal;

        for (int i = 0; i < onItem_All.size(); i++) {
            oSpan = onItem_All.get(i);
            String startTime = oSpan.start;
            // Times come in seconds, hence the factor 1000; a start that is not a number makes
            // parseLong throw NumberFormatException.
            Long time = Long.parseLong(startTime) * 1000;

            cal = Calendar.getInstance();
            cal.setTimeInMillis(time);

            // Group key is year, slash, month counted from 1 without zero padding, so month 3
            // gives a key ending in "/3".
            String n_y = new StringBuilder().append(cal.get(Calendar.YEAR)).append("/").append((cal.get(Calendar.MONTH) + 1)).toString();

            Calendar cal_current = Calendar.getInstance();

            cal_current.setTimeInMillis(System.currentTimeMillis());

            String r_ = cal.get(Calendar.DATE) + "";

            int current = -1;

            // Linear search for an existing group with the same key, so plans of one month merge
            // even when they are not adjacent.
            for (int j = 0; j < one.size(); j++) {
                if (one.get(j).N_Y.equals(n_y)) {
                    current = j;
                    break;
                }
            }
            PlanSearchItem_daba pItem = new PlanSearchItem_daba();
            pItem.uid = oSpan.uid;
            pItem.avatar = oSpan.avatar;
            pItem.start_R = r_;

            String endTime = oSpan.end;

            // An empty, "0" or "null" end counts as no end.
            if (!TextUtils.isEmpty(endTime) && !endTime.equals("0") && !endTime.equals("null")) {
                Long time_end = Long.parseLong(endTime) * 1000;

                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(time_end);

                String n_y_end = new StringBuilder().append(cal1.get(Calendar.YEAR)).append("/").append((cal1.get(Calendar.MONTH) + 1)).toString();
                String r_end = cal1.get(Calendar.DATE) + "";

                // An end inside the start month keeps its own day; otherwise the end is cut to
                // that month's last day, e.g. a start on the 28th of a 30-day month with an end in
                // the next month gives end day 30.
                if (n_y.equals(n_y_end)) {
                    pItem.end_R = r_end;
                } else {
                    pItem.end_R = TimeUtils.getMonthLastDay(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1)) + "";
                }

            } else {
                pItem.end_R = TimeUtils.getMonthLastDay(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1)) + "";
            }

            if (current != -1) {
                one.get(current).oneI.add(pItem);
            } else {
                PlanSearchItemDB db = new PlanSearchItemDB();
                db.N_Y = n_y;
                // Groups in the current year store only the month. Other years also store the year
                // and set isNextY, which later makes the title year/month instead of the month
                // alone.
                if (cal.get(Calendar.YEAR) == cal_current.get(Calendar.YEAR)) {
                    db.isNextY = false;
                    db.Current_Y = (cal.get(Calendar.MONTH) + 1);
                } else {
                    db.isNextY = true;
                    db.Current_Y = (cal.get(Calendar.MONTH) + 1);
                    db.Current_N = cal.get(Calendar.YEAR);
                }

                db.oneI.add(pItem);
                one.add(db);
            }
        }
        int size;
        PlanSearchItemDB db;
        OneItemPlan oItem1;
        int dbSize;
        OneItemPlan oItem;
        for (int l = 0; l < one.size(); l++) {
            db = one.get(l);

            oItem = new OneItemPlan();
            oItem.itemtype = 1;
            oItem.itemValue = db.N_Y;

            oItem.isNextY = db.isNextY;
            oItem.year = db.Current_N;
            oItem.month = db.Current_Y;

            albumList.add(oItem);

            dbSize = db.oneI.size();

            // Row count is the ceiling of plans over four, e.g. 9 plans give 3 rows, the last one
            // holding a single plan.
            if (dbSize % 4 == 0) {
                size = dbSize / 4;
            } else {
                size = dbSize / 4 + 1;
            }

            if (db.isNextY) {
                titleVlaue_.add(db.N_Y);
            } else {
                titleVlaue_.add(db.Current_Y + "");
            }

            titleCount_.add(size);

            // Slot k of row m takes plan m*4+k when it exists; missing slots stay unset.
            for (int m = 0; m < size; m++) {
                oItem1 = new OneItemPlan();
                if (m * 4 < dbSize) {
                    oItem1.avatar_1 = db.oneI.get(m * 4).avatar;
                    oItem1.uid_1 = db.oneI.get(m * 4).uid;
                    oItem1.s_Time1 = db.oneI.get(m * 4).start_R;
                    oItem1.e_Time1 = db.oneI.get(m * 4).end_R;
                }
                if ((m * 4 + 1) < dbSize) {
                    oItem1.avatar_2 = db.oneI.get(m * 4 + 1).avatar;
                    oItem1.uid_2 = db.oneI.get(m * 4 + 1).uid;
                    oItem1.s_Time2 = db.oneI.get(m * 4 + 1).start_R;
                    oItem1.e_Time2 = db.oneI.get(m * 4 + 1).end_R;
                }
                if ((m * 4 + 2) < dbSize) {
                    oItem1.avatar_3 = db.oneI.get(m * 4 + 2).avatar;
                    oItem1.uid_3 = db.oneI.get(m * 4 + 2).uid;
                    oItem1.s_Time3 = db.oneI.get(m * 4 + 2).start_R;
                    oItem1.e_Time3 = db.oneI.get(m * 4 + 2).end_R;
                }
                if ((m * 4 + 3) < dbSize) {
                    oItem1.avatar_4 = db.oneI.get(m * 4 + 3).avatar;
                    oItem1.uid_4 = db.oneI.get(m * 4 + 3).uid;
                    oItem1.s_Time4 = db.oneI.get(m * 4 + 3).start_R;
                    oItem1.e_Time4 = db.oneI.get(m * 4 + 3).end_R;
                }

                albumList.add(oItem1);
            }
        }

        // Both lists are published only after the whole pass, replacing the previous ones.
        titleVlaue = titleVlaue_;
        titleCount = titleCount_;

        return albumList;
    }

    /**
     * One year/month group while toWorkData builds rows: N_Y is the key, Current_Y the month,
     * Current_N the year (set only when isNextY), and oneI holds the plans in arrival order.
     */
    public class PlanSearchItemDB {
        public String N_Y;
        public boolean isNextY;
        public int Current_Y;
        public int Current_N;

        public List<PlanSearchItem_daba> oneI = new ArrayList<PlanSearchItem_daba>();
    }

    /**
     * Display data for one plan; start_R and end_R are day-of-month strings within the group's
     * month.
     */
    public class PlanSearchItem_daba {
        public String start_R;
        public String end_R;
        public String R;
        public String uid;
        public String avatar;
    }

    /**
     * Grid adapter over albumHot. Each cell is a PlanSearchClickItem built with this activity, and
     * taps arrive at onItemClick or onClick.
     */
    private class AInviteGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albumHot == null ? 0 : albumHot.size();
        }

        @Override
        public Object getItem(int position) {
            return albumHot == null ? 0 : albumHot.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cache, ViewGroup parent) {
            PlanSearchClickItem item;
            if (cache == null) {
                item = new PlanSearchClickItem(PlanSearchActivity.this, PlanSearchActivity.this);
            } else {
                item = (PlanSearchClickItem) cache;
            }

            item.update(albumHot.get(position));

            return item;
        }
    }

    /**
     * Picking a hot place puts it in the search box, searches from the first page and closes the
     * grid. Positions outside albumHot are ignored, such as the -1 that indexOf yields in onClick
     * for a name that is not in the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (albumHot != null && albumHot.size() != 0 && position < albumHot.size() && position >= 0) {
            String location = albumHot.get(position);
            plan_search_edit.setText(location);
            refresh();
            gridView.setVisibility(View.GONE);
            order_click_iamge.setVisibility(View.GONE);
        }
    }
}
