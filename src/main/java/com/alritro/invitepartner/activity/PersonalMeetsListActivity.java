/*
 * Shows the signed-in user's meets as a paged list with pull-to-refresh, long-press deletion and a
 * count footer, fetching 30 at a time from an offset. The first fetch starts 250 ms after the
 * window first gains focus, and later pages are requested from getView when the last row is drawn
 * and more data is expected. meetsList, offset and isHasMore are shared by the network callbacks,
 * the adapter and the row view. offset counts real rows, and once a page comes back short an empty
 * Personal_Meets_Data is appended as a footer whose row shows that count. A successful delete
 * makes the back key return RESULT_OK.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Personal_Meets;
import com.alritro.invitepartner.data.Personal_Meets_Data;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.DeleteOnePlan;
import com.alritro.invitepartner.request.PersonalSpaceMeetsRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.PullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户主页 想走 列表
 */
public class PersonalMeetsListActivity extends DefaultActivity implements TaskCallBack{
	private ImageView title_bar_left;
	private PersonalSpaceMeetsRequest meetsRequest;
	private PullToRefresh pullmyPer;
	private List<Personal_Meets_Data> meetsList;
	private ListView listView;
	private AInviteAdapter adapter;
	/**
	 * isFirst guards the one-time initial fetch, isHasMore says whether the last page was full,
	 * and isDelete records that at least one delete succeeded.
	 */
	private boolean isFirst,isHasMore,isDelete = false;
	/**
	 * offset is the number of loaded real rows and is sent as the next page's offset; deletePos is
	 * the list index chosen for deletion.
	 */
	private int offset,deletePos;
	private DeleteOnePlan del_one_request;
	private Handler mHandler;
	
