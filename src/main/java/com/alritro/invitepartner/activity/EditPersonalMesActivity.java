/*
 * Edits the user's profile: nickname, sex and personal signature (remark). onCreate fills the
 * fields from the LoginHelp in lp and sets a pixel width limit for the signature. The text watcher
 * enforces that limit by rolling back to the last accepted text. A sex picker panel is placed at
 * the bottom of the screen on its first measured pre-draw, and the choice is held in usex as "1"
 * or "2". The confirm button sends the token, nickname, sex and remark through an EditNickRequest.
 * On success the same values are saved locally through lp.saveMess; on failure a toast is shown.
 * When the media type is "99", the sex row is restyled and the nickname field stops taking focus
 * or clicks.
 */
package com.alritro.invitepartner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.img.zc.Utils_4_Image;
import com.alritro.invitepartner.request.EditNickRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;
import com.alritro.invitepartner.utils.CustomerScrollView;
import com.alritro.invitepartner.utils.OtherBoot;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 *  修改个人信息
 *
 */
public class EditPersonalMesActivity extends DefaultActivity implements TaskCallBack, View.OnClickListener {

    private CustomerScrollView pullDownView;
    private RelativeLayout checksex;
    private RelativeLayout sexl;
    private RelativeLayout nicknamel;

    private TextView sext;
    private EditText mesgr;
    private EditText nicknamet;

    private ImageView title_bar_left;
    private Button man, woman, confirmbutton;
    private TextView editm;

    /**
     * Holds the last accepted signature. It is written back into mesgr whenever a change makes the
     * text wider than maxW.
     */
    private String lastText;//修改个性签名 上一次修改的签名记录

    /**
     * Width budget in pixels for the signature, equal to three times the space left beside the
     * avatar. For example, with screenW 1080, 30dp converting to 90px and an avatar of 180px, the
     * budget is (1080 - 90 - 180) * 3 = 2430.
     */
    private int maxW;

    /**
     * "2" is shown as woman and any other value as man. man and woman set it to "1" and "2", and
     * startNet sends it as "sex".
     */
    private String usex;

    private EditNickRequest reR;

    /**
     * Status bar height in pixels. It stays 0 if the reflection in initMargin fails.
     */
    private int barH;
    private int screenH;

