/*
 * Runs a chat screen with a single partner looked up by the fixed name 魔淘. On setup it posts a
 * "read all" request, then loads the partner's profile. The handler parses that profile and starts
 * a polling loop: each message-list reply refreshes the list and schedules the next poll 15
 * seconds later, and a failed poll schedules one too. Text from the input box and photos from the
 * picker are posted to the same chat URL, and an OK reply appends the returned item to the shown
 * list. Sending, photo upload and polling all need imBean, so none of them act before the profile
 * reply has been parsed; onDestroy removes any pending poll.
 */
package com.cyrotec.my;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.activity.CyroTecApplication;
import com.cyrotec.activity.XuanZeTuPianActivity;
import com.cyrotec.bean.IMBean;
import com.cyrotec.bean.CyroTecImBean;
import com.cyrotec.bean.SendTxtBean;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.xiangceutil.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.http.RequestParams;

public class UserIM extends BaseActivity implements View.OnClickListener {

    private String tag = "UserIM";
    /**
     * Milliseconds before retrying a poll tick when there is no network, much shorter than the
     * 15000 ms between normal polls.
     */
    private int retryDelay = 1000;

    private final int TYPE_NONE = 0;
    /**
     * These values go to RequestHelper as message types and come back as msg.what in the handler's
     * switch.
     */
    private final int TYPE_LOAD_PROFILE = 1;
    private final int TYPE_LOAD_MESSAGES = 2;
    private final int TYPE_SEND = 3;

    private Gson gson;

    private EditText messageInput;
    private ListView listView;
    private ChatMessageAdapter messageAdapter;
    private ImageView sendButton;
    private ImageView cameraButton;
    private GeneralReturn titleBar;

