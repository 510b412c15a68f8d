/*
 * Shows a list of photos full screen in a swipeable pager and lets their owner delete them one at
 * a time. The photo list arrives in the starting Intent and backs both the pager adapter and the
 * page counter and caption text. A delete asks for confirmation, sends a request, and on success
 * removes the photo from that same list and rebuilds the pages. When the screen closes, the result
 * says whether anything was deleted, so the caller can reload its own list.
 */
package com.alritro.invitepartner.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Personal_Photo_Lists;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.photoview.HackyViewPager;
import com.alritro.invitepartner.request.DeleteOnePics;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.OtherBoot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageDetailActivity extends DefaultActivity implements View.OnClickListener,TaskCallBack{
    public  static final  String EXTRA_IMAGE = "extra_image";
    private static final String IMAGE_CACHE_DIR = "images";
    private ImagePagerAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private ViewPager mPager;
    private List<Personal_Photo_Lists> rpics;
    private RelativeLayout allcontentstitle;
    private ImageView title_bar_left;
    private TextView isthecurrent;
    private int isCurrent;
    private Handler hd;
    private int currentInt;
    private ImageView deleteid;
    private RelativeLayout isthebootom;
    private boolean isDeleteBoo;
    private DeleteOnePics dOnep;
    private String picUserId;
    private TextView picdescription;
    /**
     * Width available to the caption: the screen width minus the margin dimension on both sides
     * minus 5 pixels. For example, 720 minus 2×20 minus 5 gives 675.
     */
    private int maxWidth;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_pager);

        initLogin();

        // screenW is only usable after initLogin and the base setup have run, so this must stay
        // below them.
        maxWidth=screenW-getResources().getDimensionPixelSize(R.dimen.personal_header_text_margintop)*2;
        maxWidth -= 5;
        rpics = new ArrayList<Personal_Photo_Lists>();

        Intent intent = getIntent();
        isCurrent=intent.getIntExtra("isCurrent", 0);
        picUserId=intent.getStringExtra("picUserId");
        // The list extra is read as an Object[] and each element is cast to Personal_Photo_Lists,
        // keeping the caller's order, so page indexes match the caller's indexes.
        Object[] cobjs=(Object[]) intent.getSerializableExtra("theValueList");
        for (int i=0;i<cobjs.length;i++){
            Personal_Photo_Lists user=(Personal_Photo_Lists) cobjs[i];
            rpics.add(user);
        }

        // The image cache is set up before the adapter, because the pages it creates load their
        // images through getImageFetcher.
        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10%

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        // Set up ViewPager and backing adapter
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (HackyViewPager) findViewById(R.id.pager);

        mPager.setAdapter(mAdapter);
        mPager.setPageMargin(10);
        // Keeps two pages on each side of the visible one alive, so nearby photos don't reload on
        // every swipe.
        mPager.setOffscreenPageLimit(2);
        // initView reads rpics and isCurrent, so it has to run after the extras are copied in.
        initView();

        // Shows or hides the title bar and bottom bar together. Only GONE counts as hidden, so
        // an INVISIBLE bar would be hidden again rather than shown.
        hd=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(allcontentstitle.getVisibility()==View.GONE){
                    allcontentstitle.setVisibility(View.VISIBLE);
                    isthebootom.setVisibility(View.VISIBLE);

                }else{
                    allcontentstitle.setVisibility(View.GONE);
                    isthebootom.setVisibility(View.GONE);
                }
                super.handleMessage(msg);
            }
        };

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: page index 0 of 5 shows "1/5".
                isthecurrent.setText(position + 1 + "/" + rpics.size());
                if (TextUtils.isEmpty(rpics.get(position).description)) {
                    picdescription.setText("");
                } else {
                    picdescription.setText(OtherBoot.wordbreak(
                            rpics.get(position).description,
                            picdescription.getPaint(), maxWidth, true,
                            picdescription, ""));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 当前状态为拖动状态时
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Remembers the page shown when a drag starts, so that once scrolling stops
                    // the page that was left can be found.
                    currentInt = mPager.getCurrentItem();
                }
                // 当前状态由拖动变成静止时
                else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentIntOver = mPager.getCurrentItem();
                    // If the page actually changed, the fragment showing the photo that was left
                    // is looked up by its URL and, when one is returned, asked to refresh its
                    // image.
                    if (currentInt != currentIntOver) {
                        ImageDetailFragment im = ImageDetailFragment
                                .getInstance(rpics.get(currentInt).photo_url);
                        if (im != null) {
                            im.refreshImage();
                        }
                    }
                }
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An isCurrent of -1 means no starting page, so the pager stays on page 0. A missing extra
        // gives 0 anyway.
        if (isCurrent!=-1) {
            mPager.setCurrentItem(isCurrent);
        }
    }
    private void initView() {
        allcontentstitle=(RelativeLayout)findViewById(R.id.allcontentstitle);
        allcontentstitle.setOnClickListener(this);

        isthebootom=(RelativeLayout)findViewById(R.id.isthebootom);
        title_bar_left=(ImageView)findViewById(R.id.title_bar_left);
        title_bar_left.setOnClickListener(this);

        isthecurrent=(TextView)findViewById(R.id.isthecurrent);
        // Uses the same -1 rule as the pager, so the counter and caption match the page shown
        // first.
        int startIndex = isCurrent == -1 ? 0 : isCurrent;
        isthecurrent.setText(startIndex + 1 + "/" + rpics.size());
        deleteid=(ImageView)findViewById(R.id.deleteid);

        picdescription=(TextView)findViewById(R.id.picdescription);
        if (!TextUtils.isEmpty(rpics.get(startIndex).description)) {
            picdescription.setText(OtherBoot.wordbreak(
                    rpics.get(startIndex).description, picdescription.getPaint(),
                    maxWidth, true, picdescription, ""));
        }

        // Only a logged-in user whose id equals picUserId gets a working delete button; for anyone
        // else it is hidden.
        if(lp.isLogin()&& lp.getUserId().equals(picUserId))
            deleteid.setOnClickListener(this);
        else
            deleteid.setVisibility(View.GONE);

        // Swaps in the highlighted icon while the finger is down and restores it on release or
        // cancel. It returns false so the click listener still receives the tap.
        deleteid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deleteid.setImageResource(R.drawable.delete_pic_hl);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    deleteid.setImageResource(R.drawable.delete_pic);
                }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deleteid.setImageResource(R.drawable.delete_pic);
                }
                return false;
            }
        });
    }
    /**
     * Pages can call this to toggle the title and bottom bars; the handler built in onCreate does
     * the toggling.
     */
    public void refreshTopBottom() {
        hd.sendEmptyMessage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing tells the fetcher to drop pending loads and writes the cache out; onResume
        // allows loading again.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /**
     * The adapter that backs the ViewPager.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return rpics==null?0:rpics.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(rpics.get(position).photo_url);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a delete each
            // page shows the photo now at its index.
            return POSITION_NONE;
        }
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    public int getWidth() {
        return screenW;
    }

    public int getHeight() {
        return screenH;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        // Like the back key: RESULT_OK once a photo was deleted, as the callers only read it then.
        if (v.getId() == R.id.title_bar_left ||v.getId() == R.id.allcontentstitle) {
            Intent intent=new Intent();
            intent.putExtra("isDeleteBoo", isDeleteBoo);
            setResult(isDeleteBoo ? RESULT_OK : 0,intent);
            finish();
            overridePendingTransition(R.anim.f_slide_in,
                    R.anim.f_slide_out);
        }else if(v.getId() == R.id.deleteid){

            deletePics();

        }
    }
    private void deletePics() {
        (new AlertDialog.Builder(this)).setCancelable(false).setMessage(getString(R.string.sure_del_one_pic))
        .setNegativeButton(
                getString(R.string.cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(
                getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The index is taken when the delete is confirmed, and onTaskDone later
                        // removes the entry at this same index.
                        isCurrent=mPager.getCurrentItem();
                        newWork_Del(rpics.get(isCurrent), lp.getToken());
                        dialog.dismiss();
                    }
                }
        ).show();
    }
    /**
     * Sends the token and the photo id. One request object is created on the first delete and
     * reused for later ones, with only its parameters reset; its callback is set once.
     */
    private void newWork_Del(Personal_Photo_Lists one,String token) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("token",token);
        param.put("id", one.id);

        if (dOnep==null) {
            dOnep = new DeleteOnePics(this,true,param);
            dOnep.setCallBack(this);
        }else {
            dOnep.resetParam(param, true);
        }
        dOnep.exe();
    }

    @Override
    public void onDestroy(){
        // The list is cleared and set to null after the caches close, and getCount then reports 0
        // pages.
        mImageFetcher.clearCache();
        mImageFetcher.closeCache();

        rpics.clear();
        rpics = null;
        super.onDestroy();
        //释放内存，调用gc
        System.gc();
    }

    @Override
    public void onTaskAbort(int taskCode, int errCode, Object data) {
        if (isFinishing()) {
            return;
        }
        // No data means the request itself failed, so a generic error toast is shown. Otherwise
        // the message comes from the delete request's server result.
        if (data==null) {
            CustomToastUtils.makeText(this, R.drawable.failtoast,
                    R.string.requesterr,200).show();
        }else{
            CommonResult result = (CommonResult)dOnep.getResult();
            Toast tt=CustomToastUtils.makeText(this, R.drawable.failtoast,
                    result.msg,200);
            if (tt!=null) {
                tt.show();
            }
        }
    }

    @Override
    public void onTaskDone(int taskCode, Object result) {
        // Only task code 273 is handled. Any other finished task is ignored.
        if (273==taskCode) {
            CustomToastUtils.makeText(this, R.drawable.successtoast,
                    R.string.del_yet,200).show();
            if (rpics!=null) {
                // Removes the deleted photo, rebuilds the pages and updates the counter from the
                // page the pager now shows. For example, deleting the third of 3 photos leaves the
                // pager on the second and shows "2/2".
                rpics.remove(isCurrent);
                mAdapter.notifyDataSetChanged();
                isDeleteBoo=true;
                isthecurrent.setText(mPager.getCurrentItem() + 1 + "/"
                        + rpics.size());
                // Once the last photo is deleted the screen closes by itself, returning RESULT_OK
                // because isDeleteBoo is now true.
                if (rpics.size()==0) {
                    onFinishThisActivity();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Sets the result and slide animation before the default back handling runs.
        onFinishThisActivity();
        super.onBackPressed();
    }
    /**
     * The caller always gets isDeleteBoo as an extra: RESULT_OK with true after any delete,
     * otherwise RESULT_CANCELED with false.
     */
    private void onFinishThisActivity() {
        Intent intent=new Intent();
        intent.putExtra("isDeleteBoo", isDeleteBoo);
        if (isDeleteBoo) {
            setResult(RESULT_OK,intent);
        }else {
            setResult(RESULT_CANCELED,intent);
        }
        finish();
        overridePendingTransition(R.anim.f_slide_in,
                R.anim.f_slide_out);
    }
}
