/*
 * Shows the profile of the user passed in the "userInfo" extra and lets them change nickname, sex,
 * birthday and avatar, then posts the changes in one request. initLayout fills the views from that
 * User and wires the clicks, and onClick sends each row to a dialog, a picker screen or another
 * activity. Picked values wait in fields and views (avatarFile, birthTime, the text views) until
 * submitUserInfo compares them with the User and sends only what changed. Network replies come
 * back through handler, sorted by message code: 1 for the nickname check and 2 for the update.
 */
package com.cyrotec.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.activity.XuanZeTuPianActivity;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.User;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.service.GetCityService;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.DateUtils;
import com.cyrotec.utils.FileUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.PermissionsActivity;
import com.cyrotec.view.PermissionsChecker;
import com.cyrotec.view.SettingTime;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;

import org.xutils.http.RequestParams;

/**
 * 修改用户信息主界面
 */
public class SettingUserInfoActivity extends BaseActivity implements View.OnClickListener {
    String[] items;
    private Context context;
    private RelativeLayout sexLayout, nameLayout, bornLayout, locationLayout;
    private GeneralReturn titleBar;
    private Button signUpButton;
    private EditText nameEdit;
    private TextView sexText, bornText, nameText;
    private TextView cancelText, okText, maleText, femaleText;
    private CircleImageView headImage;
    /**
     * Profile read from the launching intent; it is the baseline that the name dialog and
     * submitUserInfo compare edits against.
     */
    private User user;
    /**
     * Date string last returned by the date picker; it stays empty until a date is picked, and
     * until then the stored birthday seeds the picker.
     */
    private String birthTime;
    private PermissionsChecker permissionsChecker;
    /**
     * Shared by the name and sex dialogs; each show replaces it, and the tv_m and tv_f handlers in
     * onClick dismiss whichever dialog it holds at that moment.
     */
    private Dialog dialog;
    private int screenWidth;
    /**
     * JPEG saved from the picked photo; it stays null until a photo is picked, and only then is an
     * avatar sent.
     */
    private File avatarFile;
    private Status status;
    private Gson gson;
    private FileUtils bitmapSaver;
    /**
     * Request code used to open the permission screen; onActivityResult has no branch for it, so
     * after granting the user taps the avatar again.
     */
    private final int noRequest = 0;
    /**
     * Page name reported to Umeng analytics when the screen resumes and pauses.
     */
    private String pageName = "SettingUserInfoActivity";
    private final int pickPhotoRequest = 1;//选择图片
    private final int updateRequest = 2;//更新用户信息
    private String[] storagePermissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void initLayout() {
        context = this;
        setContentView(R.layout.activity_setting_user_info);
        sexText = (TextView) findViewById(R.id.tv_sex);
        bornText = (TextView) findViewById(R.id.tv_born);
        nameText = (TextView) findViewById(R.id.tv_name);
        bornLayout = (RelativeLayout) findViewById(R.id.rl_born);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        titleBar = (GeneralReturn) findViewById(R.id.rg_title);
        signUpButton = (Button) findViewById(R.id.bu_sign_up_ok);
        headImage = (CircleImageView) findViewById(R.id.iv_sign_up_head);
        // May be null; the check below guards every use of the user in this method.
        user = (User) getIntent().getSerializableExtra("userInfo");
        bitmapSaver = new FileUtils();
        permissionsChecker = new PermissionsChecker(this);
        // Click listeners and profile data are set only when a user with a non-empty id arrived;
        // otherwise a toast is shown and the rows stay inert.
        if (null != user && user.getId().length() > 0) {
            sexLayout.setOnClickListener(this);
            bornLayout.setOnClickListener(this);
            locationLayout.setOnClickListener(this);
            titleBar.getBack().setOnClickListener(this);
            signUpButton.setOnClickListener(this);
            headImage.setOnClickListener(this);
            nameLayout.setOnClickListener(this);
            titleBar.getTv_title().setText("个人资料");
            nameText.setText(user.getNickname());
            gson = new Gson();
            screenWidth = CommonUtils.getScreenWidth(SettingUserInfoActivity.this);
            // A base size of 128 is scaled through CommonUtils.scaleTo720 by the screen width, and
            // the result is used for both width and height so the round avatar stays square.
            int bitmapSize = CommonUtils.scaleTo720(128, screenWidth);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
            layoutParams.width = bitmapSize;
            layoutParams.height = bitmapSize;
            headImage.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(user.getIcon(), headImage,
                    CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            if (!StringUtils.isEmpty(user.getSex_to_s())) {
                sexText.setText(user.getSex_to_s());
            }
            // The birthday is shown only when both the raw and the converted value are non-empty;
            // the first ten characters of the converted value go to formatDate, so "1990-05-03..."
            // displays as "1990年05月03日".
            if (!StringUtils.isEmpty(user.getBirthday())
                    && !StringUtils.isEmpty(DateUtils.toLocalDateTime(user
                    .getBirthday()))) {
                bornText.setText(formatDate(DateUtils.toLocalDateTime(
                        user.getBirthday()).substring(0, 10)));
            }
        } else {
            Toast.makeText(SettingUserInfoActivity.this, "获取用户信息失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bu_sign_up_ok:
                // Submitting needs a network; offline, the edits remain on screen and nothing is
                // sent.
                if (CommonUtils.isNetworkAvailable(SettingUserInfoActivity.this)) {
                    submitUserInfo();
                } else {
                    CommonUtils.showNetworkErrorToast(context);
                }
                break;
            case R.id.iv_sign_up_head:
                // Picking a photo needs external storage write permission, which is requested
                // first if it is missing.
                if (permissionsChecker.lacksPermissions(storagePermissions)) {
                    PermissionsActivity.startActivityForResult(this, noRequest, storagePermissions);
                } else {
                    intent = new Intent(context, XuanZeTuPianActivity.class);
                    intent.putExtra("isSigle", 1);
                    startActivityForResult(intent, pickPhotoRequest);
                }
                break;
            case R.id.rl_name:
                showNameDialog();
                break;
            case R.id.rl_sex:
                showSexDialog(this);
                break;
            case R.id.rl_born:
                intent = new Intent(context, SettingTime.class);
                if (StringUtils.isEmpty(birthTime)) {
                    // Before a date has been picked, the first ten characters of the stored
                    // birthday (the yyyy-MM-dd part) seed the picker; with no stored birthday
                    // the picker starts on today.
                    if (!StringUtils.isEmpty(user.getBirthday())) {
                        intent.putExtra("time", user.getBirthday().substring(0, 10));
                    }
                } else {
                    intent.putExtra("time", birthTime);
                }
                // The picker is started with request code 90, and onActivityResult accepts its
                // reply only when the result code is 80.
                startActivityForResult(intent, 90);
                break;
            case R.id.rl_location:
                if (CommonUtils.isNetworkAvailable(SettingUserInfoActivity.this)) {

                    // When the local city table is empty, GetCityService is started before the
                    // address screen opens, so the city list can be filled; both steps are skipped
                    // when offline.
                    if (CyroTecDao.countCities(CyroTecDao.getDatabaseHelper(context)) == 0) {
                        intent = new Intent(context, GetCityService.class);
                        startService(intent);
                    }
                    intent = new Intent(SettingUserInfoActivity.this,
                            AddressManagerActivity.class);
                    startActivity(intent);
                } else {
                    CommonUtils.showNetworkErrorToast(context);
                }
                break;
            case R.id.back:
                this.finish();
                break;
            // The male and female options belong to the sex dialog, which registers this activity
            // as their listener; choosing one only changes the label, and the value is sent at
            // submit time.
            case R.id.tv_m:
                this.sexText.setText("男");
                dialog.dismiss();
                break;
            case R.id.tv_f:
                this.sexText.setText("女");
                this.dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo reply is accepted only with result code 10, and it carries the image as bytes
        // in the "bitmap" extra, which are decoded here.
        if (requestCode == pickPhotoRequest && resultCode == 10) {
            byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            if (bitmap != null) {
                try {
                    headImage.setImageBitmap(bitmap);
                    // The file name is the current time in milliseconds plus ".jpg", so each pick
                    // gets a new file; if saving throws, the trace is printed and avatarFile keeps
                    // its earlier value.
                    avatarFile = bitmapSaver.saveBitmap(System.currentTimeMillis() + ".jpg", bitmap);
                    if (bitmap.isRecycled()) {
                        System.gc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 90 && resultCode == 80) {
            // An empty picker result shows the fixed text "1990年1月1号" in place of a formatted
            // date.
            birthTime = data.getStringExtra("time");
            String dateText;
            if (!StringUtils.isEmpty(birthTime)) {
                dateText = formatDate(birthTime);
                bornText.setText(dateText);
            } else {
                dateText = "1990年1月1号";
            }
            bornText.setText(dateText);
        }
    }

    /**
     * 发送get请求
     *
     * @param url
     */
    private void sendGetRequest(String url, final int request) {
        // The request code goes to RequestHelper together with the handler; the name check passes
        // 1, which handleMessage reads in case 1.
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(handler, params, request, 3);
    }

    /**
     * 提交用户修改后的资料
     */
    private void submitUserInfo() {
        // The URL is usersUrl, then the stored user id, then infoPath; the same id is also sent in
        // the body.
        RequestParams params = new RequestParams(ApiUrls.usersUrl
                + SharedPrefs.getUserId(this) + ApiUrls.infoPath);
        params.addBodyParameter("id", SharedPrefs.getUserId(this));
        // The nickname is sent only when the displayed name differs from the User's, and the
        // displayed name changes only after a successful name check.
        if (!nameText.getText().toString().trim()
                .equals(user.getNickname())) {
            params.addBodyParameter("nickname-update", nameText.getText()
                    .toString().trim());
        }
        // The avatar is attached only after a photo has been saved and its file is longer than one
        // byte.
        if (null != avatarFile && avatarFile.length() > 1) {
            // xUtils 3.8 sends a file only in a multipart body (as UserIM does for its photos).
            params.setMultipart(true);
            params.addBodyParameter("avatar", avatarFile);
        }
        // Compares the displayed birthday text with birthTime, and sends the displayed text when
        // they differ.
        if (!bornText.getText().toString().trim().equals(birthTime)) {
            params.addBodyParameter("birthday-update", bornText
                    .getText().toString().trim());
        }
        String sex = sexText.getText().toString().trim();
        // Sex is sent only when the label differs from the User's sex text: "1" for 男 and "0" for
        // any other label.
        if (!sex.equals(user.getSex_to_s())) {
            if (sex.equals("男")) {
                params.addBodyParameter("sex-update", "1");
            } else {
                params.addBodyParameter("sex-update", "0");
            }
        }
        // The reply to this post is handled in case 2 of the handler, which closes the screen on
        // success.
        RequestHelper.postRequest(handler, params, 2, updateRequest);
    }

    /**
     * 显示修改用戶名的对话框
     */
    private void showNameDialog() {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_newfolder);
        okText = (TextView) dialog.findViewById(R.id.tv_ok);
        nameEdit = (EditText) dialog.findViewById(R.id.et_name);
        TextView promptText = (TextView) dialog.findViewById(R.id.tv_photos);
        promptText.setText("请输入您想要的名字");
        promptText.setTextColor(Color.BLACK);
        cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
        Window window = dialog.getWindow();
        okText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name check runs only when the typed name differs from the current nickname;
                // the name is URL-encoded as UTF-8 so Chinese characters survive in the query, and
                // the access token is appended after it.
                if (!user.getNickname().equals(nameEdit.getText().toString().trim())) {
                    String nameString = null;
                    try {
                        nameString = URLEncoder.encode(nameEdit.getText()
                                .toString().trim(), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendGetRequest(ApiUrls.userExistUrl + nameString
                            + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context), 1);// 判断用户名是否存在
                }
                // The dialog closes at once either way, but nameEdit still holds the edit text, so
                // handler case 1 can read the typed name when the reply arrives.
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        cancelText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示修改男女的对话框
     */
    private void showSexDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_setting_sex);
        maleText = (TextView) dialog.findViewById(R.id.tv_m);
        femaleText = (TextView) dialog.findViewById(R.id.tv_f);
        cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
        // Taps on male and female are handled in this activity's onClick by their view ids.
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        cancelText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Built in a field initializer, so it is tied to the thread that creates the activity (the
     * main thread), and its view updates run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resultString = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    status = gson.fromJson(resultString, Status.class);
                    // A result of 0 means the name is free, so it is shown and sent at the next
                    // submit; any other result shows a toast and keeps the old name.
                    if (status.getResult() == 0) {
                        nameText.setText(nameEdit.getText().toString().trim());
                    } else {
                        CommonUtils.showToast(SettingUserInfoActivity.this, "这个名字已经被人用了");
                    }
                    break;
                case 2:
                    try {
                        status = gson.fromJson(resultString, Status.class);
                        // On HTTP_OK the activity finishes; any other status shows a failure
                        // toast, and parse errors are only printed.
                        if (status.getStatus() == AppConstants.HTTP_OK) {
                            finish();
                        } else {
                            CommonUtils.showToast(context, "修改失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AppConstants.CODE_NOT_FOUND:
                    // The toast appends the Message object's string form after the failure text.
                    Toast.makeText(SettingUserInfoActivity.this, "修改失败" + msg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 把日期转化为中文
     *
     * @param dateString 待转换日期格式
     */
    public String formatDate(String dateString) {
        // Expects a yyyy-MM-dd string with at least two dashes, or indexing throws; for example
        // "2001-12-09" becomes "2001年12月09日".
        String[] dateStrings = dateString.split("-");
        return dateStrings[0] + "年" + dateStrings[1] + "月" + dateStrings[2] + "日";
    }
}
