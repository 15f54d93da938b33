/*
 * Shows the signed-in user's profile page: a header with nickname, avatar, sex icon and unread
 * badges, plus a two-page pager holding the user's folders and the focus list. onResume,
 * onHiddenChanged and the error-image retry each send a user request through initUserFavorites.
 * Its JSON result is handled in handler's USER_REFRESH branch. That branch parses it into the
 * shared userFolder field, rewrites the local follower and fan tables, and builds or refreshes the
 * child fragments. The click handlers read that same userFolder to open other screens, so they
 * stay inert until one load has succeeded.
 */
package com.cyrotec.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.ExitActivity;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class MyFragment extends BaseFragment implements View.OnClickListener{

    private String TAG_NAME = "MyFragment";

    private ImageView iv_setting;

    private ImageView iv_my_info;
    /**
     * 我的积目下的View
     */
    private TextView tv_folder;
    /**
     * 关注列表下的View
     */
    private TextView tv_focuson;

    private LinearLayout ll_folder;

    private ViewPager viewPager;

    private Context context;

    private int left1, left2;

    //查询用户个人积目类型
    private final int INIT_USER_FOLDER = 0x2;
    //刷新设置用户个人积目
    private final int USER_REFRESH = 0x1;

    private TextView tv_name;

    private LinearLayout ll_focuson;

    private LinearLayout ll_title;

    private TextView tv_fans;

    private ImageView iv_my_head;
    /**
     * 我的积目Fragment
     */
    private UserFolderFragment userFolderFragment;
    /**
     * 关注列表Fragment
     */
    private UserFocusonFragment userFocusonFragment;

    private ImageView iv_my_notice;

    private ImageView iv_my_notice_prompt;

    private ImageView iv_my_info_prompt;

    private ViewAdapter viewAdapter;

    private List<Fragment> viewList;

    private UserFolder userFolder;

    private Gson gson;

    private int width;

    private NoNetView ll_error;

    private ImageView iv_sex;

    private boolean isLoaded;

    private Intent intent;

    /**
     * Runs on the thread that created the fragment, so the branches can touch views directly.
     * msg.obj is read as the raw response string for every message. The CODE_EMPTY branch uses no
     * result and only shows the no-network image.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result = (String)msg.obj;
            switch (msg.what){
                case AppConstants.CODE_EMPTY:
                    removeDialog();
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                    break;

                case USER_REFRESH:
                    // Any exception in parsing or binding, such as a null sex string reaching
                    // equals, is printed and swallowed. The header then keeps whatever it showed
                    // before.
                    try{
                        removeDialog();

                        userFolder = null;
                        userFolder = gson.fromJson(result, UserFolder.class);

                        // A response without an item is treated as a deleted account. The stored
                        // user id and token are blanked, so later requests are built with empty
                        // values. The early return skips the database write and the pager setup.
                        if(userFolder.getItem() == null){
                            ll_error.setVisibility(View.VISIBLE);
                            ll_error.getImage_no_data().setImageResource(R.drawable.no_delete_user);
                            SharedPrefs.setUserId("", context);
                            SharedPrefs.setToken("", context);
                            return;
                        }else{
                            ll_error.setVisibility(View.GONE);
                        }

                        initDB(userFolder);

                        // The first successful load builds the adapter. Later loads push the new
                        // data into the existing child fragments through setNotify, because
                        // FragmentPagerAdapter reuses the fragments it has already created and
                        // notifyDataSetChanged alone would not hand them the new data.
                        if(viewAdapter != null){
                            userFolderFragment.setNotify(userFolder.getFavorites());
                            userFocusonFragment.setNotify(userFolder);
                            viewAdapter.notifyDataSetChanged();
                        }else{
                            viewList = new ArrayList<>();
                            // Both child fragments receive the same bundle: the whole UserFolder,
                            // its favorites list and the user id. The favorites list is cast to
                            // Serializable, so the list type the parser returns must support that.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userFolder", userFolder);
                            bundle.putSerializable("userFolders", (Serializable) userFolder.getFavorites());
                            bundle.putString("userID",userFolder.getItem().getId());
                            userFolderFragment = new UserFolderFragment();
                            userFocusonFragment = new UserFocusonFragment();
                            userFocusonFragment.setArguments(bundle);
                            userFolderFragment.setArguments(bundle);
                            viewList.add(userFolderFragment);
                            viewList.add(userFocusonFragment);
                            // getChildFragmentManager is used because the pages are nested inside
                            // this fragment. The list order fixes page 0 as folders and page 1 as
                            // the focus list, which the tv_folder and tv_focuson clicks rely on.
                            viewAdapter = new ViewAdapter(getChildFragmentManager());
                            viewPager.setAdapter(viewAdapter);
                        }

                        isPrompt(userFolder.getNotices(), iv_my_notice_prompt);
                        isPrompt(userFolder.getMessages(), iv_my_info_prompt);

                        // Only these three server strings pick an icon. Any other value leaves the
                        // previous sex icon in place.
                        if (userFolder.getItem().getSex_to_s().equals("女")) {
                            iv_sex.setImageResource(R.drawable.women);
                        } else if (userFolder.getItem().getSex_to_s().equals("未知")) {
                            iv_sex.setImageResource(R.drawable.unknown);
                        } else if (userFolder.getItem().getSex_to_s().equals("男")) {
                            iv_sex.setImageResource(R.drawable.test_user_male);
                        }
                        tv_name.setText(userFolder.getItem().getNickname());
                        ImageLoader.getInstance().displayImage(userFolder.getItem().getIcon(), iv_my_head, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Shows the badge only for a strictly positive count. For example, 3 unread notices makes it
     * visible, while 0 or a negative count hides it.
     */
    private void isPrompt(int img_prompt, ImageView imageView) {
        if(img_prompt > 0){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public View initView() {
        // The context captured here is what initData, the lifecycle callbacks and the request
        // builder use later.
        context = getActivity();
        return View.inflate(getActivity(), R.layout.fragment_my, null);
    }

    @Override
    public void initData() {
        gson = new Gson();

        // view is the layout inflated by initView, so every findViewById here and in initUserData
        // depends on it already being set.
        ll_title = (LinearLayout)view.findViewById(R.id.ll_title);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
        titleParams.height = CommonUtils.scaleTo720(100, CommonUtils.getScreenWidth(context));
        ll_title.setLayoutParams(titleParams);

        ll_error = (NoNetView)view.findViewById(R.id.ll_error);
        ll_error.getImage_no_data().setOnClickListener(this);

        // This must run before initDialogView, because it is what assigns width. Called earlier,
        // the dialog would be set up with width 0.
        initUserData();

        initDialogView(width);
        // No request is sent here. Offline, the no-network image is shown; online, only the
        // loading dialog is shown, and onResume starts the actual fetch.
        if(!CommonUtils.isNetworkAvailable(getActivity())){
            ll_error.setVisibility(View.VISIBLE);
            ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
        }else{
            addDialog();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown or hidden inside its host, not on resume. Becoming
        // visible while online triggers a reload. The loading dialog is added only if the error
        // panel is up, so a routine refresh happens silently.
        if(!hidden && CommonUtils.isNetworkAvailable(context)){
            if(ll_error.getVisibility() == View.VISIBLE){
                addDialog();
            }
            initUserFavorites();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG_NAME);
        // Reloads on every resume while online, so edits made in screens opened from onClick
        // appear on return. Analytics page tracking is paired between onResume and onPause.
        if(CommonUtils.isNetworkAvailable(context)){
            initUserFavorites();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG_NAME);
    }

    /**
     * 初始化个人信息控件
     */
    private void initUserData() {
        // Also called again from the image_no_data retry, which re-finds the views and registers
        // the listeners a second time.
        tv_folder = (TextView)view.findViewById(R.id.tv_folder);
        tv_fans = (TextView)view.findViewById(R.id.tv_fans);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_focuson = (TextView)view.findViewById(R.id.tv_focuson);
        iv_my_notice_prompt = (ImageView)view.findViewById(R.id.iv_my_notice_prompt);
        iv_my_notice = (ImageView)view.findViewById(R.id.iv_my_notice);
        iv_my_info = (ImageView)view.findViewById(R.id.iv_my_info);
        iv_setting = (ImageView)view.findViewById(R.id.iv_setting);
        ll_focuson = (LinearLayout)view.findViewById(R.id.ll_focuson);
        iv_my_head = (ImageView)view.findViewById(R.id.iv_my_head);
        iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
        iv_my_info_prompt = (ImageView)view.findViewById(R.id.iv_my_info_prompt);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);

        //添加监听
        iv_setting.setOnClickListener(this);
        if (ll_folder != null) ll_folder.setOnClickListener(this);
        tv_focuson.setOnClickListener(this);
        iv_my_head.setOnClickListener(this);
        iv_my_info.setOnClickListener(this);
        iv_my_notice.setOnClickListener(this);
        ll_focuson.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        tv_folder.setOnClickListener(this);
        tv_focuson.setOnClickListener(this);

        width = CommonUtils.getScreenWidth(getActivity());

        // The avatar is forced square at the same scaled size in both dimensions.
        int headSize = CommonUtils.scaleTo720(170, width);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iv_my_head.getLayoutParams();
        layoutParams.width = headSize;
        layoutParams.height = headSize;
        iv_my_head.setLayoutParams(layoutParams);

        // Returning true consumes every touch on the pager, so swiping does not change pages. Only
        // the tv_folder and tv_focuson clicks switch between them.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 从网络获取个人积目信息
     */
    private void initUserFavorites() {
        // The URL is built by string concatenation: base user URL, stored user id, token query
        // prefix, stored token. The values are appended as stored, without encoding.
        RequestParams params = new RequestParams(ApiUrls.usersUrl + SharedPrefs.getUserId(context) + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context));
        // Passes handler and USER_REFRESH, so the response is handled in the USER_REFRESH branch
        // above.
        RequestHelper.getRequest(handler, params, USER_REFRESH, 1);
    }

    /**
     * 初始化并Insert好友列表
     * @param userFolder 用户信息类
     */
    private void initDB(UserFolder userFolder) {
        // countAttentions receives only the helper, so this branch tests whether the table holds
        // any rows at all, not rows for this user.
        int count = CyroTecDao.countAttentions(CyroTecDao.getDatabaseHelper(getActivity()));

        // 1 = followers, 2 = fans
        if(count == 0){
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(getActivity()), userFolder.getFollowers().getItems(), userFolder.getItem().getId(), 1);
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(getActivity()), userFolder.getFans().getItems(), userFolder.getItem().getId(), 2);
        }else{
            // When rows already exist, this user's type-1 and type-2 rows are removed before
            // reinserting. Each load therefore replaces the stored follower and fan lists instead
            // of appending duplicates. Rows of other users are left as they are.
            CyroTecDao.deleteAttentionsByType(CyroTecDao.getDatabaseHelper(getActivity()), userFolder.getItem().getId(), 1);
            CyroTecDao.deleteAttentionsByType(CyroTecDao.getDatabaseHelper(getActivity()), userFolder.getItem().getId(), 2);
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(getActivity()), userFolder.getFollowers().getItems(), userFolder.getItem().getId(), 1);
            CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(getActivity()), userFolder.getFans().getItems(), userFolder.getItem().getId(), 2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_info:
                // Each navigation case checks the same guard, so taps made before a successful
                // load, or after a deleted-account response, do nothing.
                if(userFolder != null && userFolder.getItem() != null){
                    //跳转 我的私信
                    intent = new Intent(getActivity(), UserIMList.class);
                    intent.putExtra("count", userFolder.getMessages());
                    startActivity(intent);
                }
                break;
            case R.id.iv_setting:
                if(userFolder != null && userFolder.getItem() != null) {
                    //跳转 设置
                    intent = new Intent(getActivity(), ExitActivity.class);
                    intent.putExtra("is_public", userFolder.getItem().is_public());
                    startActivity(intent);
                }
                break;
            case R.id.iv_my_notice:
                if(userFolder != null && userFolder.getItem() != null) {
                    //跳转 我收到的赞
                    intent = new Intent(getActivity(), UserNoticesList.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_my_head:
                if(userFolder != null && userFolder.getItem() != null) {
                    //修改用户个人信息
                    intent = new Intent(getActivity(), SettingUserInfoActivity.class);
                    intent.putExtra("userInfo", userFolder.getItem());
                    startActivity(intent);
                }
                break;
            case R.id.ll_focuson:
                if(userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(getActivity(), UserFriends.class);
                    // The followers list is cast to Serializable for the extra, as is the fans
                    // list below.
                    intent.putExtra("followers", (Serializable) userFolder.getFollowers().getItems());
                    intent.putExtra("userid", userFolder.getItem().getId());
                    startActivity(intent);
                }
                break;
            case R.id.tv_fans:
                if(userFolder != null && userFolder.getItem() != null) {
                    intent = new Intent(getActivity(), UserFans.class);
                    intent.putExtra("fans", (Serializable) userFolder.getFans().getItems());
                    intent.putExtra("userid", userFolder.getItem().getId());
                    intent.putExtra("id", SharedPrefs.getUserId(context));
                    startActivity(intent);
                }
                break;
            case R.id.tv_folder:
                // Passing false jumps without the scroll animation. The two tab labels then swap
                // colors so the selected one carries the background color and the other turns
                // white.
                viewPager.setCurrentItem(0, false);
                tv_focuson.setBackgroundColor(getResources().getColor(R.color.white));
                tv_folder.setBackgroundColor(getResources().getColor(R.color.background));

                break;
            case R.id.tv_focuson:
                viewPager.setCurrentItem(1, false);
                tv_folder.setBackgroundColor(getResources().getColor(R.color.white));
                tv_focuson.setBackgroundColor(getResources().getColor(R.color.background));
                break;
            // The retry tap on the error image either re-shows the no-network state or hides the
            // panel and repeats the view setup and the user request.
            case R.id.image_no_data:
                if(!CommonUtils.isNetworkAvailable(getActivity())){
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                }else{
                    ll_error.setVisibility(View.GONE);
                    initUserData();
                    initUserFavorites();
                }
                break;
        }

    }

    /**
     * Pages come straight from viewList, so it must be filled before the adapter is attached,
     * which the USER_REFRESH branch does. The adapter always serves the two fragments it was built
     * with.
     */
    public class ViewAdapter extends FragmentPagerAdapter {

        public ViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return viewList.get(i);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
    }
}
