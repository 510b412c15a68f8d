/*
 * Shows a list of photos full screen in a swipeable gallery, starting at the index passed in the
 * launching Intent, and lets the photos' owner delete the shown one through a network request.
 * onCreate reads the photo list and start index, builds an image fetcher backed by a memory and
 * disk cache, then wires up the gallery, its adapter and the top and bottom bars. The list rpics
 * and the index isCurrent are shared by the adapter, the page counter and the delete flow. A
 * confirmed delete sends the photo id with the login token, and the task callback removes that
 * photo locally and sets isDeleteBoo. On exit isDeleteBoo is put in the result Intent for the
 * caller.
 */
package com.alritro.invitepartner.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.data.Personal_Photo_Lists;
import com.alritro.invitepartner.galleryview.GalleryCallBackInterface;
import com.alritro.invitepartner.galleryview.GalleryImageView;
import com.alritro.invitepartner.galleryview.GalleryRealizeClassIml;
import com.alritro.invitepartner.img.BitmapUtils;
import com.alritro.invitepartner.img.StringUtils;
import com.alritro.invitepartner.img.zc.DiskCache_4_Image;
import com.alritro.invitepartner.img.zc.ImageCache;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.request.DeleteOnePics;
import com.alritro.invitepartner.utils.CustomToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: GalleryActivity.java
 * @Description: 图片(画廊)展示 .
 * @Platform: InvitePartner
 * @Package: com.alritro.invitepartner.activity
 */
