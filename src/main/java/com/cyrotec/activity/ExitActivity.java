/*
 * Settings screen with a four-entry menu, a public-visibility switch, a cache size row and a
 * logout button. The menu's labels and icons come from the parallel src and image arrays, and item
 * clicks open pages by position, with network checks for the web and share entries. Switch toggles
 * and logout send their requests through handler, which does not act on the replies. Logout clears
 * the stored session on the device whether or not there is a network, then restarts MainActivity.
 */
package com.cyrotec.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.cyrotec.R;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.service.ListenNetStateService;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CacheUtils;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.FileUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.SwitchView;

import org.xutils.http.RequestParams;

public class ExitActivity extends BaseActivity implements View.OnClickListener{
    private final int DATA = 1;
    private Context context;
    private ListView lv_exit;
    private final int OPEN = 2,OFF = 3;
    /**
     * Menu labels. Their order fixes the positions handled in the item click switch, and they must
     * match the image entries one for one.
     */
    private String[] src = {"关于","意见反馈","服务条款","推荐给好友"};
    private int[] image = {R.drawable.setting_2,R.drawable.setting_3,R.drawable.setting_4, R.drawable.setting_5};
    private SwitchView view_switch;
    /**
     * Initial switch state taken from the launching intent; it is false when the extra is missing.
     */
    private boolean is_public;
    private Button bu_exit;
    private RelativeLayout rl_cache;
    private TextView tv_cache;
    private GeneralReturn rg_title;

    @Override
    public void initLayout(){
        setContentView(R.layout.activity_exit);
        lv_exit = (ListView) findViewById(R.id.lv_exit);
        bu_exit = (Button)findViewById(R.id.bu_exit);
        rg_title = (GeneralReturn)findViewById(R.id.rg_title);
        view_switch = (SwitchView)findViewById(R.id.view_switch);
        rl_cache = (RelativeLayout) findViewById(R.id.rl_cache);
        tv_cache = (TextView)findViewById(R.id.tv_cache);
        context = this;
        is_public = getIntent().getBooleanExtra("is_public",false);
        initData();
    }

