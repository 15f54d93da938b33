/*
 * Shows the signed-in user's profile screen. It fetches the user record over the network, fills
 * the header views, stores followers, fans and hobbies in the local database, and hosts two
 * fragment pages for favorites and follow data. onCreate sizes the layout and, only when the
 * network is up, looks up the views and shows a loading animation. onResume then sends the request
 * when the network is up, and the reply comes back through the handler as a JSON string. The
 * parsed record is kept in userFolder, which onClick and onKeyDown read, so most taps do nothing
 * until a valid reply arrives.
 */
package com.cyrotec.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.ExitActivity;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.CustomViewPager;
import com.cyrotec.view.GifView;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * @TODO 用户中心
 */
public class MyActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Page name passed to the analytics agent; onResume starts and onPause ends the same page, so
     * the two calls stay paired.
     */
    private String   TAG_NAME              = "MyFragment";
    private Context  context;
    private TextView tv_folder, tv_fans, tv_focuson, tv_name;
    private ImageView iv_sex, iv_setting, iv_my_info, iv_my_notice, iv_my_head, iv_my_notice_prompt, iv_my_info_prompt;
    private LinearLayout ll_focuson, ll_title, ll_dialog;
    private GifView      gifView;
    /*提示用户无网络或加载失败*/
    private NoNetView    ll_error;
    /**
     * Shared parser the handler uses to turn the reply string into a UserFolder.
     */
    private Gson              gson;
    /**
     * Reused by onClick for every screen it opens; each tap overwrites it.
     */
    private Intent            intent;
    private ImageView         iv_back;
    /**
     * Last parsed user record, null until a reply is handled; onClick and onKeyDown check it
     * before reading any detail.
     */
    private UserFolder        userFolder;
    private ViewAdapter       viewAdapter;
    private CustomViewPager   viewPager;
    /**
     * Screen width cached in onCreate; initUserData and initDialogView scale the avatar and
     * loading animation from it, so it must be set before either runs.
     */
    private int               width;
    /**
     * Backing list for ViewAdapter: index 0 is the favorites page and index 1 the follow page,
     * matching the page numbers used by the two tab taps.
     */
    private List<Fragment>    viewList;
    /*用户标签、跟踪、粉丝  fragment*/
    private UserFocusonFragment userFocusonFragment;
    /*用户收藏  fragment*/
    private UserFolderFragment  userFolderFragment;

    /**
     * The title bar height is derived from screen width. Without network only the error view is
     * shown and initUserData is skipped, so the other view fields stay null until the error image
     * is tapped with network available. The error image listener is set in both branches, which
     * makes it the retry entry.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        context = this;
        width = CommonUtils.getScreenWidth(context);
        gson = new Gson();
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
        params.height = CommonUtils.scaleTo720(100, CommonUtils.getScreenWidth(context));
        ll_title.setLayoutParams(params);
        ll_error = (NoNetView) findViewById(R.id.ll_error);
        ll_error.getImage_no_data().setOnClickListener(this);
        /*判断网络*/
        if (!CommonUtils.isNetworkAvailable(this)) {
            ll_error.setVisibility(View.VISIBLE);
            ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
        } else {
            initUserData();
        }

    }

    /**
     * @param size 提示数
     * @TODO 提示消息
     */
    private void isPrompt(int size, ImageView iv_prompt) {
        // A positive count shows the badge, and zero or a negative count hides it with GONE; e.g.
        // 3 unread notices show the notice badge, while 0 removes it.
        if (size > 0) {
            iv_prompt.setVisibility(View.VISIBLE);
        } else {
            iv_prompt.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each return to the screen, so every return with network sends a fresh request; once
     * the adapter exists, the reply updates the existing fragments rather than rebuilding the
     * pager.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG_NAME);
        if (CommonUtils.isNetworkAvailable(context)) {
            initUserFavorites();
        }

    }

    // 监听按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Any key, not only back, ends the screen once a record is loaded, returning result code 4
        // with the unread total as a string extra under "info"; e.g. 3 notices and 2 messages give
        // "5". Before loading, the key goes to the default handling.
        if (userFolder != null) {
            Intent intent = new Intent();
            intent.putExtra("info", "" + (userFolder.getNotices() + userFolder.getMessages()));
            setResult(4, intent);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG_NAME);
    }

    /**
     * @TODO 初始化数据
     */
    private void initUserData() {

        // Looks up the header views and wires every clickable one to onClick; the handler later
        // writes into these fields, so this must run before a USER_REFRESH reply is processed.
        tv_folder = (TextView) findViewById(R.id.tv_folder);
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_focuson = (TextView) findViewById(R.id.tv_focuson);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_my_notice_prompt = (ImageView) findViewById(R.id.iv_my_notice_prompt);
        iv_my_notice = (ImageView) findViewById(R.id.iv_my_notice);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_my_info = (ImageView) findViewById(R.id.iv_my_info);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        ll_focuson = (LinearLayout) findViewById(R.id.ll_focuson);
        iv_my_head = (ImageView) findViewById(R.id.iv_my_head);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_my_info_prompt = (ImageView) findViewById(R.id.iv_my_info_prompt);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Paging is switched off on the custom pager; pages here change through setCurrentItem
        // from the tab taps.
        viewPager.setPagingEnabled(false);


        iv_setting.setOnClickListener(this);
        iv_my_head.setOnClickListener(this);
        iv_my_info.setOnClickListener(this);
        iv_my_notice.setOnClickListener(this);
        ll_focuson.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        tv_folder.setOnClickListener(this);
        tv_focuson.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        //头像宽高
        int head = CommonUtils.scaleTo720(170, width);
        LinearLayout.LayoutParams iv_my_headParams = (LinearLayout.LayoutParams) iv_my_head.getLayoutParams();
        iv_my_headParams.width = head;
        iv_my_headParams.height = head;
        iv_my_head.setLayoutParams(iv_my_headParams);
        /*加载没有接口返回loading布局*/
        initDialogView();
    }

    /**
     * @TODO 初始化用户收藏 初始化接口
     */
    private void initUserFavorites() {
        // The request URL is built from the user id and the token stored in preferences.
        RequestParams params = new RequestParams(ApiUrls.usersUrl + SharedPrefs.getUserId(context)
                                                 + ApiUrls.accessTokenQuery
                                                 + SharedPrefs.getToken(context));
        // handleMessage expects the reply body as a String in msg.obj and matches its what value
        // against USER_REFRESH to choose the parse branch.
        RequestHelper.getRequest(handler, params, USER_REFRESH, 1);
    }

    private void removeDialog() {

    }

    /**
     * @TODO 初始化dialog view
     */
    private void initDialogView() {
        // The loading overlay is sized from screen width and stays visible until removeDialogView
        // runs on a reply that carries a user item.
        ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);
        gifView = (GifView) findViewById(R.id.gifView);
        LinearLayout.LayoutParams gifViewParams = (LinearLayout.LayoutParams) gifView.getLayoutParams();
        gifViewParams.width = CommonUtils.scaleTo720(217, width);
        gifViewParams.height = CommonUtils.scaleTo720(184, width);
        gifView.setLayoutParams(gifViewParams);
        // 设置Gif图片源
        gifView.setMovieResource(R.raw.load_dialog);
        ll_dialog.setVisibility(View.VISIBLE);
    }

    /*移除dialog布局*/
    private void removeDialogView() {
        gifView.setPaused(true);
        ll_dialog.setVisibility(View.GONE);
    }

    //*网络请求回调*/
    public Handler handler;
    /**
     * A final int with a constant initializer is a compile-time constant, which lets it serve as a
     * case label in the handler's switch.
     */
    private final int USER_REFRESH = 1;

    {
        // Created in an instance initializer, so the handler exists before onCreate runs and is
        // bound to the looper of the thread building the activity, where its callbacks can update
        // views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = (String) msg.obj;
                switch (msg.what) {
                    case USER_REFRESH:
                        try {
                            removeDialog();
                            userFolder = null;
                            userFolder = gson.fromJson(result, UserFolder.class);
                            // A reply whose item is null is treated as an unusable account: the
                            // error view shows the deleted-user image, and the stored user id,
                            // token, hobbies and user info are cleared to empty strings.
                            if (userFolder.getItem() == null) {
                                ll_error.setVisibility(View.VISIBLE);
                                ll_error.getImage_no_data().setImageResource(R.drawable.no_delete_user);
                                SharedPrefs.setUserId("", context);
                                SharedPrefs.setToken("", context);
                                SharedPrefs.putString("hobbies", "", context);
                                SharedPrefs.putString("userInfo", "", context);
                            } else {
                                // Success path: hide the loading overlay, then replace the stored
                                // follow and label rows before touching the pages and header.
                                removeDialogView();
                                initDB(userFolder);
                                // The adapter exists only after the first successful reply. Later
                                // replies hand new data to the existing fragments and notify the
                                // adapter. The first reply builds both fragments from one shared
                                // Bundle that holds the record, its favorites list and the user
                                // id.
                                if (viewAdapter != null) {
                                    userFolderFragment.setNotify(userFolder.getFavorites());
                                    userFocusonFragment.setNotify(userFolder);
                                    viewAdapter.notifyDataSetChanged();
                                } else {

                                    viewList = new ArrayList<>();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("userFolder", userFolder);
                                    bundle.putSerializable("userFolders", (Serializable) userFolder.getFavorites());
                                    bundle.putString("userID", userFolder.getItem().getId());
                                    userFolderFragment = new UserFolderFragment();
                                    userFocusonFragment = new UserFocusonFragment();
                                    userFocusonFragment.setArguments(bundle);
                                    userFolderFragment.setArguments(bundle);
                                    viewList.add(userFolderFragment);
                                    viewList.add(userFocusonFragment);
                                    /**viewPager适配器引用*/
                                    viewAdapter = new ViewAdapter(getSupportFragmentManager());
                                    // viewList is filled before setAdapter because the adapter
                                    // reads its size and items from that list.
                                    viewPager.setAdapter(viewAdapter);
                                }

                                isPrompt(userFolder.getNotices(), iv_my_notice_prompt);
                                isPrompt(userFolder.getMessages(), iv_my_info_prompt);
                                //知道用户性别
                                if (userFolder.getItem().getSex_to_s().equals("女")) {
                                    iv_sex.setImageResource(R.drawable.women);
                                } else if (userFolder.getItem().getSex_to_s().equals("未知")) {
                                    iv_sex.setImageResource(R.drawable.unknown);
                                } else if (userFolder.getItem().getSex_to_s().equals("男")) {
                                    iv_sex.setImageResource(R.drawable.test_user_male);
                                }
                                tv_name.setText(userFolder.getItem().getNickname());
                                // The avatar is loaded from the record's icon URL with display
                                // options built around default_photo.
                                ImageLoader.getInstance()
                                        .displayImage(userFolder.getItem().getIcon(), iv_my_head,
                                                CommonUtils.buildImageOptions(R.drawable.default_photo, false));
                            }

                        } catch (Exception e) {
                            // Any failure while parsing or updating, such as malformed JSON, is
                            // only printed; views already changed stay as they are.
                            e.printStackTrace();
                        }
                        break;
                    // The empty-response code shows the no-network image on the error view.
                    case AppConstants.CODE_EMPTY:
                        removeDialog();
                        ll_error.setVisibility(View.VISIBLE);
                        ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                        break;
                }
            }
        };
    }

    /**
     * @param userFolder
     * @TODO 初始化数据库
     */
    private void initDB(UserFolder userFolder) {
        //保存跟踪和粉丝数据
        if (CyroTecDao.countAttentions(CyroTecDao.getDatabaseHelper(this)) == 0) {
            /*新增跟踪、粉丝数据*/
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(this), userFolder.getFollowers().getItems(),
                    userFolder.getItem().getId(), 1);
            // Type 1 rows hold the followers and type 2 rows the fans, both keyed by the user id;
            // when the table is empty, both lists are inserted directly.
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(this), userFolder.getFans().getItems(),
                    userFolder.getItem().getId(), 2);
        } else {
            /*删除用户所有的跟踪和粉丝数据*/
            CyroTecDao.deleteAttentionsByType(CyroTecDao.getDatabaseHelper(this), userFolder.getItem().getId(), 1);
            // Otherwise both types are deleted for this user before reinserting, so each reply
            // replaces the rows instead of adding to them; e.g. 4 stored followers and 5 returned
            // leave 5.
            CyroTecDao.deleteAttentionsByType(CyroTecDao.getDatabaseHelper(this), userFolder.getItem().getId(), 2);
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(this), userFolder.getFollowers().getItems(),
                    userFolder.getItem().getId(), 1);
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(this), userFolder.getFans().getItems(),
                    userFolder.getItem().getId(), 2);
        }
        // Hobby labels follow the same empty-table-or-replace pattern, but only when the reply
        // carries a hobby list; a null list keeps the stored labels.
        if (userFolder.getHobbies() != null) {
            if (CyroTecDao.countLabels(CyroTecDao.getDatabaseHelper(this)) == 0) {
                CyroTecDao.insertLabels(CyroTecDao.getDatabaseHelper(this), userFolder.getHobbies(),
                        userFolder.getItem().getId());
            } else {
                CyroTecDao.deleteLabelsByUser(CyroTecDao.getDatabaseHelper(this), userFolder.getItem().getId());
                CyroTecDao.insertLabels(CyroTecDao.getDatabaseHelper(this), userFolder.getHobbies(),
                        userFolder.getItem().getId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that open detail screens act only once a record with a user item is loaded; back,
        // the tab taps and the retry image work at once.
        switch (v.getId()){
            case R.id.iv_back:
                 finish();
                break;
            case R.id.iv_my_info:
                if (userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(this, UserIMList.class);
                    intent.putExtra("count", userFolder.getMessages());
                    startActivity(intent);
                }
                break;
            case R.id.iv_setting:
                if (userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(this, ExitActivity.class);
                    intent.putExtra("is_public", userFolder.getItem().is_public());
                    startActivity(intent);
                }
                break;
            case R.id.iv_my_notice:/*消息*/
                if (userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(this, UserNoticesList.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_my_head: /*用户头像*/
                if (userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(this, SettingUserInfoActivity.class);
                    intent.putExtra("userInfo", userFolder.getItem());
                    startActivity(intent);
                }
                break;
            case R.id.ll_focuson: /*跟踪、粉丝 标签*/
                if (userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(this, UserFriends.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_fans:
                if (userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(this, UserFans.class);
                    // The fans screen gets the loaded fan list plus two ids: the profile owner's
                    // id from the record and the signed-in id from preferences.
                    intent.putExtra("fans", (Serializable) userFolder.getFans().getItems());
                    intent.putExtra("userid", userFolder.getItem().getId());
                    intent.putExtra("id",SharedPrefs.getUserId(context));
                    startActivity(intent);
                }
                break;
            case R.id.tv_folder:/*收藏夹*/
                // Tab taps jump without animation and swap backgrounds, so the selected tab uses
                // my_background and the other white; page 0 is favorites and page 1 is the follow
                // page.
                viewPager.setCurrentItem(0, false);
                tv_focuson.setBackgroundColor(getResources().getColor(R.color.white));
                tv_folder.setBackgroundColor(getResources().getColor(R.color.my_background));
                break;
            case R.id.tv_focuson: /*标签*/
                viewPager.setCurrentItem(1, false);
                tv_folder.setBackgroundColor(getResources().getColor(R.color.white));
                tv_focuson.setBackgroundColor(getResources().getColor(R.color.my_background));
                break;
            case R.id.image_no_data: /*点击无网络或加载失败时调用*/
                // Retry path: with network back, hide the error view, look the views up again and
                // resend the request; otherwise keep showing the no-network image.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                } else {
                    ll_error.setVisibility(View.GONE);
                    initUserData();
                    initUserFavorites();
                }
                break;
        }

    }

    /********************************************自定义viewPager适配器******************************************************************/
    public class ViewAdapter extends FragmentPagerAdapter {

        /**
         * Pages come straight from viewList, so getCount and getItem reflect whatever that list
         * holds; FragmentPagerAdapter keeps created fragments in the manager, so getItem is asked
         * for a page only when it is first built.
         */
        public ViewAdapter(FragmentManager fm) {
            super(fm);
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


}
