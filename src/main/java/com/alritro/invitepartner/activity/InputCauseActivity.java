/*
 * Collects a typed reason for a sticky item, whose id arrives in the starting Intent, and sends it
 * to the server with SticktyOverRequest. The right title button sends the request, and the left
 * button or back closes the screen with RESULT_CANCELED. A successful request shows a toast,
 * returns RESULT_OK and closes the screen.
 */
package com.alritro.invitepartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.SticktyOverRequest;
import com.alritro.invitepartner.utils.CustomToastUtils;

import java.util.HashMap;
import java.util.Map;

public class InputCauseActivity extends DefaultActivity implements TaskCallBack,View.OnClickListener{

    private String sticky_id;
    private EditText jietiecause;
    private ImageView title_bar_left,title_bar_right;
    private SticktyOverRequest reR;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stickyovercause);

        Intent intent=getIntent();
        // The starting Intent must carry extras with "sticky_id". The id is kept for every request
        // sent from this screen.
        sticky_id=intent.getExtras().getString("sticky_id");
        title_bar_left=(ImageView)findViewById(R.id.title_bar_left);
        title_bar_right=(ImageView)findViewById(R.id.title_bar_right);
        title_bar_left.setOnClickListener(this);
        title_bar_right.setOnClickListener(this);
        jietiecause=(EditText)findViewById(R.id.jietiecause);

        initLogin();
    }


    @Override
    public void onTaskAbort(int taskCode, int errCode, Object data) {
        if (isFinishing()) {
            return;
        }
        if (data==null) {
            CustomToastUtils.makeText(this, R.drawable.failtoast,
                    R.string.requesterr,200).show();
        }else{
            // The server's message comes from the last request sent from onClick. While a newer
            // request is still pending it has no result yet, and the plain error is shown.
            CommonResult result = (CommonResult)reR.getResult();
            Toast tt=CustomToastUtils.makeText(this, R.drawable.failtoast,
                    result==null?getString(R.string.requesterr):result.msg,200);
            if (tt!=null) {
                tt.show();
            }
        }
    }

    @Override
    public void onTaskDone(int taskCode, Object result) {
        // Any finished task counts as success, because the task code is not checked.
        CustomToastUtils.makeText(this, R.drawable.successtoast,
                R.string.sticky_failed_yet,200).show();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
    }

    @Override
    public void onBackPressed() {
        // The result is set before backPress and the default handling close the screen.
        setResult(RESULT_CANCELED);
        backPress();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.title_bar_right) {
            String body=jietiecause.getEditableText().toString();
            // Empty text sends nothing, and there is no message to say so.
            if (!TextUtils.isEmpty(body)) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("token", lp.getToken());
                // Besides the typed text, the request carries the token, the login's media type
                // under "tyoe", the id, and fixed values "1" for "over" and "2" for "reasoncode".
                param.put("tyoe", lp.getMediaType());
                param.put("id", sticky_id);
                param.put("over", "1");
                param.put("reasoncode", "2");
                param.put("reasontxt", body);
                // Each tap builds a new request, replacing reR, so onTaskAbort reads the most
                // recent one.
                reR = new SticktyOverRequest(this, true, param);
                reR.setCallBack(this);
                reR.exe();
            }
        }else if (v.getId()==R.id.title_bar_left) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
        }
    }
}
