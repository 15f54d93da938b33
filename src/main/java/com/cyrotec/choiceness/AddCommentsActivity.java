/*
 * Composes a comment or reply on a commodity and posts it, handing result code 2 back to the
 * opener once the server reports success. The opening intent supplies the URL base, the commodity
 * id and, for replies, the parent id, main id and name, which initLayout reads before any click
 * can use them. The topic and @ labels open pickers whose results onActivityResult appends to the
 * text. The send label builds the request that sendComment passes to RequestHelper, and the reply
 * returns to the handler as a message with what 2.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 发评论界面
 */
public class AddCommentsActivity extends BaseActivity implements View.OnClickListener {

    private GeneralReturn titleBar;
    private EditText commentInput;
    private TextView topicView;
    private TextView atView;
    private Context activityContext;
    private String baseUrl;
    private String commoditiesId;
    private String parentId;
    private String mainId;
    private String replyName;
    private final int resultTopic = 1;
    private final int resultComment = 2;
    /**
     * Branches on msg.what: 1 shows a failure toast, 2 parses the JSON reply held in msg.obj, and
     * any other value is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            switch (msg.what) {
            case 1:
                CommonUtils.showToast(AddCommentsActivity.this, "获取数据失败");
                break;
            case 2:
                try {
                    JSONObject reply = new JSONObject(result);
                    int code = reply.getInt("status");
                    // Success passes resultComment (2) to the opener, so it can tell that a
                    // comment was posted.
                    if(code==AppConstants.HTTP_OK){
                        setResult(resultComment);
                        finish();
                    }else if(code == 403){
                        CommonUtils.showToast(activityContext, "要先登录哟亲~");
                        SharedPrefs.setUserId("", activityContext);
                        SharedPrefs.setToken("", activityContext);
                        Intent signIntent = new Intent(activityContext, SigninActivity.class);
                        startActivityForResult(signIntent , 1);
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    };

    @Override
    public void initLayout() {
        activityContext = this;
        setContentView(R.layout.activity_add_comments);
        titleBar = (GeneralReturn) findViewById(R.id.rg_title);
        commentInput = (EditText) findViewById(R.id.et_comments);
        topicView = (TextView) findViewById(R.id.tv_topic);
        atView = (TextView) findViewById(R.id.tv_at);
        titleBar.getTv_right_title().setText("发送");
        titleBar.getTv_title().setText("新评论");
        titleBar.getTv_right_title().setVisibility(View.VISIBLE);
        Intent data = getIntent();
        commoditiesId = data.getStringExtra("commoditiesId");
        baseUrl = data.getStringExtra("url");
        parentId = data.getStringExtra("parentId");
        mainId = data.getStringExtra("mainId");
        replyName = data.getStringExtra("name");
        // The hint names the user being replied to; for example, name Ann shows [回复：Ann].
        if (!StringUtils.isEmpty(replyName))
            commentInput.setHint("[回复：" + replyName + "]");
        titleBar.getBack().setOnClickListener(this);
        titleBar.getTv_right_title().setOnClickListener(this);
        topicView.setOnClickListener(this);
        atView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        case R.id.tv_right_title:
            // Empty text closes the screen without sending; otherwise the request is built only
            // when CommonUtils.requireLogin returns true.
            if (!StringUtils.isEmpty(commentInput.getText().toString())) {
                if (CommonUtils.requireLogin(this)) {
                    // The URL is baseUrl, then commoditiesId, then the comments segment, joined
                    // with no separator added, so any separator must come from baseUrl or the id.
                    RequestParams params = new RequestParams(baseUrl + commoditiesId + ApiUrls.commentsSegment);
                    params.addBodyParameter("comment", commentInput.getText().toString());
                    // Reply fields go only as a pair: if either parentId or mainId is empty,
                    // neither is sent and the post carries no reply target.
                    if (!StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(mainId)) {
                        params.addBodyParameter("parent", parentId);
                        params.addBodyParameter("main", mainId);
                    }
                    params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
                    // The 2 becomes msg.what of the reply, which routes it to the parsing branch
                    // of the handler.
                    sendComment(2, params);
                }
            } else {
                finish();
            }
            break;
        case R.id.tv_topic:
            Intent intent = new Intent(this, TopicActivity.class);
            startActivityForResult(intent, 2);
            break;
        case R.id.tv_at:
            Intent atIntent = new Intent(this, AtActivity.class);
            startActivityForResult(atIntent, 3);
            break;
        }

    }

    private void sendComment(int what, RequestParams params) {
        RequestHelper.postRequest(handler, params, what, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker must answer with a result code equal to its request code. TopicActivity (2)
        // returns extra topic and AtActivity (3) returns extra at, and either is appended to the
        // current text; for example, "hi" plus "@Ann " gives "hi@Ann ".
        if (requestCode == 2 && resultCode == 2) {
            String topic = data.getStringExtra("topic");
            if (!StringUtils.isEmpty(topic)) {
                commentInput.setText(commentInput.getText().toString() + topic);
            }
        }else if(requestCode == 3 && resultCode == 3){
            String at = data.getStringExtra("at");
            if(!StringUtils.isEmpty(at))
                commentInput.setText(commentInput.getText().toString()+at);
        }
    }

}