	@Override
	protected void onDestroy() {
		if(meetsRequest != null){
			meetsRequest.setLoadDialog(false);
		}
		meetsRequest = null;
		if(del_one_request != null){
			del_one_request.setLoadDialog(false);
		}
		del_one_request = null;
		pullmyPer = null;
		meetsList = null;
		listView = null;
		adapter = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalwantto);
		initLogin();
		initView();
	}
	
	@SuppressLint("InlinedApi")
	private void initView() {
		title_bar_left =  (ImageView)findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(new OnClickListenIml());
		
		pullmyPer = (PullToRefresh) findViewById(R.id.pullmyPer);
		pullmyPer.setUpdateHandle(new RefreshIml());
		
		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		if (Utils_4_Image.hasGingerbread()) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		listView.setOnItemLongClickListener(new ItemLongClickListen());
		adapter = new AInviteAdapter();
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * deleteBoo true sends a delete for one.id; false opens the add/edit screen in edit mode,
	 * prefilled with the meet's title and times.
	 */
	private void alertWindowsDialog(final Personal_Meets_Data one,String strMes,final boolean deleteBoo,final int position) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(strMes).setNegativeButton(getString(R.string.cancle),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(deleteBoo){
							netWorkDelete(one.id);
						}else{
							Intent intent = new Intent(PersonalMeetsListActivity.this, PersonalAddTripsOrMeetsActivity.class);
							intent.putExtra("addTripsOrMeets", 1);
							intent.putExtra("isEditTripsOrMeets", true);
							intent.putExtra("edit_title", one.at);
							intent.putExtra("edit_s_time", one.from);
							intent.putExtra("edit_e_time", one.to);
							intent.putExtra("edit_meets_id",one.id);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						}
						dialog.dismiss();
					}
			}).show();
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isFirst makes this run only on the first focus gain; the fetch is posted 250 ms later,
		// and the handler is cleared once it has run.
		if (hasFocus && !isFirst) {
			isFirst = true;
			mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					newWork();
					mHandler.removeCallbacks(this);
					mHandler = null;
				}
			}, 250);
		}
	}
	

	private void newWork() {
		Map<String, String> param = new HashMap<String, String>();
		// offset comes from the rows already loaded, so 0 fetches the first page; size 30 matches
		// the full-page test in onTaskDone.
		param.put("offset", offset+"");
		param.put("uid", lp.getUserId());
		param.put("token",lp.getToken());
		param.put("size","30");
		if(meetsRequest == null){
			meetsRequest = new PersonalSpaceMeetsRequest(this, true, param);
			meetsRequest.setCallBack(this);
		}else{
			meetsRequest.resetParam(param, true);
		}
		meetsRequest.exe();
	}
	
	private void netWorkDelete(String id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token",lp.getToken());
		param.put("id",id);
		if(del_one_request == null){
			del_one_request = new DeleteOnePlan(getApplicationContext(), true, param);
			del_one_request.setCallBack(this);
		}else{
			del_one_request.resetParam(param, true);
		}
		del_one_request.exe();
	}
	
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (!isFinishing()) {
			// Ends the pull view's update state on failure as well as on success.
			if (pullmyPer != null && pullmyPer.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullmyPer.endUpdate();
			}
			if (data == null) {
				CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, R.string.requesterr,200).show();
			} else {
				CommonResult result = null;
				// Task code 2306 maps to the list request and 1028 to the delete request, the same
				// mapping onTaskDone uses.
				if (taskCode == 2306) {
					result = (CommonResult) meetsRequest.getResult();
				}else if(taskCode == 1028){
					result = (CommonResult) del_one_request.getResult();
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
		if(listView == null) return;
		if(isFinishing()) return;
		if (taskCode == 2306) {
			Personal_Meets readM = (Personal_Meets) result;
			List<Personal_Meets_Data> meets = readM.albumList;
			// A page of 30 or more means another page may exist; e.g. 30 rows sets isHasMore, and
			// 12 rows clears it.
			if(meets.size() >= 30){
				isHasMore = true;
			}else{
				isHasMore = false;
			}
			
			// The pull view's update state is treated as a pull refresh, so the list is replaced
			// rather than appended.
			if(pullmyPer.getMyState() == PullToRefresh.STATE_UPDATE){
				meetsList = meets;
				pullmyPer.endUpdate();
				// offset is taken before the footer is added, so it counts only real rows.
				offset = meetsList.size();
				if(!isHasMore){
					Personal_Meets_Data pd = new Personal_Meets_Data();
					meetsList.add(pd);
				}
				adapter.notifyDataSetChanged();
			}else{
				// offset 0 with no pull in progress also replaces the list; otherwise the page is
				// appended. Example: 30 rows followed by 12 rows gives offset 42, and the footer
				// row that is then added reads 42.
				if (meetsList == null || offset == 0) {
					meetsList = meets;
					offset = meetsList.size();
					if(!isHasMore){
						Personal_Meets_Data pd = new Personal_Meets_Data();
						meetsList.add(pd);
					}
					adapter.notifyDataSetChanged();
				} else {
					meetsList.addAll(meets);
					offset = meetsList.size();
					if(!isHasMore){
						Personal_Meets_Data pd = new Personal_Meets_Data();
						meetsList.add(pd);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}else if(taskCode == 1028){
			// deletePos was set on long-press; offset drops by one so the footer count and the
			// next page's offset stay in line with the list.
			meetsList.remove(deletePos);
			offset--;
			adapter.notifyDataSetChanged();
			isDelete = true;
		}
	}


	@Override
	public void onBackPressed() {
		// RESULT_OK tells the caller that at least one meet was deleted during this visit.
		if(isDelete){
			setResult(Activity.RESULT_OK);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
		backPress();
	}

	public class ItemInSide extends LocalRelativeLayout {
		private TextView itemValue;
		public ItemInSide(Context context) {
			super(context);
			View view = View.inflate(context, R.layout.myplanitem, null);
			itemValue = (TextView) view.findViewById(R.id.itemValue);
			addView(view);
		}
		
		public void update(final Personal_Meets_Data one) {
			// An empty id marks the footer row, which shows the total of loaded rows instead of a
			// title.
			if (TextUtils.isEmpty(one.id)) {
				// Gravity.CENTER centres the footer's count text.
				itemValue.setGravity(Gravity.CENTER);
				itemValue.setText(getResources().getString(R.string.all_count_value,offset+""));
			} else {
				itemValue.setText(one.at);
			}
		}
	}

	private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return meetsList == null ? 0 : meetsList.size();
		}

		@Override
		public Object getItem(int position) {
			return meetsList == null ? 0 : meetsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {

			ItemInSide item;
			// Recycled views are reused; every row this adapter creates is an ItemInSide, so the
			// cast holds.
			if (cache == null) {
				item = new ItemInSide(getApplicationContext());
			} else {
				item = (ItemInSide) cache;
			}
			item.update(meetsList.get(position));

			// Drawing the last row while isHasMore is true starts the next page request from the
			// current offset.
			if (isHasMore && position == meetsList.size() - 1) {
				newWork();
			}

			return item;
		}

	}

	private class RefreshIml implements PullToRefresh.UpdateHandle {

		@Override
		public void onUpdate() {
			// Resetting offset makes newWork fetch the first page, and onTaskDone sees the update
			// state and replaces the list.
			offset = 0;
			newWork();
		}

	}

	private class OnClickListenIml implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.title_bar_left) {
				backPress();
			}
		}

	}
	
	private class ItemLongClickListen implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			// Header rows are subtracted so deletePos indexes meetsList; the footer row is never
			// offered for deletion because its id is empty.
			deletePos = position - listView.getHeaderViewsCount();
			if(meetsList.size()>0 && deletePos < meetsList.size()){
				final Personal_Meets_Data pD = meetsList.get(position);
				if(!TextUtils.isEmpty(pD.id)){
					alertWindowsDialog(pD,getString(R.string.sure_del_one),true,position);
				}
			}
			return false;
		}
		
	}
}