    //读取缓存
    private void read() {
        // Converts bytes to megabytes by dividing by 1000 twice and keeps two decimals, so
        // 2,500,000 bytes shows as 2.50MB.
        String totalCacheSize = String.format("%.2f", CacheUtils.getTotalCacheSize(this,new FileUtils().getCachePath()) * 1.0 / 1000 / 1000);
        tv_cache.setText(totalCacheSize+"MB");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            int type = msg.what;
        }
    };

    public void initData(){
        //设置返回按钮
        rg_title.getBack().setOnClickListener(this);
        rg_title.getTv_title().setText("设置");
        lv_exit.setAdapter(new ExitAdapter());
        bu_exit.setOnClickListener(this);
        rl_cache.setOnClickListener(this);
        read();
        // The initial state is set before the listener is attached.
        view_switch.setState(is_public);
        view_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // Sends is_public true to the user's exhibition endpoint, then turns the switch on
                // without waiting for the server's answer.
                RequestParams params = new RequestParams(ApiUrls.usersUrl+SharedPrefs.getUserId(ExitActivity.this)+ApiUrls.exhibitionPath);
                params.addBodyParameter("is_public", "true");
                params.addBodyParameter(ApiUrls.accessTokenParam,SharedPrefs.getToken(ExitActivity.this));
                postHttp(OPEN, params);
                view_switch.setState(true);
            }

            @Override
            public void toggleToOff() {
                RequestParams params = new RequestParams(ApiUrls.usersUrl+SharedPrefs.getUserId(ExitActivity.this)+ApiUrls.exhibitionPath);
                params.addBodyParameter("is_public", "false");
                params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(ExitActivity.this));
                postHttp(OPEN, params);
                // As with turning on, the switch state changes right after posting, whatever the
                // reply.
                view_switch.setState(false);
            }
        });
        lv_exit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Positions follow src: 0 is about, 1 feedback, 2 terms and 3 share. Each branch
                // either builds an intent or returns after a no-network toast, so startActivity
                // never receives null for these four rows.
                switch (position){
                    case 0:
                        if (CommonUtils.isNetworkAvailable(ExitActivity.this)){
                            intent = new Intent(ExitActivity.this, WebViewActivity.class);
                            intent.putExtra("url", ApiUrls.aboutUsUrl);
                            intent.putExtra("title", "关于");
                        }else {
                            CommonUtils.showToast(ExitActivity.this, "当前没有网络");
                            return;
                        }

                        break;
                    case 1:
                        // Feedback opens without a network check.
                        intent = new Intent(ExitActivity.this, SuggestsActivity.class);
                        break;
                    case 2:
                        if (CommonUtils.isNetworkAvailable(ExitActivity.this)){
                            intent = new Intent(ExitActivity.this, WebViewActivity.class);
                            intent.putExtra("url", ApiUrls.rulesUrl);
                            intent.putExtra("title", "服务条款");
                        }else {
                            CommonUtils.showToast(ExitActivity.this, "当前没有网络");
                            return;
                        }
                        break;
                    case 3:
                        if (CommonUtils.isNetworkAvailable(ExitActivity.this)){
                            intent = new Intent(context, ShareActivity.class);
                            Bundle bundle = new Bundle();
                            // Logged-out users share the bare shop link; for logged-in users the
                            // user query path and id are appended.
                            if (SharedPrefs.getUserId(context).equals("")){
                                bundle.putString("html", "http://m.shop.example");
                            }else {
                                bundle.putString("html", "http://m.shop.example"+ApiUrls.userQueryPath+SharedPrefs.getUserId(context));
                            }
                            // The share text names the stored nickname only when both the user id
                            // and the nickname are present; otherwise it falls back to the generic
                            // text.
                            if (StringUtils.isEmpty(SharedPrefs.getUserId(context))){
                                bundle.putString("content", "来自趣玩的分享");
                            }else {
                                if (StringUtils.isEmpty(SharedPrefs.getNickname(context))){
                                    bundle.putString("content", "来自趣玩的分享");
                                }else {
                                    bundle.putString("content", "来自"+SharedPrefs.getNickname(context)+"的分享");
                                }
                            }
                            bundle.putString("title", "趣玩电影动漫周边剁手神器");
                            bundle.putInt("flag",1);
                            intent.putExtras(bundle);
                        }else {
                            CommonUtils.showToast(ExitActivity.this, "当前没有网络");
                            return;
                        }
                        break;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_cache:
                showCache();
                break;
            //点击退出
            case R.id.bu_exit:
                // Offline, the token is kept under temporaryToken and ListenNetStateService is
                // started. Online, a logout GET carries the token in its query. Both branches read
                // the token before it is cleared below.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    SharedPrefs.putString("temporaryToken", SharedPrefs.getToken(this), context);
                    Intent serviceIntent = new Intent(context, ListenNetStateService.class);
                    startService(serviceIntent);
                } else {
                    RequestParams params = new RequestParams(ApiUrls.logoutUrl+ApiUrls.accessTokenQuery+SharedPrefs.getToken(this));
                    RequestHelper.getRequest(handler, params, DATA, 2);
                }
                // This must run before the user id is cleared, because it deletes the labels for
                // the id read here. The following lines then wipe the id, token, hobbies and
                // userInfo.
                CyroTecDao.deleteLabelsByUser(CyroTecDao.getDatabaseHelper(context), SharedPrefs.getUserId(context));
                SharedPrefs.setUserId("",context);
                SharedPrefs.setToken("", context);
                SharedPrefs.putString("hobbies", "", context);
                SharedPrefs.putString("userInfo", "", context);
                // After the wipe, the push alias is reset and the Alibaba session is signed out.
                CommonUtils.setJpushAlias(context);
                logout();
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP finishes activities stacked above an existing MainActivity, so the
                // user lands on the home screen after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 退出阿里账号登录
     */
    public void logout() {
        // Both callbacks are empty, so the success or failure of the Alibaba logout does not
        // change the flow that calls it.
        AlibabaSDK.getService(LoginService.class).logout(this, new LogoutCallback() {
            @Override
            public void onSuccess() {

            }
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * 弹出清除缓存dialog
     */
    private void showCache(){
        final Dialog dialog = new Dialog(this,R.style.dialog);
        dialog.setContentView(R.layout.dialog_cache);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the cache directory, then sets the label to 0MB directly instead of
                // measuring again.
                CacheUtils.clearAll(ExitActivity.this,new FileUtils().getCachePath());
                dialog.dismiss();
                tv_cache.setText("0MB");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // The dialog appears at the bottom of the screen with the mystyle window animation.
        window.setGravity(Gravity.BOTTOM);   //设置对话框位置
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框参数
        window.setAttributes(p);
        //设置对话框动画
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
    }

    /**
     * 开启关闭接口
     */
    private void postHttp(int type,RequestParams params){
        // Both switch callbacks post through this method, with type passed as the message code.
        RequestHelper.postRequest(handler, params,type, 2);
    }

    public class ExitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return src.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view==null){
                holder = new ViewHolder();
                view  = View.inflate(getApplicationContext(),R.layout.item_exit,null);
                holder.iv_folder = (ImageView)view.findViewById(R.id.iv_folder);
                holder.iv_v = (ImageView)view.findViewById(R.id.iv_v);
                holder.tv_name = (TextView)view.findViewById(R.id.tv_name);
                view.setTag(holder);
            }else {
                holder  = (ViewHolder) view.getTag();
            }
            // Each row hides iv_v and takes its icon and label from the two arrays at the same
            // position, so the list shows exactly src.length rows.
            holder.iv_v.setVisibility(View.GONE);
            holder.iv_folder.setImageResource(image[position]);
            holder.tv_name.setText(src[position]);
            return view;
        }
    }

    class ViewHolder{
        ImageView iv_folder;
        ImageView iv_v;
        TextView tv_name;
    }
}
