/*
 * Shows the invitations that match the criteria passed in by the search screen, loaded 30 at a
 * time into a pull-to-refresh list. onCreate copies the extras into fields. newWork turns them
 * into request parameters and runs one reused AllSearchListRequest, whose callbacks land in
 * onTaskDone or onTaskAbort. A pull refresh requests offset 0, and binding the last row requests
 * the next page at offset data.size() while hasMore holds. onTaskDone replaces or extends data and
 * toggles a loading footer; tapping a row opens its detail, and tapping an avatar opens that
 * user's space.
 */
package com.alritro.invitepartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.adapter.AllSearchItem;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.data.AllSearchList;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.Size;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.request.AllSearchListRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//搜索结果
public class SearchListResultActivity extends DefaultActivity implements View.OnClickListener,TaskCallBack,PullToRefreshListView.OnRefreshListener,AdapterView.OnItemClickListener {
	
	private ImageView title_bar_left;
	private RelativeLayout leftrel;
	private PullToRefreshListView listView;
	/**
	 * Avatar side in pixels, also subtracted from the text width in getView.
	 */
	private int ava_size;
	private Size[] cacheSize;
	private ImageFetcher mImageFetcher;
	private AInviteAdapter adapter;
	private List<AllSearch>data;
	private View footer;
	/**
	 * True when the last page came back full (30 or more items), the only signal that more may
	 * exist.
	 */
	private boolean hasMore;
	/**
	 * Offset of the latest request; onTaskDone treats 0 as replace rather than append.
	 */
	private int offset;
	private AllSearchListRequest task;
	private TextView uncountview;
	private String startLocation;
	private String endLocation;
	private String timev;
	private String aroundcheck;
	private TextView searchtext;
	private static final int req_code_per=1;
	private static final int req_code_det=2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.searchresultlist);
	Intent intent = getIntent();
    startLocation =intent.getExtras().getString("startLocation");
    endLocation =intent.getExtras().getString("endLocation");
    // getLong yields 0 when the extra is absent, so timev becomes "0" both then and when no time
    // was chosen.
    timev =String.valueOf(intent.getExtras().getLong("timev"));
    aroundcheck =intent.getExtras().getString("aroundcheck");
    initLogin();
	initView();
	initSize();
	}
	
	private void initView()
	{
		uncountview=(TextView)findViewById(R.id.uncountview);
		searchtext=(TextView)findViewById(R.id.searchtext);
		title_bar_left=(ImageView)findViewById(R.id.title_bar_left);
		title_bar_left.setOnClickListener(this);
		leftrel=(RelativeLayout)findViewById(R.id.leftrel);
		leftrel.setOnClickListener(this);
		listView=(PullToRefreshListView)findViewById(R.id.interestedlist);
		listView.setArrowRes(R.drawable.ic_arrow);
		listView.setLabelPullToRefresh(getString(R.string.pull_down_to_refresh));
		listView.setLabelRefreshing(getString(R.string.refreshing));
		listView.setLabelReleaseToRefresh(getString(R.string.release_to_refresh));		
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);	
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(0xffeeeeee);
		listView.setDividerHeight(0);
		// Inflated once here; onTaskDone adds or removes it as hasMore changes.
		footer = getLayoutInflater().inflate(R.layout.progress_bar, null, true);
		adapter=new AInviteAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * One square size, all_title_h pixels per side, and the fetcher of the rows' avatars.
	 */
	private void initSize() {
		cacheSize = new Size[1];
		ava_size=this.getResources().getDimensionPixelSize(R.dimen.all_title_h);
		Size size = new Size(ava_size,ava_size);
		cacheSize[0] = size;
		mImageFetcher = new ImageFetcher(getApplicationContext());
		mImageFetcher.addImageCache(getSupportFragmentManager(), new ImageCache.ImageCacheParams(getApplicationContext(), "SearchListResultActivity"));
	}
	
    @Override
    public void onStart() {
        // Only the first start loads; returning from a detail or profile screen keeps the current
        // list.
        if (data == null) {
            refresh();
        }
        super.onStart();
    }
    
    private void refresh() {
    		newWork(0,false);
    }
    
    private void onMore() {
    		if (hasMore) {
    			// The next page starts where the list ends: after two full pages the offset is 60.
    			newWork(data.size(),true);
    		}
    }
    
    private class AInviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? Integer.valueOf(0) : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			AllSearchItem item;
			if (cache == null) {
				item = new AllSearchItem(SearchListResultActivity.this, SearchListResultActivity.this, false,ava_size);
			} else {
				item = (AllSearchItem) cache;
			}
			// Text width is the screen width less a 30 dp margin and the avatar; with screenW
			// 1080, a 90 pixel margin and a 120 pixel avatar it is 870.
			int maxWidth = screenW - OtherBoot.dip2px(SearchListResultActivity.this, 30) - ava_size;
			item.update(data.get(position), mImageFetcher, position, screenW, maxWidth, maxWidth);
			// Binding the last row asks for the next page, so scrolling to the end loads more.
			if (position == getCount() - 1) {
				onMore();
			}
			return item;
		}
	};
	
	private void newWork(int offset,boolean showBlocker)
	{
        this.offset = offset;
        Map<String, String> param = new HashMap<String, String>();
        param.put("offset", String.valueOf(offset));
        // Page size 30 must match the hasMore test in onTaskDone.
        param.put("size", String.valueOf(30));
        param.put("from",this.startLocation);
        param.put("to", this.endLocation);
        param.put("date", this.timev);
        param.put("range", this.aroundcheck);
        if (lp.isLogin()) {
            param.put("token", lp.getToken());
        }

        // The request is created once with this activity as its callback; later calls only swap
        // the parameters and the blocker flag.
        if (task == null) {
            task = new AllSearchListRequest(this, true, param);
            task.setCallBack(this);
        } else {
            task.resetParam(param, showBlocker);
        }
        task.exe();
	}
	
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (!isFinishing()) {
		      // A pull refresh is ended on failure too, so the list does not stay in its
		      // refreshing state.
		      if (listView != null && listView.isRefreshingData()) {
		            listView.onRefreshComplete();
		      }
		      // Here data is the callback argument, not the list field; when it is null a generic
		      // error toast shows, otherwise the message from the task's CommonResult.
		      if (data == null) {
		            CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
		        } else {
		            CommonResult result = (CommonResult) task.getResult();
		            Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, result.msg, 200);
		            if (tt!=null) {
		                tt.show();
		            }
		        }
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if(listView!=null){
			if(!isFinishing()){
				List<AllSearch>albums=((AllSearchList)result).albumList;
				// A short, empty or null page ends paging and removes the footer.
				hasMore=(albums!=null&&albums.size()>=30);
				// The footer count check keeps the footer from being added twice.
				if(hasMore&&listView.getFooterViewsCount()<=0){
					listView.addFooterView(footer);
				}else if(!hasMore){
					listView.removeFooterView(footer);
				}
				// A pull refresh replaces the list; otherwise offset 0 replaces it and a later
				// offset appends to the existing data.
				if(listView.isRefreshingData()){
					data=albums;
					listView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					if(data==null||data.size()==0){	
						searchtext.setText(getResources().getString(R.string.noneseachs));
						}
					}else{
					if(data!=null&&offset!=0){
						data.addAll(albums);
					}else{
						data=albums;
					}

					adapter.notifyDataSetChanged();
					if(data==null||data.size()==0){
						searchtext.setText(getResources().getString(R.string.noneseachs));
						}
				}
			}
		}
	}

	@Override
	public void onClick(View target) {
		if(target.getId()==R.id.title_bar_left||target.getId()==R.id.leftrel){
			backPress();
		}else if (target.getId() == R.id.item_avatar) {
				// The avatar's tag holds its row position as text, which is parsed back into an
				// index into data.
				int pos = Integer.parseInt(target.getTag().toString());
				AllSearch sItem = data.get(pos);
				goToPersonalSpace(sItem.avatar_mid,sItem.nickname,sItem.uid,sItem.user_sex);
		}
	}
	
    private void goToPersonalSpace(String url,String nickname,String uid,String sex)
	{
		Intent intent = new Intent(SearchListResultActivity.this,PersonalSpaceActivity.class);
		intent.putExtra("U_avatarUrl",url);
		intent.putExtra("U_nikename",nickname);
		intent.putExtra("U_sex",sex);
		intent.putExtra("U_id",uid);
		startActivityForResult(intent,req_code_per);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
	 }

	@Override
	public void onRefresh() {
		 refresh();
	}
	
	@Override
	 public void onBackPressed() {
		 backPress();
       super.onBackPressed();
   }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (data == null || data.size() == 0) {
            return;
        }
        // List positions include header views: with one header, position 3 is data index 2.
        int titlecount = listView.getHeaderViewsCount();
        if (titlecount > 0) {
            position = position - titlecount;
        }
        // This also ignores taps on the loading footer, whose position lies past the last item.
        if(position>=data.size()||position<0)
        {
        	return;
        }
        AllSearch ainvite = data.get(position);
        String conts=data.get(position).sticker_body;
        Intent i=new Intent(SearchListResultActivity.this,InviteDetailActivity.class);
        i.putExtra("sticky_id", ainvite.sticker_id);
        i.putExtra("contents", conts);
    	startActivityForResult(i,req_code_det);
    	overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	

}
