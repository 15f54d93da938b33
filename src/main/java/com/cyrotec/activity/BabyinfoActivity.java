/*
 * Collects a child's sex, birth date and at least one interest category, then posts them for the
 * signed-in user. While the layout is set up, the screen requests the list of interest categories.
 * The handler's DATA case parses the reply into babyInfoBean, and only then is BabyAdapter
 * attached to the grid. Tapping a category's image toggles its tick and adds or removes its quoted
 * id in list, which the save button sends as the hobbies string. The birth date comes from the
 * launching bundle's userInfo or from the SettingTime screen via onActivityResult, and
 * calculateDatePoor turns it into display text.
 */
package com.cyrotec.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.BabyBean;
import com.cyrotec.bean.BabyInfoBean;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.bean.UserTag;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.DateUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.SettingTime;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class BabyinfoActivity extends BaseActivity implements View.OnClickListener{
    private BabyInfoBean babyInfoBean;
    private Context context;
    private LinearLayout ll_time;
    private GeneralReturn generalreturn;
    private GridView gv_1;
    /**
     * Birth date as dash-separated year-month-day text; calculateDatePoor and the save request
     * both depend on that form.
     */
    private String time;
    private TextView tv_time;
    private Button bu_sign_up_ok;
    /**
     * Message code for the category reply; it is passed with the request and matched by the
     * handler's switch.
     */
    private final int DATA = 5;
    /**
     * Selected category ids, each wrapped in double quotes so that list.toString() yields a
     * JSON-style array; for example, ids 3 and 7 give ["3", "7"].
     */
    private List<String> list;
    private Gson gson;
    private BabyAdapter babyAdapter;
    private ImageView iv_baby_nan,iv_nan,iv_baby_nv,iv_nv;
    /**
     * -1 means no choice has been made yet and blocks saving. A tap on iv_baby_nan sets 1 and a
     * tap on iv_baby_nv sets 0, and the value is posted as text.
     */
    private int sex = -1;
    private Bundle userInfo;
    private BabyBean babyBean;
    private List<UserTag> hobbies;
    private UserFolder userFolder;

    @Override
    public void initLayout(){
        context = this;
        hobbies = new ArrayList<>();
        hobbies = CyroTecDao.getLabels(CyroTecDao.getDatabaseHelper(context));
        setContentView(R.layout.activity_babyinfo);
        // When the screen is opened with a userInfo bundle, its sex and time prefill the form and
        // the back view is shown. Without the bundle, both must be chosen by the user.
        userInfo = getIntent().getBundleExtra("userInfo");
        if (userInfo!=null){
            sex = userInfo.getInt("sex");
            time = userInfo.getString("time");
        }
        gv_1 = (GridView) findViewById(R.id.gv_1);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        generalreturn = (GeneralReturn)findViewById(R.id.generalreturn);
        tv_time = (TextView) findViewById(R.id.tv_time);
        bu_sign_up_ok = (Button) findViewById(R.id.bu_sign_up_ok);
        iv_baby_nan = (ImageView) findViewById(R.id.iv_baby_nan);
        iv_nan = (ImageView) findViewById(R.id.iv_nan);
        iv_baby_nv = (ImageView) findViewById(R.id.iv_baby_nv);
        iv_nv = (ImageView) findViewById(R.id.iv_nv);
        list = new ArrayList<>();
        gson = new Gson();
        babyBean = new BabyBean();
        ll_time.setOnClickListener(this);
        iv_baby_nan.setOnClickListener(this);
        generalreturn.getBack().setOnClickListener(this);
        iv_baby_nv.setOnClickListener(this);
        if (userInfo!=null){
            // Any value other than 1 shows the second marker, including the 0 that getInt returns
            // when the key is missing.
            if (sex==1){
                iv_nan.setVisibility(View.VISIBLE);
            }else {
                iv_nv.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(time)){
                // The converted value is cut to its first 10 characters, the date part, and stored
                // back into time so that the later save posts only the date. The label is built
                // from the same cut value.
                tv_time.setText(calculateDatePoor(DateUtils.toLocalDateTime(time).substring(0,10)));
                time = DateUtils.toLocalDateTime(time).substring(0,10);
            }else {
                tv_time.setText("未知");
            }
            generalreturn.getBack().setVisibility(View.VISIBLE);
        }
        //获取
        RequestParams params = new RequestParams(ApiUrls.userHobbiesUrl);
        // DATA is passed as the message code, and the handler's matching case parses the category
        // reply.
        RequestHelper.getRequest(handler, params, DATA, 3);

        //保存并进入主页面
        bu_sign_up_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order sex, birth date, categories, and a toast reports
                // only the first one that is missing.
                if (sex<0){
                    CommonUtils.showToast(context,"请选择性别");
                }else if (StringUtils.isEmpty(time)){
                    CommonUtils.showToast(context,"请选择出生年月");
                }else if (!CommonUtils.isNotEmpty(list)){
                    CommonUtils.showToast(context,"请至少选择一项感兴趣的分类");
                }else {
                    // The endpoint is usersUrl, the stored user id and hobbiesPath joined
                    // together. The body carries the token, the date, sex as text and the
                    // quoted-id list string.
                    RequestParams params = new RequestParams(ApiUrls.usersUrl+SharedPrefs.getUserId(context)+ApiUrls.hobbiesPath);
                    params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(context));
                    params.addBodyParameter("birthday", time);
                    params.addBodyParameter("sex", ""+sex);
                    params.addBodyParameter("hobbies", list.toString());
                    // Code 6 has no case in handler, so the reply is not examined here. The
                    // activity finishes right after sending, and it opens MainActivity first only
                    // when the form was prefilled from userInfo.
                    RequestHelper.postRequest(handler, params, 6, 2);
                    if (userInfo!=null){
                        Intent intent = new Intent(BabyinfoActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_baby_nan:
                sex = 1;
                iv_nan.setVisibility(View.VISIBLE);
                iv_nv.setVisibility(View.GONE);
                break;
            case R.id.iv_baby_nv:
                iv_nan.setVisibility(View.GONE);
                iv_nv.setVisibility(View.VISIBLE);
                sex = 0;
                break;
            //点击选择时间
            case R.id.ll_time:
                Intent intent = new Intent(this, SettingTime.class);
                intent.putExtra("time", time);
                // Request code 90 is matched in onActivityResult together with result code 80.
                startActivityForResult(intent, 90);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code pair, such as a cancelled picker, leaves time and the label unchanged.
        if(requestCode == 90 && resultCode == 80){
            time = data.getStringExtra("time");
            String timestr = calculateDatePoor(time);
            tv_time.setText(timestr);
        }
    }

    /**
     * Splits on dashes and joins the first three parts with year, month and day characters, so
     * 2015-06-01 becomes 2015年06月01日. Input with fewer than three parts makes the index lookup
     * throw.
     */
    public String calculateDatePoor(String birthday) {
        String birthstr = "";
        String[] str = birthday.split("-");
        birthstr = str[0]+"年"+str[1]+"月"+str[2]+"日";
        return birthstr;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            switch (msg.what){
                case DATA:
                    try {
                        // If parsing fails or getItems() is null, control lands in the catch and
                        // the grid gets no adapter. An empty item list also leaves the grid
                        // without one.
                        babyInfoBean = gson.fromJson(result, BabyInfoBean.class);
                        if (babyInfoBean!=null&&babyInfoBean.getItems().size()>0){
                            babyAdapter = new BabyAdapter();
                            gv_1.setAdapter(babyAdapter);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Reads babyInfoBean on every call, so it is created only after a parse has produced at least
     * one item, as the handler ensures.
     */
    class BabyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return babyInfoBean.getItems().size();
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
            // Inflates a cell only when no recycled view is given, storing its child views in a
            // ViewHolder tag so that reuse skips findViewById.
            if (view==null){
                holder = new ViewHolder();
                view  = View.inflate(context,R.layout.item_baby,null);
                holder.circleimage = (CircleImageView)view.findViewById(R.id.circleimage);
                holder.imageView = (ImageView)view.findViewById(R.id.image);
                view.setTag(holder);
            }else {
                holder  = (ViewHolder) view.getTag();
            }
            if (babyInfoBean.getItems().get(position).getCover_thumb()!=null){
                // Makes the round image square, with width and height taken from the same
                // scaleTo720 call against the screen width, then loads the thumbnail with
                // default_photo as the placeholder.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.circleimage.getLayoutParams();
                layoutParams.width = CommonUtils.scaleTo720(136, CommonUtils.getScreenWidth(context));
                layoutParams.height = CommonUtils.scaleTo720(136, CommonUtils.getScreenWidth(context));
                //加载图片
                ImageLoader.getInstance().displayImage(babyInfoBean.getItems().get(position).getCover_thumb(),holder.circleimage, CommonUtils.buildImageOptions(R.drawable.default_photo,false));
            }
            // A recycled cell shows the tick of the item it now holds, not of the one it held before.
            holder.imageView.setVisibility(list.contains("\""+babyInfoBean.getItems().get(position).getId()+"\"") ? View.VISIBLE : View.GONE);
            final ViewHolder viewHolder = holder;
            holder.circleimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick's visibility is the selection state. A visible tick removes the
                    // quoted id from list and a hidden one adds it, so each tap keeps list and
                    // ticks in step.
                    if (viewHolder.imageView.getVisibility()==View.VISIBLE){
                        list.remove("\""+babyInfoBean.getItems().get(position).getId()+"\"");
                        viewHolder.imageView.setVisibility(View.GONE);
                    }else {
                        list.add("\""+babyInfoBean.getItems().get(position).getId()+"\"");
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
            return view;
        }
    }

    class ViewHolder {
        CircleImageView circleimage;
        ImageView imageView;
    }
}