    /**
     * Chat partner parsed from the profile reply; it stays null until then.
     */
    private CyroTecImBean imBean;
    /**
     * Latest message list from a poll; TYPE_SEND appends to its items.
     */
    private IMBean imListBean;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    public void initLayout() {
        // ADJUST_RESIZE shrinks the layout so the input stays above the keyboard; STATE_HIDDEN
        // keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.main);
        initViews();
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        sendButton = (ImageView) findViewById(R.id.iv_send);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        titleBar = (GeneralReturn) findViewById(R.id.rg_title);
        titleBar.getBack().setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        titleBar.getBack().setOnClickListener(this);
        titleBar.getTv_title().setText("魔淘");
        messageInput = (EditText) findViewById(R.id.et_sendmessage);

        // 调用readall接口
        RequestParams params = new RequestParams(ApiUrls.messagesToUrl + SharedPrefs.getUserId(this) + "/readall");
        params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
        // No case in the handler matches 5, so this reply falls to default and is ignored.
        postRequest(params, 5);

        String name = null;
        try {
            // The name is percent-encoded so its non-ASCII characters are valid in the request
            // path.
            name = URLEncoder.encode("魔淘", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 查询聊天对象
        loadMessages(
                TYPE_LOAD_PROFILE,
                ApiUrls.usersUrl + SharedPrefs.getUserId(this) + ApiUrls.messagesFromPath + name + ApiUrls.accessTokenQuery
                        + SharedPrefs.getToken(this));
    }

    /**
     * A GET request whose reply reaches the handler with msg.what set to messageType.
     */
    private void loadMessages(int messageType, String url) {
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(handler, params, messageType, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 10 from the picker started with request code 1 is handled, once the
        // partner has loaded. The chosen file path comes in the "imagePath" extra.
        if (requestCode == 1 && resultCode == 10 && imBean != null && imBean.getFrom() != null) {// 选择照片上传
            String picturePath = data.getStringExtra("imagePath");
            RequestParams params = new RequestParams(ApiUrls.chatUrl + SharedPrefs.getUserId(this) + "/to/" + imBean.getFrom().getId());
            // Multipart is required to send the photo as a file stream alongside the token field.
            params.setMultipart(true);
            params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
            try {
                // The picked image is decoded, compressed to under 512K and sent as a JPEG part
                // named photo.
                params.addBodyParameter("photo",
                        CommonUtils.compressBitmapUnder512K(ImageLoader2.decodeLargeImage(picturePath)).getInputStream(),
                        "image/jpeg", "test.jpg");
                postRequest(params, TYPE_SEND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_camera:
                if (CommonUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, XuanZeTuPianActivity.class);
                    // Request code 1 matches the check in onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    CommonUtils.showNetworkErrorToast(this);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_send:
                if (CommonUtils.isNetworkAvailable(this)) {
                    String content = messageInput.getText().toString().trim();
                    // Input is cleared only when something is sent. Whitespace-only text, or any
                    // text before the partner has loaded, is neither sent nor cleared.
                    if (!StringUtils.isEmpty(content) && imBean != null && imBean.getFrom() != null) {
                        messageInput.setText("");
                        sendText(content);
                    }
                } else {
                    CommonUtils.showNetworkErrorToast(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送文本信息
     *
     * @param content
     */
    private void sendText(String content) {
        // Same endpoint as the photo upload; the text goes in the txt body field.
        RequestParams params = new RequestParams(ApiUrls.chatUrl + SharedPrefs.getUserId(this) + "/to/" + imBean.getFrom().getId());

        params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
        params.addBodyParameter("txt", content);
        postRequest(params, TYPE_SEND);
    }

    private void postRequest(RequestParams params, int messageType) {
        RequestHelper.postRequest(handler, params, messageType, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a queued poll so none runs after the screen is gone; a reply already in flight
        // is stopped by the isDestroyed checks in the handler.
        handler.removeCallbacks(pollRunnable);
        CyroTecApplication.getInstance().removeActivity(this);
        System.gc();

    }


    // 定时http返回数据
    Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {

            try {

                if (CommonUtils.isNetworkAvailable(UserIM.this)) {
                    // imBean is read without a check; the runnable is first posted only after the
                    // profile parsed, and the catch below covers any exception.
                    loadMessages(TYPE_LOAD_MESSAGES, ApiUrls.chatUrl + SharedPrefs.getUserId(UserIM.this) + "/to/"
                            + imBean.getFrom().getId() + ApiUrls.accessTokenQuery + SharedPrefs.getToken(UserIM.this));
                } else {
                    // Offline, the tick is tried again later so the polling goes on.
                    handler.postDelayed(this, retryDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // msg.obj holds the reply body as a string for every case.
            String result = (String) msg.obj;

            switch (msg.what) {
                // 解析聊天对象并开始轮询
                case TYPE_LOAD_PROFILE:
                    try {

                        gson = new Gson();
                        imBean = gson.fromJson(result, CyroTecImBean.class);
                        // This call throws when the reply has no partner, which jumps to the
                        // catch, so polling never starts without one.
                        imBean.getFrom().getId();
                        // post runs the first poll as soon as possible; later ticks are scheduled
                        // by the reply cases below.
                        handler.post(pollRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // 获取列表
                case TYPE_LOAD_MESSAGES:

                    try {

                        gson = new Gson();
                        imListBean = gson.fromJson(result, IMBean.class);
                        // The adapter is built on the first poll reply and reused afterwards with
                        // the new items.
                        if (messageAdapter != null) {
                            messageAdapter.setMessages(imListBean.getItems());
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            messageAdapter = new ChatMessageAdapter(UserIM.this, imListBean.getItems());
                            listView.setAdapter(messageAdapter);
                        }
                        // The next poll is due 15000 ms after this reply arrives, so poll requests
                        // never overlap; a screen already closed polls no more.
                        if (!isDestroyed()) {
                            handler.postDelayed(pollRunnable, 15000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // A poll request that failed (what 0) is tried again later, so the polling goes on.
                case AppConstants.CODE_EMPTY:
                    if (imBean != null && imBean.getFrom() != null && !isDestroyed()) {
                        handler.postDelayed(pollRunnable, 15000);
                    }
                    break;

                // 发送消息返回结果
                case TYPE_SEND:
                    try {
                        gson = new Gson();
                        SendTxtBean sendTxtBean = gson.fromJson(result, SendTxtBean.class);
                        // Only an OK status appends the item returned by the server to the list.
                        if (sendTxtBean.getStatus() == AppConstants.HTTP_OK) {
                            imListBean.getItems().add(sendTxtBean.getItem());
                            messageAdapter.setMessages(imListBean.getItems());
                            messageAdapter.notifyDataSetChanged();
                            // The last index is getCount() - 1, so the list scrolls to the newest
                            // message.
                            listView.setSelection(messageAdapter.getCount() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String getTimeString() {
        // hh is the 12-hour clock with no AM/PM marker, so 15:04:05 formats as 03:04:05.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return dateFormat.format(new Date());
    }
}