    /**
     * Becomes true once checksex has been positioned, so the pre-draw listener stops changing its
     * layout.
     */
    private boolean placed;

    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.editgrmes);
        pullDownView = (CustomerScrollView) findViewById(R.id.pullDownView);
        if (Utils_4_Image.hasGingerbread()) 
			pullDownView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
        title_bar_left.setOnClickListener(this);
        sexl = (RelativeLayout) findViewById(R.id.sexl);
        sexl.setOnClickListener(this);
        checksex = (RelativeLayout) findViewById(R.id.checksex);
        nicknamel = (RelativeLayout) findViewById(R.id.nicknamel);
        man = (Button) findViewById(R.id.man);
        woman = (Button) findViewById(R.id.woman);
        confirmbutton = (Button) findViewById(R.id.confirmbutton);
        mesgr = (EditText) findViewById(R.id.mesgr);
        nicknamet = (EditText) findViewById(R.id.nicknamet);
        sext = (TextView) findViewById(R.id.sext);
        editm = (TextView) findViewById(R.id.editm);
        confirmbutton.setOnClickListener(this);
        man.setOnClickListener(this);
        woman.setOnClickListener(this);
        // The watcher is registered before the stored remark is loaded. The setText below
        // therefore already goes through the width check, which works because maxW is computed
        // first.
        addTextChange();
        
        int l = getResources().getDimensionPixelSize(R.dimen.avator_big_size);
		maxW = (screenW - OtherBoot.dip2px(this, 30.0F) - l) * 3;

        // initLogin runs before lp is read below.
        initLogin();
        String u_n = lp.getNickName();
        usex = lp.getSex();

        String mMark = lp.getRemardk();
        mesgr.setText(mMark);
        lastText = mMark;
        nicknamet.setText(u_n);
        if ("2".equals(usex)) {
            sext.setText(getString(R.string.woman));
        } else {
            sext.setText(getString(R.string.man));
        }
        
        // For media type "99", the nickname row becomes transparent and its field is not clickable
        // or focusable. This leaves the nickname read-only, while sexl is still clickable.
        if ("99".equals(lp.getMediaType())) {
        	sexl.setBackgroundResource(R.drawable.select5);
        	RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	ly.setMargins(0, 0, 0, 0);
        	editm.setLayoutParams(ly);
        	nicknamel.setBackgroundColor(Color.parseColor("#00000000"));
        	nicknamet.setClickable(false);
    		nicknamet.setFocusable(false);
        }
        
        initMargin();
    }
    
    /**
     * Reads the screen height and the status bar height, then waits for the first pre-draw in
     * which checksex has a nonzero measured height. Its top margin is set to screenH - height -
     * barH, which places it at the bottom of the visible area. For example, 1920 - 600 - 75 gives
     * a margin of 1245. Until it is placed, onPreDraw returns false, which cancels that drawing
     * pass.
     */
    private void initMargin() {
    	DisplayMetrics dm = getResources().getDisplayMetrics();
        screenH = dm.heightPixels;
        // status bar height, read via reflection
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field value is a resource id, which getDimensionPixelSize turns into pixels.
            int x = Integer.parseInt(field.get(obj).toString());
            barH = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ViewTreeObserver vto = checksex.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (placed) {
                    return placed;
                }
                int height = checksex.getMeasuredHeight();
                if (height != 0) {
                    placed = true;
                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll.setMargins(0, screenH - height - barH, 0, 0);
                    checksex.setLayoutParams(ll);
                }
                return placed;
            }
        });
    }
    
    private void addTextChange() {
    	mesgr.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s,
                    int start, int before, int count) {
				// The trimmed text's measured width is compared with maxW. Over the limit, the
				// last accepted text is restored and a toast is shown. The setText call re-enters
				// this watcher, and because the restored text fits, lastText is simply set to the
				// same value again.
				int tLeng = (int) DisplayUnit.getTextViewLength(mesgr, 
						mesgr.getEditableText().toString().trim());
				if (tLeng > maxW) { //最大限制长度
					mesgr.setText(lastText);
                    CustomToastUtils.makeText(EditPersonalMesActivity.this, R.drawable.failtoast, 
                    		R.string.personal_speak_alert, 200).show();
				} else {
					lastText = mesgr.getEditableText().toString().trim();
				}
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                    int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// ENTER key events are returned as unhandled without being passed on, so no view receives
    	// them and Enter adds no line break to the fields.
    	if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            return false;
        }else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onTaskAbort(int taskCode, int errCode, Object data) {
        if(isFinishing())
        	return;
        // A null data means the request itself failed. Any other failure shows a fixed "edit
        // failed" message rather than a message from the server.
        if (data == null) {
            CustomToastUtils.makeText(this, R.drawable.failtoast,
                    R.string.requesterr, 200).show();
        } else {
            Toast t = CustomToastUtils.makeText(this,
                    R.drawable.failtoast, R.string.mess_per_edit_fail, 200);
            if (t != null)
                t.show();
        }
    }

    @Override
    public void onTaskDone(int taskCode, Object result) {
      	// The nickname and remark are read from the fields when the response arrives, together
      	// with the current usex. The avatar values and user id are copied back from lp unchanged.
      	// The activity stays open after saving.
      	CustomToastUtils.makeText(this,
                R.drawable.successtoast, getString(R.string.edit_success), 200).show();
      	lp.saveMess(nicknamet.getEditableText().toString().trim(),
      			lp.getAvatar(), lp.getAvatar(), lp.getAvatarBig(), usex, lp.getUserId(),
      			mesgr.getEditableText().toString().trim());
    }
    
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.title_bar_left) {
            bpress();
        } else if (v.getId() == R.id.sexl) {
            // The keyboard is hidden so it does not cover the sex panel placed at the bottom.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mesgr.getWindowToken(), 0);
            if (checksex.getVisibility() != View.VISIBLE)
                checksex.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.man) {
            checksex.setVisibility(View.GONE);
            usex = "1";
            sext.setText(getString(R.string.man));
        } else if (v.getId() == R.id.woman) {
            checksex.setVisibility(View.GONE);
            usex = "2";
            sext.setText(getString(R.string.woman));
        } else if (v.getId() == R.id.confirmbutton) {
            startNet();
        }
    }

    /**
     * The nickname and remark are sent trimmed and without further checks, so an empty nickname is
     * sent as it is. The request gets the application context.
     */
    private void startNet() {
    	Map<String, String> param = new HashMap<String, String>();
		param.put("token", lp.getToken());
		param.put("nickname", nicknamet.getEditableText().toString().trim());
		param.put("sex", usex);
		param.put("remark", mesgr.getEditableText().toString().trim());
		
    	reR = new EditNickRequest(this.getApplicationContext(), true, param);
        reR.setCallBack(this);
        reR.exe();
    }

    /**
     * If the sex panel is open, back only closes it. Otherwise it calls backPress and then the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        if (checksex.getVisibility() == View.VISIBLE) {
            checksex.setVisibility(View.GONE);
            return;
        } else {
            backPress();
            super.onBackPressed();
        }
    }

    /**
     * The title bar button sets RESULT_CANCELED and calls backPress, but does not call
     * super.onBackPressed the way the system back path does.
     */
    private void bpress() {
        setResult(RESULT_CANCELED);
        backPress();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
    	pullDownView = null;
    	if (reR != null) {
            // The pending request's loading dialog flag is turned off and the reference is dropped
            // before the activity is destroyed.
            reR.setLoadDialog(false);
            reR = null;
        }
    	super.onDestroy();
    }
}
