/*
 * Shows the complaint screen for one commodity, whose id arrives as the "commodity" intent extra.
 * initLayout binds the views and fires a GET whose reply reaches the handler under code 1. If that
 * reply carries no items, the handler fills a fixed list of six reasons and attaches
 * ReportAdapter, whose rows set the shared selectedIndex and reason fields on tap. Otherwise it
 * shows the first returned reason and locks the button. The report button posts the chosen reason
 * and closes the screen.
 */
package com.cyrotec.choiceness;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.ReportBean;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class ReportActivity extends BaseActivity {
    private ListView listView; // 条目ListView
    private Button reportButton; // 举报按钮
    private GeneralReturn titleBar;
    private RelativeLayout checkYesLayout;
    private TextView sectionText;
    private List<String> reasons;
    private ReportAdapter adapter;
    /**
     * Starts past the six fallback rows, so no row shows the checked icon until the user taps one.
     */
    private int selectedIndex = 10; // 所选条目序号
    /**
     * Stays null until a row is tapped, which is what the button's empty check relies on.
     */
    private String reason; // 举报原因
    private ReportBean reportBean;
    private String commodity;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read before the switch, so every message code is assumed to carry a String payload.
            String result = (String) msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        Gson gson = new Gson();
                        reportBean = gson.fromJson(result, ReportBean.class);
                        // A reply with a null or empty item list leads to the picker; any item
                        // leads to the read-only state below. A null reply makes Gson return null,
                        // and the resulting exception is caught, leaving the layout as inflated.
                        if (reportBean.getItem() == null || reportBean.getItem().size() == 0) {
                            reasons = new ArrayList<String>();
                            reasons.add("价格不符");
                            reasons.add("商品失效");
                            reasons.add("淫秽色情");
                            reasons.add("垃圾营销");
                            reasons.add("敏感信息");
                            reasons.add("其他");
                            // The adapter reads reasons directly, and reasons is only built in
                            // this branch, so the adapter must not be attached anywhere else.
                            adapter = new ReportAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            // Only the first item's reason is shown, even if the reply holds
                            // several.
                            sectionText.setText(reportBean.getItem().get(0).getReason());
                            reportButton.setClickable(false);
                            reportButton.setBackgroundResource(R.drawable.report_yes);
                            reportButton.setText("举报受理中");
                            listView.setVisibility(View.GONE);
                            checkYesLayout.setVisibility(View.VISIBLE);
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
        setContentView(R.layout.activity_report);
        commodity = getIntent().getStringExtra("commodity");
        listView = (ListView) findViewById(R.id.list);
        reportButton = (Button) findViewById(R.id.bu_repor);
        sectionText = (TextView) findViewById(R.id.section);
        checkYesLayout = (RelativeLayout) findViewById(R.id.check_yes);
        titleBar = (GeneralReturn) findViewById(R.id.rg_title);
        titleBar.getTv_right_title().setText("投诉");
        titleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a missing network is reported before a missing reason,
                // and the request is only built when both pass.
                if (!CommonUtils.isNetworkAvailable(ReportActivity.this)) {
                    CommonUtils.showNetworkErrorToast(ReportActivity.this);
                } else if (StringUtils.isEmpty(reason)) {
                    CommonUtils.showToast(ReportActivity.this, "必须选择一个原因哟~");
                } else {
                    RequestParams params = new RequestParams(ApiUrls.newComplaintUrl);
                    params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(ReportActivity.this));
                    params.addBodyParameter("uid", SharedPrefs.getUserId(ReportActivity.this));
                    params.addBodyParameter("commodity", commodity);
                    params.addBodyParameter("reason", reason);
                    // The post reply is routed to the same handler code 1 as the initial GET.
                    // finish() follows at once, without waiting for that reply.
                    RequestHelper.postRequest(handler, params, 1, 2);
                    finish();
                }
            }
        });

        // Example: user id 42 and commodity "abc" give complaintsUrl + "42/abc/repeat" +
        // accessTokenQuery + token. The commodity extra is concatenated as is.
        requestReport(ApiUrls.complaintsUrl + SharedPrefs.getUserId(this)
                + "/" + commodity + "/repeat" + ApiUrls.accessTokenQuery + SharedPrefs.getToken(this), 1);
    }

    /**
     * Hands the handler and message code to RequestHelper; only code 1 has a case in this
     * activity's handler.
     */
    private void requestReport(String url, int what) {
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(handler, params, what, 2);
    }

    class ReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here looks rows up by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ReportItemHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and the holder
            // stored in its tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReportActivity.this).inflate(
                        R.layout.item_report, null);
                holder = new ReportItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_section);
                holder.label = (TextView) convertView.findViewById(R.id.tv_section);
                convertView.setTag(holder);
            } else {
                holder = (ReportItemHolder) convertView.getTag();
            }
            // The icon is set on both branches, so a recycled view never keeps the previous row's
            // check mark.
            if (selectedIndex == position) {
                holder.icon.setImageResource(R.drawable.report_check_yes);
            } else {
                holder.icon.setImageResource(R.drawable.report_check_no);
            }
            holder.label.setText(reasons.get(position));
            // The listener is replaced on each bind so it captures the current position.
            // notifyDataSetChanged then redraws every row, which leaves exactly one row checked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    reason = reasons.get(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

    class ReportItemHolder {
        ImageView icon;
        TextView label;
    }

}