public class GalleryActivity extends DefaultActivity implements
        View.OnClickListener, TaskCallBack {
    /**
     * Subdirectory name passed to ImageCacheParams for the cache used by this gallery.
     */
    private static final String IMAGE_CACHE_DIR = "images";
    private GalleryRealizeClassIml galleryclass; //自定义画廊类
    private GalleryCallBackInterface galleryInterface;//接口通信：点击事件
    /**
     * Set to true once the server confirms a deletion, and put into the result Intent so the
     * caller can tell the list changed.
     */
    private boolean isDeleteBoo;//是否删除图片
    /**
     * Guards downLoad against a second save; it is set and cleared around the save call.
     */
    private boolean isDownload;//是否正在下载
    private ImageView downloadid;//下载按钮
    private GalleryAdapter gAdapter;
    /**
     * Photos in the order received from the Intent; read by the adapter, the counter and deletion,
     * and set to null in onDestroy.
     */
    private List<Personal_Photo_Lists> rpics;



    private ImageFetcher mImageFetcher; //图片加载

    /**
     * Zero-based index of the shown photo, first taken from the "isCurrent" extra and then updated
     * from the gallery selection.
     */
    private int isCurrent;
    private RelativeLayout allcontentstitle;//顶部布局模块
    private TextView isthecurrent;//当前模块布局
    private String picUserId;//图片对应的用户ID
    private LinearLayout isthebootom;//底部布局模块
    private ImageView deleteid;//删除按钮
    private ImageView title_bar_left;//返回键
    private DeleteOnePics dOnep;//删除图片
    /**
     * Kept so onTaskDone removes the exact object that was sent for deletion, even if the
     * selection moved while the request ran.
     */
    private Personal_Photo_Lists delPic;//正在删除的图片
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallerymain);
        initLogin();
        // Order matters: initDataBase must fill rpics and isCurrent and initImageCache must create
        // mImageFetcher before initView builds the adapter and counter that use them.
        initDataBase();
        initImageCache();
        initView();


    }
    /**
     * @Description: 获取具体数据 .
     */
    private void initDataBase(){
        rpics = new ArrayList<Personal_Photo_Lists>();
        Intent intent =getIntent();
        // A missing extra gives 0, the first photo.
        isCurrent = intent.getIntExtra("isCurrent", 0);
        picUserId = intent.getStringExtra("picUserId");
        //接收以对象为元素的数组
        Object[] cobjs = (Object[]) intent.getSerializableExtra("theValueList");
        //循环取出数组中的对象
        for (int i = 0; i < cobjs.length; i++) {
            // The caller must put "theValueList" as a serialized Object array of photo objects;
            // without it cobjs is null and the loop throws, and any other element type fails the
            // cast.
            Personal_Photo_Lists user = (Personal_Photo_Lists) cobjs[i];
            rpics.add(user);
        }
    }

    /* (non Javadoc)
    * @Title: initImageCache
    * @Description: 初始化图片缓存池 .
    */
    private void initImageCache(){
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of
        // app memory
        //创建图片加载对象
        mImageFetcher = new ImageFetcher(this);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);//访问缓存池
        mImageFetcher.setImageFadeIn(false);
    }

    /** 
    * @Title: initView 
    * @Description: 初始化组件 .
    */
    private void initView(){
      //点击接口回调：点击列表显示头部和底部布局，否则，隐藏
        galleryInterface = new GalleryCallBackInterface() {

            @Override
            public void onClcikListen() {
                // The title bar's visibility decides the state, so both bars are always shown or
                // hidden together on each tap.
                if(allcontentstitle.getVisibility()==View.GONE){
                    allcontentstitle.setVisibility(View.VISIBLE);
                    isthebootom.setVisibility(View.VISIBLE);
                }else{
                    allcontentstitle.setVisibility(View.GONE);
                    isthebootom.setVisibility(View.GONE);
                }
            }
        };
        // These are static fields, so the screen size is shared by every gallery instance and must
        // be set before the gallery is set up below.
        GalleryRealizeClassIml.screenW=screenW;
        GalleryRealizeClassIml.screenH=screenH;
        //自定义画廊组件
        galleryclass= (GalleryRealizeClassIml)findViewById(R.id.galleryclass);
        //是否启动竖方向渐变框效果
        galleryclass.setVerticalFadingEdgeEnabled(false);
        //是否启动横方向渐变框效果
        galleryclass.setHorizontalFadingEdgeEnabled(false);
        galleryclass.initMyGesture(GalleryActivity.this, true, galleryInterface,true);//手势监听
        gAdapter= new GalleryAdapter();
        galleryclass.setAdapter(gAdapter);
        // Selection is set after setAdapter so the index refers to loaded items; isCurrent must be
        // below rpics.size().
        galleryclass.setSelection(isCurrent);//指定图片的位置

        galleryclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The id equals the position because getItemId returns position; the counter is
                // one-based, so position 2 of 5 photos shows "3/5".
                isCurrent=(int)id;
                isthecurrent.setText((isCurrent+1)+"/"+rpics.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        allcontentstitle = (RelativeLayout)findViewById(R.id.allcontentstitle);
        isthebootom = (LinearLayout) findViewById(R.id.isthebootom);
        title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
        title_bar_left.setOnClickListener(this);
        isthecurrent = (TextView)findViewById(R.id.isthecurrent);
        //设置当前显示图片在画廊位置
        isthecurrent.setText((isCurrent +1)+"/"+rpics.size());
        deleteid = (ImageView)findViewById(R.id.deleteid);
        downloadid = (ImageView)findViewById(R.id.downloadid);
        downloadid.setOnClickListener(this);
        //是否为登录且为本人调用删除按钮
        if(lp.isLogin() && lp.getUserId().equals(picUserId)){
            // Delete is wired only when the logged-in user id equals picUserId; otherwise the
            // button is hidden, though the touch listener below is still attached.
            deleteid.setOnClickListener(this);
        }else{
            deleteid.setVisibility(View.GONE);
        }
        deleteid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the highlighted icon on press and restores it on release or cancel;
                // returning false leaves the event unconsumed so onClick still fires.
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

        downloadid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press feedback as the delete button, using the download icons.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downloadid.setImageResource(R.drawable.download_hl);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    downloadid.setImageResource(R.drawable.download_p);
                }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    downloadid.setImageResource(R.drawable.download_p);
                }
                return false;
            }
        });
    }

    /* (non Javadoc)
    * @Title: onResume 
    * @Description: 设置加载 .
    * @see android.support.v4.app.FragmentActivity#onResume()
    */
    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher run load tasks again after onPause told them to exit early.
        mImageFetcher.setExitTasksEarly(false);
    }

    /* (non Javadoc)
    * @Title: onPause 
    * @Description: 取消加载 .
    * @see android.support.v4.app.FragmentActivity#onPause()
    */
    @Override
    protected void onPause() {
        super.onPause();
        // Pending loads stop early while the screen is hidden, and flushCache writes pending cache
        // data before the activity may be killed.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /* (non Javadoc)
    * @Title: onClick 
    * @Description: 按钮点击事件 
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.title_bar_left){
            Intent intent = new Intent();
            // This path puts the flag in extras but reports RESULT_CANCELED, so a caller using
            // this route must read "isDeleteBoo" rather than the result code.
            intent.putExtra("isDeleteBoo",isDeleteBoo);
            setResult(RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);

        }else if(v.getId()==R.id.deleteid){
            deletePics();
        }else if(v.getId()==R.id.downloadid){
            String avaStr_=  rpics.get(isCurrent).photo_url; 
            DiskCache_4_Image internalCache = DiskCache_4_Image.openCache();
            String filename = internalCache.createFilePath(avaStr_);
            File diskfile = new File(filename);
        }
    }



    /**
     * @Description: 下载并保存图片 .
     *
     * @param bp 图片
     * @param rul 图片名称URL
     */
    private  void downLoad(Bitmap bp,String rul){
        // Skips a null bitmap and a second save while one is running. The file is named by the MD5
        // of the URL plus "-alritro.jpeg", so saving the same URL again reuses the same name.
        if(!isDownload && bp!=null){
            isDownload=true;
            // The save runs on the calling thread, so isDownload is true only for the duration of
            // saveImage.
            BitmapUtils.saveImage(Constants.Paht.DOWNLOAD+ StringUtils.encodeMD5(rul)+"-alritro"+".jpeg", bp);
            isDownload=false;
            //下载成功提示
            CustomToastUtils.makeText(this, R.drawable.successtoast, "下载成功 " +
                    "  SDCARD:\n" + "InvitePartner/download", 200)
                    .show();
        }

    }




    /**
     * @Description:点击删除按钮,确定选择框 .
     */
    private void deletePics(){
        // The dialog cannot be dismissed by back or outside taps; on confirm the photo at
        // isCurrent at that moment is the one sent for deletion.
        new AlertDialog.Builder(GalleryActivity.this)
                .setCancelable(false)
                .setMessage(getString(R.string.sure_del_one_pic))
                .setNegativeButton(getString(R.string.cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newWork_Del(rpics.get(isCurrent),lp.getToken());
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * @Description: 删除图片 .
     *
     * @param one 删除图片对象
     * @param token 网络通信token
     */
    private void newWork_Del(Personal_Photo_Lists one,String token){
        // The request carries the login token and the photo id.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", one.id);
        // Recorded before exe so the completion callback knows which object to remove.
        delPic = one;

        // One DeleteOnePics is created on first use with this activity as callback, then reused
        // with new params for later deletions.
        if (dOnep == null) {
            dOnep = new DeleteOnePics(this, true,  param);
            dOnep.setCallBack(this);
        } else {
            dOnep.resetParam(param, true);
        }
        dOnep.exe();
    }

    @Override
    public void onTaskAbort(int taskCode, int errCode, Object data) {
        // Nothing is shown once the activity is finishing; a null data means the request itself
        // failed, otherwise the server message is read from the task's CommonResult.
        if(!isFinishing()){
            if(data==null){
                //图片删除请求失败
                CustomToastUtils.makeText(this,R.drawable.failtoast, R.string.requesterr, 200).show();

            }else{
                CommonResult result = (CommonResult) dOnep.getResult();
                Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, result.msg, 200);
                // makeText may return null here, so the toast is only shown when one was built.
                if(tt!=null){
                    tt.show();
                }
            }
        }
    }

    @Override
    public void onTaskDone(int taskCode, Object result) {
        switch (taskCode) {
            // Only task code 273 is acted on, as a successful deletion; any other code is ignored.
            case 273:
                //删除成功
                CustomToastUtils.makeText(this,R.drawable.successtoast, R.string.del_yet, 200).show();
                if(rpics!=null){
                    // List.remove(Object) uses equals and drops the first match; the adapter is
                    // then refreshed and the counter redrawn with the new size.
                    rpics.remove(delPic);
                    gAdapter.notifyDataSetChanged();
                    isDeleteBoo=true;
                    isthecurrent.setText((isCurrent +1)+"/"+rpics.size());
                    // When the last photo is gone the screen closes, returning RESULT_OK because
                    // isDeleteBoo is now true.
                    if(rpics.size()==0){
                        onFinishThisActivity();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set first because super.onBackPressed finishes the activity, and a result
        // set after finishing would not reach the caller.
        onFinishThisActivity();
        super.onBackPressed();
    }

    /**
     * @description: 结束此activity.
     */
    private void onFinishThisActivity(){
        Intent intent = new Intent();
        intent.putExtra("isDeleteBoo",isDeleteBoo);
        if(isDeleteBoo){
            // RESULT_OK is reported only after at least one deletion succeeded in this session.
            setResult(RESULT_OK, intent);
        }else{
            setResult(RESULT_CANCELED, intent);
        }
        finish();
        overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
    }
    @Override
    public void onDestroy() {
        // Clears and closes the image cache; rpics is then emptied and nulled, so getCount reports
        // 0 if the adapter is still queried.
        mImageFetcher.clearCache();
        mImageFetcher.closeCache();
        rpics.clear();
        rpics = null;
        super.onDestroy();
        System.gc();
    }

    /**
     * @description: 画廊适配器.
     */
    private class GalleryAdapter extends BaseAdapter{
        public GalleryAdapter(){}
        @Override
        public int getCount() {
            // A null list, as after onDestroy, counts as empty.
            return rpics == null ? 0 :rpics.size();
        }

        @Override
        public Object getItem(int position) {
            // With a null list this returns an Integer 0 instead of a photo object.
            return  rpics == null?0 :rpics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cache, ViewGroup parent) {
            GalleryImageView gImageView = null;
            // A recycled view is reused when the gallery passes one; the cast holds because this
            // adapter only ever creates GalleryImageView views.
            if(cache == null){
                gImageView = new GalleryImageView(GalleryActivity.this);
            }else{
                gImageView = (GalleryImageView)cache;
            }
            gImageView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mImageFetcher.setImageFadeIn(false);
            // Requests the photo URL sized to the full screen, with fade-in turned off for each
            // view.
            mImageFetcher.loadImage(rpics.get(position).photo_url, gImageView,screenW, screenH, 0,false); 
            return gImageView;
        }

    }
}
