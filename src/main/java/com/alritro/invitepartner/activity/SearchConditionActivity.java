/*
 * Collects search criteria for invitations: a departure and a destination text field plus an
 * optional date chosen on four wheels (year, month, day and before/around/after). It then opens
 * the result list with those criteria. initView builds the wheel labels from today's date.
 * Scroll-finished listeners on the year and month wheels rebuild the day wheel so its length
 * matches the chosen month. Confirming stores the date as epoch seconds in timecuo and the range
 * index in curren_around, and startNetGoSearch reads both when building the intent. The time panel
 * slides in on tap, slides out on confirm or back, and is positioned once after its first measure.
 */
package com.alritro.invitepartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.timecheck.OnWheelChangedListener;
import com.alritro.invitepartner.timecheck.OnWheelScrollListener;
import com.alritro.invitepartner.timecheck.StrericWheelAdapter;
import com.alritro.invitepartner.timecheck.WheelView;
import com.alritro.invitepartner.utils.TimeUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchConditionActivity extends DefaultActivity implements View.OnClickListener,OnWheelChangedListener{

	private ImageView title_bar_left;
	private ImageView clearsinputbutton;
	private ImageView clcfd;
	private ImageView clmdd;
	private RelativeLayout leftrel;
	private RelativeLayout timeselect;
	private RelativeLayout clearslayoutbutton;
	private RelativeLayout clcfdlayout;
	private RelativeLayout clmddlayout;
	private EditText editchufadi;
	private EditText editmudidi;
	private TextView texttime;
	private RelativeLayout sjxuanze;
	private Button buttonyes;
	private Button gosearch;
	private TextView uncountview;
	/**
	 * Year, month, day and range wheels, in that order; their current indexes are read directly as
	 * indexes into the value arrays below.
	 */
	private WheelView passw_1;
	private WheelView passw_2;
	private WheelView passw_3;
	private WheelView passw_4;
	/**
	 * Paired arrays: the plain form (str_N, str_Y, str_R) builds the date string and the suffixed
	 * form is what the wheel shows, so each pair must keep the same length and order.
	 */
	private static String[] str_N;
	private static String[] str_N_;
	private static String[] str_Y={"1","2","3","4","5","6","7","8","9","10","11","12"};
	private static String[] str_Y_={"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
	private static String[] str_R;
	private static String[] str_R_;
	/**
	 * Range labels shown on the fourth wheel; str_Loc_v holds the key sent to the result screen at
	 * the same index, so index 1 maps to fromto.
	 */
	private static String[] str_Loc={"之前","前后","之后"};
	private static String[] str_Loc_v={"before","fromto","after"};
	/**
	 * Chosen date in seconds since the epoch; 0 when no time has been confirmed or after clearing.
	 */
	private long timecuo;
	/**
	 * Index into str_Loc_v; it stays 0, which maps to before, until the confirm button reads the
	 * fourth wheel.
	 */
	private int curren_around=0;
	/**
	 * Year and 1-based month currently chosen, which together decide how many days the day wheel
	 * holds.
	 */
	private int selectCurrentN;
	private int selectCurrentY;
	/**
	 * Status bar height and screen height in pixels, used to pin the time panel to the bottom
	 * edge.
	 */
	private int barH;
	private int screenH;
	public static  final int req_code_per=1;
	public static  final int req_code_invt=2;
	private boolean placed;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.searchpick);
	initView();
	// These are static on WheelView, so the sizes apply to every wheel, including the four already
	// set up in initView.
	WheelView.TEXT_SIZE=getResources().getDimensionPixelOffset(R.dimen.wheel_text_size);
	 WheelView.ADDITIONAL_ITEM_HEIGHT=getResources().getDimensionPixelOffset(R.dimen.wheel_height);
	}
	
	
	private void initView() {
		uncountview=(TextView)findViewById(R.id.uncountview);
		title_bar_left=(ImageView)findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		leftrel=(RelativeLayout)findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);
		texttime=(TextView)findViewById(R.id.texttime);
		sjxuanze=(RelativeLayout)findViewById(R.id.sjxuanze);
		editchufadi=(EditText)findViewById(R.id.editchufadi);
		editmudidi=(EditText)findViewById(R.id.editmudidi);
		timeselect=(RelativeLayout)findViewById(R.id.timeselect);
		buttonyes=(Button)findViewById(R.id.buttonyes);
		gosearch=(Button)findViewById(R.id.gosearch);
	    clearsinputbutton=(ImageView)findViewById(R.id.clearsinputbutton);
	    clearsinputbutton.setOnClickListener(this);
	    clearslayoutbutton=(RelativeLayout)findViewById(R.id.clearslayoutbutton);
	    clearslayoutbutton.setOnClickListener(this);
	    clcfd=(ImageView)findViewById(R.id.clcfd);
	    clcfd.setOnClickListener(this);
	    clcfdlayout=(RelativeLayout)findViewById(R.id.clcfdlayout);
	    clcfdlayout.setOnClickListener(this);
	    clmdd=(ImageView)findViewById(R.id.clmdd);
	    clmdd.setOnClickListener(this);
	    clmddlayout=(RelativeLayout)findViewById(R.id.clmddlayout);
	    clmddlayout.setOnClickListener(this);
	    
	    passw_1=(WheelView)findViewById(R.id.passw_1);
	    passw_2=(WheelView)findViewById(R.id.passw_2);
	    passw_3=(WheelView)findViewById(R.id.passw_3);
	    passw_4=(WheelView)findViewById(R.id.passw_4);
	    buttonyes.setOnClickListener(this);
	    sjxuanze.setOnClickListener(this);
		gosearch.setOnClickListener(this);
		// The year wheel offers only this year and the next, so its index is 0 or 1.
		String n= String.valueOf(TimeUtils.Year());
		selectCurrentN=(Integer.parseInt(n));
		// The month is used as 1-based here: selectCurrentY-1 becomes the month wheel's start
		// index.
		selectCurrentY=TimeUtils.getMonth();
		int r=TimeUtils.getDay();
		str_N= new String[]{n,String.valueOf(selectCurrentN+1)};
		str_N_=new String[]{n+"年",String.valueOf(selectCurrentN+1)+"年"};
		
		// The day arrays are sized for the current month; for a 30-day month str_R runs "1" to
		// "30" and str_R_ shows the same numbers with the 日 suffix.
		int y_t=TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
		str_R=new String[y_t];
		str_R_=new String[y_t];
		for(int i=0;i<y_t;i++)
		{
			str_R[i]=String.valueOf(i+1);
			str_R_[i]=String.valueOf(i+1)+"日";
		}

		// Only month and day wrap around; the year wheel starts at this year, the day wheel at
		// today (r-1), and the range wheel at its middle entry.
		initWheel(passw_1,str_N_,false,0);
		initWheel(passw_2,str_Y_,true,selectCurrentY-1);
		initWheel(passw_3,str_R_,true,r-1);
		initWheel(passw_4,str_Loc,false,1);
		addWheelFinishListen();
		initMargin();
	}
	
	/**
	 * Reads the screen height and, by reflection on the platform's internal dimen class, the
	 * status bar height; if that lookup throws, barH stays 0 and the panel margin leaves no room
	 * for the bar.
	 */
	private void initMargin()
	{

		 DisplayMetrics dm = getResources().getDisplayMetrics();   
		  screenH= dm.heightPixels; 
		try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
             barH = getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {  
            e1.printStackTrace();   
        } 
          
          // Measured height is 0 until the first layout pass, so the panel is placed from a
          // pre-draw callback. The first nonzero height pins the panel to the bottom edge with a
          // top margin of screenH minus panel height minus barH, e.g. 1920 - 600 - 75 = 1245.
          // placed then stays true, so later passes change nothing. Returning false cancels
          // the draw passes that run before the panel is measured.
          ViewTreeObserver vto = timeselect.getViewTreeObserver();  

          //注册预加载回调，在回调函数中获取控件高  
          vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()  
          {  

              @Override  
              public boolean onPreDraw() {  
                  if (!placed)  
                  {  
                      //获取控件高  
                      int height = timeselect.getMeasuredHeight();  
                      //判读高是否有效  
                      if (height != 0)  
                      {  
                          placed = true;  
                          RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);  
                          lp.setMargins(0, screenH-height-barH, 0, 0);  
                          //设置布局参数  
                          timeselect.setLayoutParams(lp);  
                      }  
                  }  
                  return placed;  
              }  
          });   
          
	}
	/**
	 * Registers the listeners that keep the day wheel in step with year and month, and the
	 * watchers that show each field's clear controls only while it has text.
	 */
	private void addWheelFinishListen()
	{
		 passw_1.addScrollingListener(new OnWheelScrollListener() {
         	public void onScrollingStarted(WheelView wheel) {     		       	
             }
             public void onScrollingFinished(WheelView wheel) {
            	// The day list is rebuilt for the chosen year, since February's length depends on it.
            	selectCurrentN=Integer.parseInt(str_N[wheel.getCurrentItem()]);
            	int y_t=TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
        		str_R=new String[y_t];
        		str_R_=new String[y_t];
        		for(int i=0;i<y_t;i++)
        		{
        			str_R[i]=String.valueOf(i+1);
        			str_R_[i]=String.valueOf(i+1)+"日";
        		}
        		passw_3.setAdapter(new StrericWheelAdapter(str_R_));
        		// After the new adapter the old index may lie past the end: a day at index 30 (the
        		// 31st) falls back to index 29 when the month has 30 days.
        		if(passw_3.getCurrentItem()>str_R.length-1)
        		{
        			passw_3.setCurrentItem(str_R.length-1);
        		}
             }
         });
		 
		 
		passw_2.addScrollingListener(new OnWheelScrollListener() {
         	public void onScrollingStarted(WheelView wheel) {     		       	
             }
             public void onScrollingFinished(WheelView wheel) {
            	// Same rebuild as the year listener, driven by the month; str_Y turns the wheel
            	// index into a month number from 1 to 12.
            	selectCurrentY=Integer.parseInt(str_Y[wheel.getCurrentItem()]); 
            	int y_t=TimeUtils.getMonthLastDay(selectCurrentN, selectCurrentY);
        		str_R=new String[y_t];
        		str_R_=new String[y_t];
        		for(int i=0;i<y_t;i++)
        		{
        			str_R[i]=String.valueOf(i+1);
        			str_R_[i]=String.valueOf(i+1)+"日";
        		}
        		passw_3.setAdapter(new StrericWheelAdapter(str_R_));
        		if(passw_3.getCurrentItem()>str_R.length-1)
        		{
        			passw_3.setCurrentItem(str_R.length-1);
        		}
             }
         });
		editmudidi.addTextChangedListener(new TextWatcher(){  

			  @Override 
			  public void onTextChanged(CharSequence s, int start, int before, int count) {  

			    // The visibility checks skip redundant calls; the icon and its surrounding layout
			    // are always shown or hidden together.
			    if(TextUtils.isEmpty(s)){     
			    	if(clmdd.getVisibility()==View.VISIBLE)
			    	{
				        clmdd.setVisibility(View.GONE);
				        clmddlayout.setVisibility(View.GONE);
			    	}      
			  } else{      
				  if(clmdd.getVisibility()==View.GONE){
				  		clmdd.setVisibility(View.VISIBLE);
				  		clmddlayout.setVisibility(View.VISIBLE);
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
			 
		editchufadi.addTextChangedListener(new TextWatcher(){  

			  @Override 
			  public void onTextChanged(CharSequence s, int start, int before, int count) {  

			    // Same toggle for the departure field's clear controls.
			    if(TextUtils.isEmpty(s)){     
			    	if(clcfd.getVisibility()==View.VISIBLE)
			    	{
				        clcfd.setVisibility(View.GONE);
				        clcfdlayout.setVisibility(View.GONE);
			    	}      
			  } else{      
				  if(clcfd.getVisibility()==View.GONE){
				  		clcfd.setVisibility(View.VISIBLE);
				  		clcfdlayout.setVisibility(View.VISIBLE);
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
	}
	
	/**
	 * Sets the labels, start index, wrap-around and interpolator. current must be a valid index
	 * into the given array.
	 */
	private void initWheel(WheelView wheel,String[] labels,boolean iscyClic,int current)
	{
			wheel.setAdapter(new StrericWheelAdapter(labels));
			wheel.setCurrentItem(current);
			wheel.setCyclic(iscyClic);
			wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
	
	@Override
	public void onClick(View target) {
		if(target.getId()==R.id.title_bar_left||target.getId()==R.id.leftrel){
			backPress();
		}else if(target.getId()==R.id.gosearch){
			startNetGoSearch(); //搜索
		}else if(target.getId()==R.id.sjxuanze){   //点击时间选择
			//隐藏软键盘  
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Any view's window token identifies this window, so this hides the keyboard whichever
            // field had focus.
            imm.hideSoftInputFromWindow(editchufadi.getWindowToken(),0);
            // The slide-in runs only while the panel is not visible; timeYesButton leaves it
            // INVISIBLE rather than GONE.
            if(timeselect.getVisibility()!=View.VISIBLE)
            {
            	timeselect.setVisibility(View.VISIBLE);
        		Animation ani=AnimationUtils.loadAnimation(SearchConditionActivity.this, R.anim.show_tab);
        	    timeselect.startAnimation(ani);
            }
	}else if(target.getId()==R.id.buttonyes){  //筛选时间确定按钮
		// Each wheel index reads from the plain arrays, so month index 2 gives "3" and day index 4
		// gives "5", forming a string like year-3-5.
		String n_= str_N[passw_1.getCurrentItem()];
		String y_= str_Y[passw_2.getCurrentItem()];
		String r_= str_R[passw_3.getCurrentItem()];
		String ar_=passw_4.getCurrentItemValue();
			curren_around=passw_4.getCurrentItem();
		String s=n_+"-"+y_+"-"+r_;
		// The pattern also parses unpadded month and day; if parsing fails, timecuo keeps its
		// previous value while the shown text still updates.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = format.parse(s);
			// Milliseconds divided by 1000 give seconds, the unit sent as timev.
			timecuo=date.getTime()/1000;
		} catch (ParseException e) {		
		}
		// The shown text is the date, two kongge strings, then the range label.
		s=s+this.getResources().getString(R.string.kongge)+this.getResources().getString(R.string.kongge)+ar_;
		texttime.setText(s);
		clearslayoutbutton.setVisibility(View.VISIBLE);
		clearsinputbutton.setVisibility(View.VISIBLE);
		// This only closes the panel; the chosen values are already stored above.
		timeYesButton();
	}else if(target.getId()==R.id.clearslayoutbutton||target.getId()==R.id.clearsinputbutton){
		// The shown text is cleared and timecuo and curren_around return to their initial values.
		texttime.setText("");
		timecuo=0;
		curren_around=0;
		clearslayoutbutton.setVisibility(View.GONE);
		clearsinputbutton.setVisibility(View.GONE);
	}else if(target.getId()==R.id.clcfd||target.getId()==R.id.clcfdlayout){
		editchufadi.setText("");
		clcfd.setVisibility(View.GONE);
		clcfdlayout.setVisibility(View.GONE);
	}else if(target.getId()==R.id.clmdd||target.getId()==R.id.clmddlayout){
		editmudidi.setText("");
		clmdd.setVisibility(View.GONE);
		clmddlayout.setVisibility(View.GONE);
	}
	}

	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
	 }
	  @Override
	    public void onStart() {
	        initLogin();
	        super.onStart();
	    }
	  
	  @Override
	    public void onDestroy() {
		  super.onDestroy();
		  System.gc();
	    }
	  
	  @Override
	    public void onBackPressed() {
	    	// Back first closes an open panel without leaving the screen; the activity finishes
	    	// only when the panel is not visible.
	    	if(timeselect.getVisibility()==View.VISIBLE)
	    	{
	    		timeYesButton();
	    	}else{
	    		backPress();
	    		super.onBackPressed();
	    	}
	    }
	  
	  /**
	   * Plays the close animation and hides the panel only when it ends, so the panel stays on
	   * screen during the slide-out.
	   */
	  private void timeYesButton()
	  {

			Animation ani=AnimationUtils.loadAnimation(SearchConditionActivity.this, R.anim.close_tab);
			timeselect.startAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					timeselect.setVisibility(View.INVISIBLE);
				}
			});
	  }
	  
	  private void startNetGoSearch()
	  {
		  // The search starts only if departure, destination or time text is non-empty; otherwise
		  // the tap does nothing.
		  String chufadi=editchufadi.getEditableText().toString().trim();
		  String mudidi=editmudidi.getEditableText().toString().trim();
		  String textt=texttime.getText().toString();
		  if((!TextUtils.isEmpty(chufadi))||(!TextUtils.isEmpty(mudidi))||(!TextUtils.isEmpty(textt)))
		  {
			Intent intent = new Intent(SearchConditionActivity.this,SearchListResultActivity.class);
			intent.putExtra("startLocation", chufadi);
			intent.putExtra("endLocation", mudidi);
			// timev is 0 when no time was confirmed, and aroundcheck is sent on every search,
			// defaulting to before.
			intent.putExtra("timev", timecuo);
			intent.putExtra("aroundcheck", str_Loc_v[curren_around]);
			// If a result screen is already in the back stack, CLEAR_TOP closes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		  }
		  
	  }
	/**
	 * Left empty; the day wheel is rebuilt from the scroll-finished listeners instead.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

}
