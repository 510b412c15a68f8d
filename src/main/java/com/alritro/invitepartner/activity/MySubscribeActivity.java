/*
 * Shows the logged-in user's list of location strings. The user can add one from a text field and
 * delete one by long-pressing its row. Three request objects handle loading, adding and deleting;
 * each is created on first use and reused with fresh parameters after that, and all report back to
 * onTaskDone or onTaskAbort here. onTaskDone branches on the task code: it removes the entry at
 * deletePos, appends the typed text, or replaces the whole list, then updates the footer count and
 * the adapter. The first load waits for the window's first focus, and pull-to-refresh repeats it.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.MySubscribeList;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.AddOneSubscribe;
import com.alritro.invitepartner.request.DeleteOneSubscribe;
import com.alritro.invitepartner.request.LookMySubscribeRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.ResizeOnline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for clicks, long clicks, pull updates, layout resizes and
 * network tasks, so every result and user action is handled by the methods below, which share the
 * data field.
 */
public class MySubscribeActivity extends DefaultActivity implements
		View.OnClickListener,TaskCallBack,AdapterView.OnItemLongClickListener,PullToRefresh.UpdateHandle,ResizeOnline.OnResizeListenOnline {
	private ImageView title_bar_left;
	/* 下拉动画布局 */
	private PullToRefresh pullmyPlan;
	/* 自定义布局，对酷 */
	private ListView listView;
	/* 底部视图 */
	private View footer;
	/* 上拉显示 总数 */
	private TextView textValue;
	/* 对酷布局的适配器 */
	private AInviteAdapter adapter;
	/* 告诉我的计划 数据集 */
	private List<String> data;

	/**
	 * Root layout whose size changes are reported to onResize, where they are read as the keyboard
	 * opening or closing.
	 */
	private ResizeOnline intelayout;
	private EditText myplanedt_loc;// 输入框
	private TextView sendbutton;// 提交
	/**
	 * Created lazily by newWork and reused for every reload; its callback is this activity.
	 */
	private LookMySubscribeRequest task;
	private AddOneSubscribe add_one_request;
	private DeleteOneSubscribe del_one_request;
	
	/*最后删除的那一个的位置*/
	private int deletePos;

	@Override
	protected void onDestroy() {
		// Each request has its loading dialog switched off and its reference cleared, so a later
		// call to the newWork-style methods would build a new one.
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
		pullmyPlan = null;

		listView = null;
		adapter = null;

		data = null;
		// removeCallbacksAndMessages(null) drops the pending delayed first refresh if the activity
		// is destroyed within 250 ms of first focus.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		lp = null;
		super.onDestroy();

		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysubscribe);
		initLogin();
		initView();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		intelayout = (ResizeOnline) findViewById(R.id.intelayout);
		intelayout.setActivityListen(this);

		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		
		pullmyPlan = (PullToRefresh) findViewById(R.id.pullmyPlan);
		pullmyPlan.setUpdateHandle(this);

		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setOnItemLongClickListener(this);

		// setOverScrollMode exists only from API level 9, hence the version check before turning
		// off the over-scroll effect.
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The footer holds the item count text; it is added before setAdapter, which older
		// ListView versions require, and is hidden whenever the list is empty.
		footer = getLayoutInflater().inflate(R.layout.footviewbootm, null,
				false);

		listView.addFooterView(footer);

		textValue = (TextView) footer.findViewById(R.id.textValue);

		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		
		// Any touch on the list hides the keyboard; returning false leaves the event to the list
		// so scrolling and long presses still work.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(myplanedt_loc.getWindowToken(), 0);
				return false;
			}

		});

		sendbutton = (TextView) findViewById(R.id.sendbutton);
		sendbutton.setOnClickListener(this);
		// This listener only swaps the button background; it returns false so the click still
		// reaches onClick. myplanedt_loc is assigned further down, which works because it is read
		// only when a touch arrives.
		sendbutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String v_loc = myplanedt_loc.getEditableText().toString()
						.trim();
				// On press, the darker background is shown only when there is text; on release or
				// cancel, the background again reflects whether the field is empty.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (!TextUtils.isEmpty(v_loc)) {
						sendbutton.setBackgroundResource(R.drawable.send_re_hl2);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (TextUtils.isEmpty(v_loc)) {
						sendbutton.setBackgroundResource(R.drawable.send_re);
					} else {
						sendbutton
								.setBackgroundResource(R.drawable.send_re_hl);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (TextUtils.isEmpty(v_loc)) {
						sendbutton.setBackgroundResource(R.drawable.send_re);
					} else {
						sendbutton
								.setBackgroundResource(R.drawable.send_re_hl);
					}
				}

				return false;
			}
		});
		myplanedt_loc = (EditText) findViewById(R.id.myplanedt_loc);
		myplanedt_loc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the send button's look in step with whether the field holds any text.
				if (TextUtils.isEmpty(s)) {
					sendbutton.setBackgroundResource(R.drawable.send_re);
				} else {
					sendbutton.setBackgroundResource(R.drawable.send_re_hl);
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
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private boolean isFirst;
	private Handler mHandler;
	/* 首次获得焦点时延迟加载数据 */
	@Override    
	public void onWindowFocusChanged(boolean hasFocus) {    
	    super.onWindowFocusChanged(hasFocus);    
	    // isFirst makes this run once per activity instance, on the first time the window gains
	    // focus; the load is then delayed by 250 ms.
	    if(hasFocus&&!isFirst){   
	    	isFirst=true;
	    	mHandler=new Handler();
	    	mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					refresh();   
					// After the one-shot run the handler reference is cleared, so onDestroy finds
					// nothing to cancel.
					mHandler.removeCallbacks(this);
					mHandler=null;
				}
	      
			}, 250);
	    }
	}
	/**
	 * 下拉刷新的所有动作
	 */
	private void refresh() {
		newWork(0, false);
	}
	
	/**
	 * On the first call the request is built with true; on later calls showBlocker is passed
	 * through resetParam. Only the token is sent.
	 */
	private void newWork(int offset,boolean showBlocker) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		if (task == null) {
			task = new LookMySubscribeRequest(this, true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param,showBlocker);
		}
		task.exe();
	}
	
	/**
	 * The request sends the trimmed text. When the response arrives, onTaskDone appends whatever
	 * the field holds at that moment and then clears the field.
	 */
	private void addPlanWorks(boolean showBlocker,String location){
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("location",location);
		if (add_one_request == null) {
			add_one_request = new AddOneSubscribe(this, true, param);
			add_one_request.setCallBack(this);
		} else {
			add_one_request.resetParam(param,showBlocker);
		}
		add_one_request.exe();
	}
	
	/**
	 * Sends the location string of the row chosen in onItemLongClick; the matching list entry is
	 * removed by index in onTaskDone.
	 */
	private void deleteItem(String location, boolean showBlocker) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("location",location);
		if (del_one_request == null) {
			del_one_request = new DeleteOneSubscribe(
					getApplicationContext(), true, param);
			del_one_request.setCallBack(this);
		} else {
			del_one_request.resetParam(param,showBlocker);
		}
		del_one_request.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		// A failure ends the pull animation if one is running, and shows a toast only when no
		// error data came with the abort.
		if (!isFinishing()) {
			if (pullmyPlan != null && pullmyPlan.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullmyPlan.endUpdate();
			}
			if (data == null) {
				CustomToastUtils.makeText(getApplicationContext(),
						R.drawable.failtoast, R.string.requesterr, 200).show();
			}
		}

	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		// Results that arrive after onDestroy cleared the views, or while the activity is
		// finishing, are ignored.
		if (listView == null) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		// Code 295 removes the entry at deletePos, the index saved by the last long press, then
		// recounts the footer.
		if(taskCode==295)
		{
			if(data!=null)
			{
				data.remove(deletePos);
				if (data != null && data.size() > 0) {
					footer.setVisibility(View.VISIBLE);
					String count_ = getString(R.string.all_count_value,
							data.size());
					textValue.setText(count_);
				} else {
					footer.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		}else if(taskCode==294)//提交计划
		{
			// Code 294 creates the list if no load has filled it yet, so an add that succeeds
			// before the first load still shows its entry.
			if(data==null)
			{
				data=new ArrayList<String>();
			}
			data.add(myplanedt_loc.getEditableText().toString()
					.trim());
			if (data != null && data.size() > 0) {
				footer.setVisibility(View.VISIBLE);
				String count_ = getString(R.string.all_count_value,
						data.size());
				textValue.setText(count_);
			} else {
				footer.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			myplanedt_loc.setText("");
		}
		else//正常刷新页面
		{
			// Any other code is treated as a full load; the result is cast to MySubscribeList and
			// its list replaces data. The pulled and plain cases differ only in ending the pull
			// animation.
			MySubscribeList l = (MySubscribeList) result;
			List<String> albums = l.albumList;
			// 下拉
			if (pullmyPlan.getMyState() == PullToRefresh.STATE_UPDATE) {
				data = albums;
				pullmyPlan.endUpdate();
				if (data != null && data.size() > 0) {
					footer.setVisibility(View.VISIBLE);
					textValue.setText(getString(R.string.all_count_value,
							data.size()));
				} else {
					footer.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			} else {
				data = albums;
				if (data != null && data.size() > 0) {
					footer.setVisibility(View.VISIBLE);
					String count_ = getString(R.string.all_count_value,
							data.size());
					textValue.setText("" + count_);
				} else {
					footer.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left
				|| v.getId() == R.id.leftrel) {
			backPress();
		} else if (v.getId() == R.id.sendbutton) {
			// Text that is empty after trimming sends no request.
			String textvalue = myplanedt_loc.getEditableText().toString().trim();
			if (!TextUtils.isEmpty(textvalue)) {
				addPlanWorks(true,textvalue);
			}
		} 
	}

	@Override
	public void onBackPressed() {
		// backPress runs first; the superclass call then performs the default back handling.
		backPress();
		super.onBackPressed();
	}

	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before the first load.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyPlanItemInSide one = null;
			// Recycled rows are reused by casting, since this adapter builds only MyPlanItemInSide
			// rows; the footer is handled by the list itself.
			if (convertView == null) {
				one = new MyPlanItemInSide(getApplicationContext());
			} else {
				one = (MyPlanItemInSide) convertView;
			}
			one.update(data.get(position));
			return one;
		}
	}

	/**
	 * One list row: it inflates myplanitem once and only changes its text in update.
	 */
	public class MyPlanItemInSide extends LocalRelativeLayout {

		private TextView itemValue;

		public MyPlanItemInSide(Context context) {
			super(context);
			View view = View.inflate(context, R.layout.myplanitem, null);
			itemValue = (TextView) view.findViewById(R.id.itemValue);
			addView(view);
		}

		public void update(String one) {
			itemValue.setText(one);
		}

	}
	/* 长按相应事件 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position counts header views, so they are subtracted. The size check skips the
		// footer row: with 3 items, the footer sits at position 3, deletePos equals size 3, and no
		// dialog opens.
		deletePos=position - listView.getHeaderViewsCount();
		if (data != null && data.size() > 0 && data.size() != deletePos) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
					.setMessage(getString(R.string.sure_del_one))
					.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The entry is read at confirm time using deletePos;
									// onTaskDone later removes that same index.
									String oPlan=data.get(deletePos);
									deleteItem(oPlan,true);
									dialog.dismiss();
								}

							}).show();
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onUpdate() {
		refresh();
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// A height drop of more than 50 px is read as the keyboard opening and shows the cursor; a
		// rise of more than 90 px hides it. For example, 1200 to 700 shows it, while changes
		// between those limits leave it unchanged.
		if (oldh - h > 50)// 键盘弹出
		{
			myplanedt_loc.setCursorVisible(true);
		} else if (h - oldh > 90)// 键盘收起
		{
			myplanedt_loc.setCursorVisible(false);
		}
	}

}
