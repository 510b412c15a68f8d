package com.alritro.invitepartner.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.Fragment.HotFragment;
import com.alritro.invitepartner.Fragment.MyFragmentPagerAdapter;
import com.alritro.invitepartner.Fragment.PublishFragment;
import com.alritro.invitepartner.Fragment.StartTimeFragment;
import com.alritro.invitepartner.R;
import com.alritro.invitepartner.YueBanMsgReceiver;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.ReceiverInterface4activity;
import com.alritro.invitepartner.utils.ResizeViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部 约伴内容activity
 * 
 */
public class ViewpagerListActivity extends FragmentActivity implements ReceiverInterface4activity,
        ResizeViewPager.OnResizeListen {
    private ImageView searchnoe;
    private RelativeLayout clearsLay;
    private ImageView clearsBtn;
    private RelativeLayout searchLayout;
    private Button aroundtimes;
    private ImageView ivBottomLine;
    private Button btn1, btn2, btn3;
    private EditText editkeywords;


    private ArrayList<Fragment> fragmentsList;
    private ViewPager mPager;
    private MyFragmentPagerAdapter adapter;
    private StartTimeFragment startFragment;
    private HotFragment hotFragment;
    private PublishFragment publishFragment;

    private RelativeLayout isThePadding;
    private long lastBackPressedTime;//退出时间
    private int currIndex = 0;// 当前页卡编号
    private int offset = 0;// 动画图片偏移量
    private int position_one = 0;// 第二个标签的x位置
    private int position_two = 0;// 第三个标签的x位置

    private ResizeViewPager resizeallcontents;
    private LoginHelp loginHelp;
    private IntefaceClick inter;
    // 搜索flag
    private boolean isSearchDateOrkeyWords;
    private String timesValue;


    private String dateTimes, around;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.allcontents);
        InitParams();
        InitWidth();
        InitView();
        InitViewPager();
    }

    private void InitParams() {
    }

    private void InitWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        int btnW = screenW / 3;
        ivBottomLine.setLayoutParams(new LinearLayout.LayoutParams(btnW, ivBottomLine.getLayoutParams().height));

        offset = (int) ((screenW / 3.0 - btnW) / 2);
        position_one = (int) (screenW / 3.0);
        position_two = position_one * 2;
    }


    private void InitView() {
        searchnoe = (ImageView) findViewById(R.id.searchnoe);
        editkeywords = (EditText) findViewById(R.id.editkeywords);
        editkeywords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearsBtn.setVisibility(View.GONE);
                    clearsLay.setVisibility(View.GONE);
                    searchnoe.setVisibility(View.VISIBLE);
                    editkeywords.setPadding(OtherBoot.dip2px(ViewpagerListActivity.this, 30.0f),
                            editkeywords.getPaddingTop(), editkeywords.getPaddingRight(),
                            editkeywords.getPaddingBottom());
                } else {
                    clearsBtn.setVisibility(View.VISIBLE);
                    clearsLay.setVisibility(View.VISIBLE);
                    searchnoe.setVisibility(View.GONE);
                    editkeywords.setPadding(OtherBoot.dip2px(ViewpagerListActivity.this, 10.0f),
                            editkeywords.getPaddingTop(), editkeywords.getPaddingRight(),
                            editkeywords.getPaddingBottom());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editkeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    keyWordsSearch();
                }
                return false;
            }
        });
        editkeywords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        editkeywords.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && searchLayout.getVisibility() == View.GONE) {
                    isThePadding.setPadding(0, 0, 0, 0);
                }
                return false;
            }
        });

        clearsBtn = (ImageView) findViewById(R.id.clearsBtn);
        clearsBtn.setOnClickListener(new MyOnclick());
        clearsLay = (RelativeLayout) findViewById(R.id.clearsLay);
        clearsLay.setOnClickListener(new MyOnclick());
        aroundtimes = (Button) findViewById(R.id.aroundtimes);
        aroundtimes.setOnClickListener(new MyOnclick());

        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn1.setTag(0);
        btn2.setTag(1);
        btn3.setTag(2);
        btn1.setOnClickListener(new MyOnclick());
        btn2.setOnClickListener(new MyOnclick());
        btn3.setOnClickListener(new MyOnclick());
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);

        searchLayout.setOnClickListener(new MyOnclick());
        searchLayout.setOnTouchListener(new onTouchListen());

        resizeallcontents = (ResizeViewPager) findViewById(R.id.resizeallcontents);
        resizeallcontents.setActivityListen(ViewpagerListActivity.this);

        isThePadding = (RelativeLayout) findViewById(R.id.isThePadding);

    }

    private void keyWordsSearch() {
        String keyWords = editkeywords.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(keyWords)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editkeywords.getWindowToken(), 0);
            applyFilters(keyWords, dateTimes, around);

        }

    }

    private Handler hd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:// 键盘弹出
                isSearchDateOrkeyWords = true;
                aroundtimes.setBackgroundResource(R.drawable.btn_bar_times2);
                aroundtimes.setHint("");
                aroundtimes.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case 1:// 键盘收起
                isSearchDateOrkeyWords = false;
                aroundtimes.setBackgroundResource(R.drawable.btn_bar_times);
                aroundtimes.setText(timesValue);
                aroundtimes.setHint(R.string.select_time_search);
                searchLayout.setVisibility(View.GONE);
                isThePadding.setPadding(0, 0, 0, OtherBoot.dip2px(ViewpagerListActivity.this, 52.0f));

                break;
            }

            super.handleMessage(msg);
        }

    };

    private void InitViewPager() {
        fragmentsList = new ArrayList<Fragment>();
        mPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        // 每个页面的Fragment
        startFragment = StartTimeFragment.newInstance("1");
        hotFragment = HotFragment.newInstance("2");
        publishFragment = PublishFragment.newInstance("3");
        fragmentsList.add(startFragment);
        fragmentsList.add(hotFragment);
        fragmentsList.add(publishFragment);

        // 给ViewPager设置适配器
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
    }


    /**
     * ViewPager切换监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            onTagChange(position);
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 头标点击监听器
     */
    public class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if ((v.getId() == R.id.btn1) || v.getId() == R.id.btn2 || v.getId() == R.id.btn3) {

                int tag = Integer.parseInt(v.getTag().toString());
                if (currIndex != tag) {
                    mPager.setCurrentItem(tag);
                }
            } else if (v.getId() == R.id.aroundtimes) {
                if (isSearchDateOrkeyWords) {
                    keyWordsSearch();
                } else {
                    goneTheinput();
                    // 如果为空新建，
                    if (inter == null) {
                        inter = new IntefaceClick() {
                            public void onRefreshView(String curren_around, long timecuo, String s,
                                    boolean isNone) {
                                if (isNone) {
                                    dateTimes = "";
                                    around = "";
                                    aroundtimes.setText("");
                                    timesValue = "";
                                } else {
                                    dateTimes = String.valueOf(timecuo);
                                    around = curren_around;
                                    aroundtimes.setText(s);
                                    timesValue = s;
                                }

                                // 无论是否取消，都刷新页面数据
                                String keyWords = editkeywords.getEditableText().toString().trim();
                                applyFilters(keyWords, dateTimes, around);


                            }
                            
                        };
                    }
                }
            } else if (v.getId() == R.id.clearsBtn || v.getId() == R.id.clearsLay) {
                editkeywords.setText("");
                applyFilters("", dateTimes, around);

            }
            
        } 
    }

    /**
     * 切换标签时移动下划线并改变字体颜色
     * 
     * @param tag 新选中的页卡编号
     */
    private void onTagChange(int tag) {
        Animation animation = null;
        switch (tag) {
        case 0:// 选中第一页
            if (currIndex == 1)// 从第二页 滑动到 第一页
            {// 动画是开始位置和结束位置，如TranslateAnimation（开始x轴，结束x轴，开始y轴，结束y轴）
                animation = new TranslateAnimation(position_one, 0, 0, 0);
            } else if (currIndex == 2)// 从第三页 滑动到 第一页
            {
                animation = new TranslateAnimation(position_two, 0, 0, 0);
            }
            changeTextColor("#FFAC1E", "#a3a3a3", "#a3a3a3");
            break;
        case 1:// 选中第二页
            if (currIndex == 0)// 从第一页 滑动到 第二页
            {
                animation = new TranslateAnimation(offset, position_one, 0, 0);
            } else if (currIndex == 2)// 从第三页 滑动到 第二页
            {
                animation = new TranslateAnimation(position_two, position_one, 0, 0);
            }
            changeTextColor("#a3a3a3", "#FFAC1E", "#a3a3a3");
            break;
        case 2:// 选中第三页
            if (currIndex == 0)// 从第一页 滑动到 第三页
            {
                animation = new TranslateAnimation(offset, position_two, 0, 0);
            } else if (currIndex == 1)// 从第二页 滑动到 第三页
            {
                animation = new TranslateAnimation(position_one, position_two, 0, 0);
            }
            changeTextColor("#a3a3a3", "#a3a3a3", "#FFAC1E");
            break;
        }
        currIndex = tag;
        // 将此属性设置为true可以使得图片停在动画结束时的位置
        animation.setFillAfter(true);
        // 动画持续时间
        animation.setDuration(200);
        // 是用ImageView来显示动画的
        ivBottomLine.startAnimation(animation);
    }

    /**
     * 改变button字体颜色
     * 
     * @param color1
     * @param color2
     * @param color3
     */
    private void changeTextColor(String color1, String color2, String color3) {
        btn1.setTextColor(Color.parseColor(color1));
        btn2.setTextColor(Color.parseColor(color2));
        btn3.setTextColor(Color.parseColor(color3));
    }

    private void applyFilters(final String keyWords, final String dateTimes, final String around) {
        if (currIndex == 1) {

            startFragment.setFilters(keyWords, dateTimes, around, true);
            hotFragment.setFilters(keyWords, dateTimes, around, true);
            publishFragment.setFilters(keyWords, dateTimes, around, true);


        } else if (currIndex == 2) {

            startFragment.setFilters(keyWords, dateTimes, around, false);
            hotFragment.setFilters(keyWords, dateTimes, around, true);
            publishFragment.setFilters(keyWords, dateTimes, around, true);


        } else {
            startFragment.setFilters(keyWords, dateTimes, around, true);
            hotFragment.setFilters(keyWords, dateTimes, around, true);
            publishFragment.setFilters(keyWords, dateTimes, around, false);


        }

    }

    private void goneTheinput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editkeywords.getWindowToken(), 0);

    }


    @Override
    protected void onResume() {
        YueBanMsgReceiver.pushTarget = this;
        doSomeThingActivity();
        super.onResume();
    }

    @Override
    protected void onPause() {
        YueBanMsgReceiver.pushTarget = null;
        super.onPause();
    }

    @Override
    protected void onStart() {
        initLogin();
        super.onStart();
    };


    // 初始化loginHelp
    private void initLogin() {
        if (loginHelp == null) {
            loginHelp = new LoginHelp(this);
        }
    }


    /**
     * 刷新回调
     * 
     */
    public abstract class IntefaceClick {
        public void onRefreshView(String curren_around, long timecuo, String s, boolean isNone) {};
    }

    @Override
    public void receiver4RefreshView(String data) {
        try {
            JSONObject jn = new JSONObject(data);
            String type = jn.optString("type");
            if ("1".equals(type)) {
                int iCount = loginHelp.getIcount() + 1;
                loginHelp.setConptCount(iCount);
            } else {
                int iMesCount = loginHelp.getMesIcount() + 1;
                loginHelp.setConptMesCount(iMesCount);

            }
            loginHelp.setHasNewCount(true);
            doSomeThingActivity();
        } catch (JSONException e) {
        }

    }


    public class onTouchListen implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

    }


    @Override
    public void onResize(int w, int h, int oldw, int oldh) {


        if ((oldh - h) > 50) {// 键盘弹出
            hd.sendEmptyMessage(0);
        } else if ((h - oldh) > 90) {// 键盘收起

            hd.sendEmptyMessage(1);
        }
    }

    protected void doSomeThingActivity() {
        MainTabActivity.mainTabActivity.onRefreshUnCount();
    }


    @Override
    public void onBackPressed() {
        if (!MainTabActivity.mainTabActivity.onInvisible()) {

            long t = System.currentTimeMillis();
            if (t - lastBackPressedTime >= 2000) {
                lastBackPressedTime = t;
                CustomToastUtils.makeText(ViewpagerListActivity.this, R.drawable.failtoast, R.string.pressed_back_again_exit, 200)
                        .show();
            } else {
                // 两次按返回键则退出
                MainTabActivity.isTheBackPress = true;
                finish();
                super.onBackPressed();
            }
        }
    }
}
