/*
 * Shows a user's profile: name, avatar, sex icon and two tabbed pages of folders and follows. It
 * also lets a visitor follow or unfollow that user. initData reads the viewed id and the signed-in
 * userId, finds the views and shows a loading dialog. initUserFavorites then sends a GET, and the
 * response comes back to handler tagged with the request type. The first profile response builds
 * the two fragments and the pager adapter; later responses only refresh the folder list. Follow
 * and unfollow POST through postHttp and, on success, update the local follow record, focuson and
 * the button text, so the UI stays consistent with what isFollowing reads.
 */
package com.cyrotec.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.ExitActivity;
import com.cyrotec.activity.CyroTecApplication;
import com.cyrotec.bean.AttentionInfo;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StatusBarUtils;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.CustomViewPager;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * @Description 用户页面
 */
public class UserActivity extends FragmentActivity implements View.OnClickListener {


    private String TAG_NAME = UserActivity.class.getSimpleName();
    private GeneralReturn rg_title;
    private NoNetView ll_error;
    // 布局
    private ImageView iv_back, iv_user_show;
    /**
     * View references are filled by initUserData, so any code that touches them must run after
     * initData.
     */
    private ImageView iv_my_notice, iv_my_info, iv_setting, iv_sex;
    private TextView tv_fans, tv_follw, tv_folder, tv_name;
    private LinearLayout ll_focuson, ll_setting, ll_user_show, ll_my_info;
    private CircleImageView iv_my_head;
    private Dialog dialog;
    private Dialog unfollowDialog;
    private TextView tv_cancel, tv_ok, tv_focuson, tv_release;

    private ViewAdapter viewAdapter;
    private List<Fragment> viewList;
    private UserFocusonFragment userFocusonFragment;
    private UserFolderFragment userFolderFragment;
    private UserReleaseFragment userReleaseFragment;

    private CustomViewPager viewPager;
    /**
     * Set in initData; the clicks on the head, follows and fans branch on it.
     */
    private boolean isOwnProfile;
    /**
     * Mirrors the local follow record. It is read at start by isFollowing and flipped only after
     * the server confirms a follow or unfollow.
     */
    private boolean focuson = false;

    // 数据
    private String id;
    private String userId;

    // 请求类型
    private final int INIT_USER_DATA = 1;
    private final int INIT_USER_FOLDER = 2;
    private final int ADD_FOLLOW = 3;
    private final int DELETE_FOLLOW = 4;
    /**
     * Last parsed profile response. The follow insert and the settings click read its item, so
     * both depend on a profile having loaded.
     */
    private UserFolder userFolder;

    private List<AttentionInfo> items;


