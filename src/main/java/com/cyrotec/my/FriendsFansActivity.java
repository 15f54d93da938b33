/*
 * Shows the fans of the user whose id arrives in the "id" extra. Each onResume, when the network
 * is up, sends a GET built from that id and the token, and the handler parses the reply into
 * fansBean. A non-empty list builds or refreshes FansAdapter, which reads its rows from fansBean
 * by position. A null parse or an empty list removes the adapter and shows a no-data image.
 * Tapping a row opens UserActivity for that fan. onResume and onPause report page starts and ends
 * to MobclickAgent.
 */
package com.cyrotec.my;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.User;
import com.cyrotec.bean.UserFansBean;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.xutils.http.RequestParams;

/**
 *用户作者的粉丝页面
 */
public class FriendsFansActivity extends BaseActivity implements View.OnClickListener {

    private String pageName = "FriendsFansActivity";
    private String currentUserId;
    private String targetUserId;

    /**
     * Comes back as message.what and selects the reply branch in handler.
     */
    private final int requestFans = 3;//加载粉丝
    private UserFansBean fansBean;

    private ListView listView;
    private GeneralReturn generalReturn;//导航条

    private Gson gson;
    private NoNetView noNetView;
    private Status status;
    private FansAdapter adapter;


    /**
     * Created on the main thread, so replies are handled there and can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String jsonData = (String) message.obj;
            switch (message.what) {
                // Shows the no-network image whatever is already listed.
                case AppConstants.CODE_EMPTY:
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    break;
//刷新粉丝列表数据
                case requestFans:
                    try {
                        fansBean = gson.fromJson(jsonData, UserFansBean.class);
                        // Each link of the chain is checked, so a reply without fans or with zero
                        // items falls to the no-data branch.
                        if (fansBean != null && fansBean.getFans() != null && fansBean.getFans().getItems() != null && fansBean.getFans().getItems().size() != 0) {
                            noNetView.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new FansAdapter();
                                listView.setAdapter(adapter);
                            }
                        } else {
                            noNetView.setVisibility(View.VISIBLE);
                            noNetView.getImage_no_data().setImageResource(R.drawable.no_data_guanzhu);
                            // The rows of an earlier list go with their adapter.
                            adapter = null;
                            listView.setAdapter(null);
                            // The return skips the super call below; Handler's own handleMessage
                            // does nothing, so nothing is lost.
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    //自定义布局
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_fans);
        currentUserId = SharedPrefs.getUserId(this);
        generalReturn = (GeneralReturn)findViewById(R.id.rg_title);
        listView = (ListView)findViewById(R.id.lv_user_focuson);
        noNetView = (NoNetView) findViewById(R.id.ll_error);
        noNetView.getImage_no_data().setOnClickListener(this);
        generalReturn.getBack().setOnClickListener(this);
        generalReturn.getTv_title().setText("粉丝");
        // Runs right after the views are found, since it needs listView for the item click
        // listener.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Read once; loadFans concatenates it into the path, so a missing extra becomes the text
        // "null" in the URL.
        targetUserId = getIntent().getStringExtra("id");
        gson = new Gson();
        //跳转到用户行为的页面，查看此人的行为
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FriendsFansActivity.this,UserActivity.class);
                // Rows can only be tapped while the adapter is set, which needs a non-empty
                // fansBean, and the position indexes the same list the adapter shows.
                intent.putExtra("id",fansBean.getFans().getItems().get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * umeng统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPageEnd and onPause calls in onPause, using the same page name.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        // Offline, nothing is sent and the screen keeps what it last showed.
        if (CommonUtils.isNetworkAvailable(this)) {
            loadFans(requestFans);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }


    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */

    private void loadFans(int responseType) {
        //获取token
        RequestParams requestParams = new RequestParams(ApiUrls.usersUrl + targetUserId + ApiUrls.friendsPath +ApiUrls.accessTokenQuery + SharedPrefs.getToken(this));
        // The reply reaches handler with message.what set to responseType.
        RequestHelper.getRequest(handler, requestParams, responseType, 1);
    }
    /**
     * Caches the row views as the row's tag, so recycled rows skip the lookups.
     */
    private class ViewHolder {
        CircleImageView avatarView;
        TextView nicknameView;
        ImageView friendsIcon;
    }

    /**
     * adapter
     */
    public class FansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Assumes fansBean holds a non-null list, since the adapter is set only while the last
            // reply was non-empty.
            return fansBean.getFans().getItems().size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (null == convertView) {

                holder = new ViewHolder();

                // Rows are inflated with the application context.
                convertView = View.inflate(FriendsFansActivity.this.getApplicationContext(), R.layout.item_user_focuson, null);

                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_user_focuson);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_user_focuson);
                holder.friendsIcon  = (ImageView) convertView.findViewById(R.id.iv_friends);


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar is loaded through ImageLoader with options built from default_photo.
            ImageLoader.getInstance().displayImage(fansBean.getFans().getItems().get(position).getIcon(), holder.avatarView, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            holder.nicknameView.setText(fansBean.getFans().getItems().get(position).getNickname());
            // The friends icon is hidden on every row of this page.
            holder.friendsIcon.setVisibility(View.GONE);
            return convertView;
        }

    }
}