    /**
     * Profile data is requested again on every resume. The request depends on id having been set
     * by initData, which runs here first when the screen was created offline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG_NAME); //统计页面
        MobclickAgent.onResume(this);
        if (CommonUtils.isNetworkAvailable(this)) {
            if (id == null) initData();
            initUserFavorites(INIT_USER_DATA);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG_NAME);//统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);//状态栏颜色
        setContentView(R.layout.activity_user);
        CyroTecApplication.getInstance().addActivity(this);
        ll_error = (NoNetView) findViewById(R.id.ll_error);
        ll_my_info = (LinearLayout) findViewById(R.id.ll_my_info);
        ll_error.getImage_no_data().setOnClickListener(this);
        // With no network, initData is skipped and only the retry image is shown. Tapping it, or a
        // resume once the network is back, runs initData and the request.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ll_error.setVisibility(View.VISIBLE);
            ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
            return;
        }
        initData();
    }

    public void initData() {
        // With no "id" extra, id stays null and the equals calls below throw.
        id = getIntent().getStringExtra("id");
        userId = SharedPrefs.getUserId(this);
        if (userId.equals(id)) {

        }

        initUserData();
        // Avatar width and height both come from one scaled value, so the head stays square on any
        // screen width.
        int size = CommonUtils.scaleTo720(170, CommonUtils.getScreenWidth(this));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_my_head.getLayoutParams();
        params.width = size;
        params.height = size;
        iv_my_head.setLayoutParams(params);
        // isOwnProfile is true only when viewing the signed-in user's own profile. It decides whether
        // the follow and fans taps open your own lists or act on the other user.
        isOwnProfile = id.equals(SharedPrefs.getUserId(this)) ? true : false;
        if (isOwnProfile) {
            tv_follw.setText("我的关注");
        } else {
            // Initial follow state comes from the local database, not from the server, so it shows
            // what this device last recorded.
            focuson = isFollowing(id);
            if (!focuson) {
                tv_follw.setText(R.string.un_follow);
            } else {
                tv_follw.setText(R.string.follow);
            }
        }
    }

    /**
     * Loads the signed-in user's stored follow list into items and scans it in order, stopping at
     * the first entry whose other-user id equals the given id. An empty list returns false.
     */
    private boolean isFollowing(String id) {
        boolean following = false;
        items = CyroTecDao.getAttentions(CyroTecDao.getDatabaseHelper(this), userId, 1);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getHeUserId().equals(id)) {
                following = true;
                break;
            }
        }
        return following;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 10) {
                // Only this request and result code pair rereads the signed-in id. Later follow
                // and unfollow calls then use the new account.
                userId = SharedPrefs.getUserId(this);
            }
        }
    }


    /**
     * Looks up every view, registers this activity as click listener, disables pager swiping and
     * shows the loading dialog. The handler dismisses that dialog when the profile response
     * arrives.
     */
    private void initUserData() {
        rg_title = (GeneralReturn) findViewById(R.id.rg_title);
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
        ll_user_show = (LinearLayout) findViewById(R.id.ll_user_show);
        iv_my_notice = (ImageView) findViewById(R.id.iv_my_notice);
        iv_my_info = (ImageView) findViewById(R.id.iv_my_info);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_follw = (TextView) findViewById(R.id.tv_follw);
        tv_folder = (TextView) findViewById(R.id.tv_folder);
        ll_focuson = (LinearLayout) findViewById(R.id.ll_focuson);
        tv_focuson = (TextView) findViewById(R.id.tv_focuson);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_user_show = (ImageView) findViewById(R.id.iv_user_show);
        iv_my_head = (CircleImageView) findViewById(R.id.iv_my_head);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With paging off, pages change only through the tv_folder and tv_focuson taps, which also
        // repaint the tab highlight.
        viewPager.setPagingEnabled(false);
        dialog = CommonUtils.createLoadingDialog(this);
        rg_title.getBack().setOnClickListener(this);
        iv_my_info.setOnClickListener(this);
        iv_my_notice.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        iv_my_head.setOnClickListener(this);
        ll_focuson.setOnClickListener(this);
        tv_folder.setOnClickListener(this);
        tv_folder.setOnClickListener(this);
        tv_focuson.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        dialog.show();
    }

    private void initUserFavorites(int type) {
        // The viewed id goes in the path, and the signed-in user's token is appended after
        // accessTokenQuery.
        RequestParams params = new RequestParams(ApiUrls.usersUrl + id +
                ApiUrls.accessTokenQuery + SharedPrefs.getToken(this));
        // The response is delivered to handler with msg.what equal to type, which here is always
        // INIT_USER_DATA.
        RequestHelper.getRequest(handler, params, type, 1);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages run on
     * that thread's looper and may touch views. msg.obj is expected to hold the response body as a
     * String.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                case INIT_USER_DATA:
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Gson gson = new Gson();
                        userFolder = gson.fromJson(result, UserFolder.class);
                        // A response with no item is treated as a user that no longer exists. If
                        // that user is the signed-in one, the stored id and token are cleared,
                        // which signs this device out.
                        if (userFolder.getItem() == null) {
                            if (SharedPrefs.getUserId(UserActivity.this).equals(id)) {
                                SharedPrefs.setUserId("", UserActivity.this);
                                SharedPrefs.setToken("", UserActivity.this);
                            }
                            ll_error.setVisibility(View.VISIBLE);
                            ll_error.getImage_no_data().setImageResource(R.drawable.no_delete_user);
                            return;
                        }
                        ll_error.setVisibility(View.GONE);
                        ll_my_info.setVisibility(View.VISIBLE);
                        // Only these three sex strings change the icon; any other value leaves
                        // whatever image the layout set.
                        if (userFolder.getItem().getSex_to_s().equals("女")) {
                            iv_sex.setImageResource(R.drawable.women);
                        } else if (userFolder.getItem().getSex_to_s().equals("未知")) {
                            iv_sex.setImageResource(R.drawable.unknown);
                        } else if (userFolder.getItem().getSex_to_s().equals("男")) {
                            iv_sex.setImageResource(R.drawable.test_user_male);
                        }
                        if (userFolder.getItem() != null) {
                            tv_name.setText(userFolder.getItem().getNickname());
                            ImageLoader.getInstance().displayImage(userFolder.getItem().getIcon(),
                                    iv_my_head, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
                        }
                        // A non-null adapter means the pages already exist, so a repeat response,
                        // such as one from onResume, only pushes new favorites into the folder
                        // fragment. The break leaves the switch so the pages are not rebuilt.
                        if (viewAdapter != null) {
                            if (!userFolder.getItem().getId().equals(SharedPrefs.getUserId(UserActivity.this))) {
                                // Removing at i shifts later items left, so i-- re-checks the same
                                // index. With [open, closed, closed, open], index 1 is removed
                                // twice and [open, open] remains.
                                for (int i = 0; i < userFolder.getFavorites().size(); i++) {
                                    if (!userFolder.getFavorites().get(i).is_open()) {
                                        userFolder.getFavorites().remove(i);
                                        i--;
                                    }
                                }
                            }
                            userFolderFragment.setNotify(userFolder.getFavorites());
                            viewAdapter.notifyDataSetChanged();
                            break;
                        }

                        viewList = new ArrayList<Fragment>();
                        // The own profile shows the settings row and hides the back title. Another
                        // user's profile shows the title bar.
                        if (userFolder.getItem().getId().equals(SharedPrefs.getUserId(UserActivity.this))) {
                            ll_setting.setVisibility(View.VISIBLE);
                            rg_title.setVisibility(View.GONE);
                        } else {
                            ll_setting.setVisibility(View.GONE);
                            rg_title.setVisibility(View.VISIBLE);
                            // For a public profile, ll_user_show is shown and closed favorites are
                            // dropped, using the same in-place removal as above. A non-public
                            // profile shows only iv_user_show.
                            if (userFolder.getItem().is_public()) {
                                iv_user_show.setVisibility(View.GONE);
                                ll_user_show.setVisibility(View.VISIBLE);
                                for (int i = 0; i < userFolder.getFavorites().size(); i++) {
                                    if (!userFolder.getFavorites().get(i).is_open()) {
                                        userFolder.getFavorites().remove(i);
                                        i--;
                                    }
                                }
                            } else {
                                iv_user_show.setVisibility(View.VISIBLE);
                                ll_user_show.setVisibility(View.GONE);
                            }
                        }

                        // One Bundle is shared by both fragments, so they receive the same
                        // profile, favorites list, user id and type.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userFolder", userFolder);
                        bundle.putSerializable("userFolders", (Serializable) userFolder.getFavorites());
                        bundle.putString("userID", userFolder.getItem().getId());
                        bundle.putInt("type", 1);
                        userFolderFragment = new UserFolderFragment();
                        userFocusonFragment = new UserFocusonFragment();
                        userFocusonFragment.setArguments(bundle);
                        userFolderFragment.setArguments(bundle);
                        viewList.add(userFolderFragment);
                        viewList.add(userFocusonFragment);
                        // viewList must be filled before the adapter is set, because the adapter
                        // reads its pages and count from viewList.
                        viewAdapter = new ViewAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(viewAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case ADD_FOLLOW:
                    try {
                        // Any exception here, such as a body without a numeric status, is only
                        // printed, and the follow state stays as it was.
                        int status = (Integer) new JSONObject(result).get("status");
                        if (status == AppConstants.HTTP_OK) {
                            // The stored record is built from the loaded profile item, so
                            // isFollowing will find this id on later visits.
                            CyroTecDao.insertAttention(CyroTecDao.getDatabaseHelper(UserActivity.this), userId, 1, userFolder.getItem());
                            tv_follw.setText(R.string.follow);
                            focuson = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DELETE_FOLLOW:
                    try {
                        int status = (Integer) new JSONObject(result).get("status");
                        if (status == AppConstants.HTTP_OK) {
                            // The local follow record is removed by the viewed id, matching how
                            // isFollowing looks it up.
                            CyroTecDao.deleteAttention(CyroTecDao.getDatabaseHelper(UserActivity.this), userId, 1, id);
                            tv_follw.setText(R.string.un_follow);
                            focuson = false;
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_my_info:
                startIntent(new Intent(this, UserIMList.class));
                break;
            case R.id.iv_setting:
                Intent intent = new Intent(this, ExitActivity.class);
                // The settings screen receives the loaded profile's public flag, read from
                // userFolder.
                intent.putExtra("is_public", userFolder.getItem().is_public());
                startIntent(intent);
                break;
            case R.id.iv_my_notice:
                startIntent(new Intent(this, UserNoticesList.class));
                break;
            case R.id.iv_my_head:
                // The avatar opens profile editing only on your own profile and only after a
                // profile has loaded.
                if (isOwnProfile && userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(this, SettingUserInfoActivity.class);
                    intent.putExtra("userInfo", userFolder.getItem());
                    startIntent(intent);
                }
                break;
            case R.id.ll_focuson:
                // On your own profile this row lists the people you follow. On another user's
                // profile it toggles following, after checks for network and login.
                if (isOwnProfile) {
                    startIntent(new Intent(this, UserFriends.class));
                    return;
                }
                if (!CommonUtils.isNetworkAvailable(this)) {
                    CommonUtils.showNetworkErrorToast(this);
                    return;
                }
                if (CommonUtils.requireLogin(this)) {
                    // Unfollowing asks for confirmation through a dialog, while following is sent
                    // at once.
                    if (focuson) {
                        showUnfollowDialog();
                    } else {
                        follow();
                    }
                }
                break;
            case R.id.tv_fans:
                if (isOwnProfile) {
                    startIntent(new Intent(this, UserFans.class));
                    return;
                }
                if (!CommonUtils.isNetworkAvailable(this)) {
                    CommonUtils.showNetworkErrorToast(this);
                    return;
                }
                // For another user, the fans screen is opened for the viewed id, not the signed-in
                // one.
                intent = new Intent(this, FriendsFansActivity.class);
                intent.putExtra("id", id);
                startIntent(intent);
                break;
            case R.id.tv_folder:
                // The second argument false switches pages without animation. The chosen tab gets
                // the background color and the other turns white.
                viewPager.setCurrentItem(0, false);
                tv_focuson.setBackgroundColor(getResources().getColor(R.color.white));
                tv_folder.setBackgroundColor(getResources().getColor(R.color.background));
                break;
            case R.id.tv_focuson:
                viewPager.setCurrentItem(1, false);
                tv_folder.setBackgroundColor(getResources().getColor(R.color.white));
                tv_focuson.setBackgroundColor(getResources().getColor(R.color.background));
                break;
            // Retry from the error image reruns initData and then the profile request. initData
            // must come first because it sets id, which the request URL needs.
            case R.id.image_no_data:
                if (!CommonUtils.isNetworkAvailable(this)) {
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                    return;
                }
                initData();
                initUserFavorites(INIT_USER_DATA);
                break;
            default:
                break;
        }
    }

    private void startIntent(Intent intent) {
        startActivity(intent);
    }


    /**
     * 取消关注
     */
    private void unfollow() {
        // The path holds the signed-in userId and then the viewed id, and the token goes in the
        // POST body rather than in the query.
        RequestParams params = new RequestParams(ApiUrls.usersUrl + userId + "/unfollow/" + id);
        params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
        postHttp(params, DELETE_FOLLOW);
    }

    private void follow() {
        RequestParams params = new RequestParams(ApiUrls.usersUrl + userId + "/follow/" + id);
        params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
        postHttp(params, ADD_FOLLOW);
    }

    /**
     * action becomes the msg.what of the reply, which selects the matching case in handler.
     */
    private void postHttp(RequestParams params, int action) {
        RequestHelper.postRequest(handler, params, action, 2);
    }

    /**
     * Serves pages straight from viewList, so positions 0 and 1 are the folder and follow
     * fragments in the order they were added.
     */
    public class ViewAdapter extends FragmentPagerAdapter {
        public ViewAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
    }

    /**
     * A new dialog is built on each call. Confirming sends unfollow and dismisses the dialog at
     * once, and the follow state changes only when DELETE_FOLLOW succeeds.
     */
    private void showUnfollowDialog() {
        unfollowDialog = new Dialog(this, R.style.dialog);
        unfollowDialog.setContentView(R.layout.dialog_nufollow);
        tv_ok = (TextView) unfollowDialog.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) unfollowDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollowDialog.dismiss();
            }
        });
        unfollowDialog.show();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollow();
                unfollowDialog.dismiss();

            }
        });

    }
}
