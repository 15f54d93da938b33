/*
 * Lets the user pick a topic and returns it to the caller with result code 2 as an "topic" extra
 * wrapped in '#' marks, e.g. "cats" becomes "#cats#". The topic comes either from the edit box
 * through the title bar's right button, or from a hot-topic list fetched in init. init depends on
 * the context that initLayout assigns. The fetched reply is parsed in the handler, which attaches
 * TopicAdapter only when the hot list is non-empty, so the list click handler can assume topicBean
 * is set.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.TopicBean;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

import org.xutils.http.RequestParams;

/***
 * 发起话题主页
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TopicAdapter adapter;
    private EditText topicEdit;
    private ListView listView;
    private TopicBean topicBean;
    private GeneralReturn titleBar;
    /**
     * Message codes shared by the handler's switch; the fetch in init asks for MSG_DATA.
     */
    private final int MSG_FAIL = 1;
    private final int MSG_DATA = 2;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            switch (msg.what) {
                case MSG_DATA:
                    try {
                        Gson gson = new Gson();
                        topicBean = gson.fromJson(result, TopicBean.class);
                        // With an empty or missing hot list no adapter is attached and the list
                        // stays blank. A parse failure is printed and also leaves it blank.
                        if (CommonUtils.isNotEmpty(topicBean.getHots())) {
                            adapter = new TopicAdapter();
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_FAIL:
                    CommonUtils.showToast(TopicActivity.this, "获取数据失败");
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        this.context = this;
        setContentView(R.layout.activity_topic);
        listView = (ListView) findViewById(R.id.lv_topic);
        topicEdit = (EditText) findViewById(R.id.et_topic);
        titleBar = (GeneralReturn) findViewById(R.id.generalreturn);
        titleBar.getTv_right_title().setVisibility(View.VISIBLE);
        titleBar.getTv_title().setText("发起话题");
        titleBar.getTv_right_title().setText("添加");
        titleBar.getBack().setOnClickListener(this);
        // Android keeps one click listener per view, so the anonymous listener set next replaces
        // this one; both apply the same non-empty check and result.
        titleBar.getTv_right_title().setOnClickListener(this);
        titleBar.getTv_right_title().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must be non-empty; otherwise the tap does nothing and the
                // screen stays open.
                if (!StringUtils.isEmpty(topicEdit.getText().toString().trim())) {
                    Intent intent = new Intent();
                    intent.putExtra("topic", "#" + topicEdit.getText().toString().trim() + "#");
                    setResult(2, intent);
                    finish();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Safe to read topicBean here only because rows exist solely after the handler
                // parsed a non-empty hot list.
                intent.putExtra("topic", "#" + topicBean.getHots().get(position).getT() + "#");
                setResult(2, intent);
                finish();
            }
        });
    }

    @Override
    public void init() {
        super.init();
        // Without a network, no request is made and no failure toast is shown.
        if (CommonUtils.isNetworkAvailable(context)) {
            // 请求服务器
            requestTopics(MSG_DATA, ApiUrls.hotActivitiesUrl
                    + "10"
                    + ApiUrls.accessTokenQuery
                    + SharedPrefs.getToken(this));
        }
    }

    private void requestTopics(int what, String url) {
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(handler, params, what, 2);
    }

    class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topicBean.getHots().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read from topicBean directly, so getItem is not used for data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicItemHolder holder;
            // View-holder recycling: a new row is inflated only when none is offered, and the
            // holder is kept in the view's tag.
            if (convertView == null) {
                holder = new TopicItemHolder();
                convertView = LayoutInflater.from(TopicActivity.this).inflate(R.layout.item_topic, null);
                holder.topicText = (TextView) convertView.findViewById(R.id.tv_item_at);
                convertView.setTag(holder);
            } else {
                holder = (TopicItemHolder) convertView.getTag();
            }
            holder.topicText.setText(topicBean.getHots().get(position).getT());
            return convertView;
        }
    }

    class TopicItemHolder {
        TextView topicText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_right_title:
                // Same trimmed, non-empty check and "#…#" result as the title-bar listener set in
                // initLayout.
                if (!StringUtils.isEmpty(topicEdit.getText().toString().trim())) {
                    Intent intent = new Intent();
                    intent.putExtra("topic", "#" + topicEdit.getText().toString().trim() + "#");
                    setResult(2, intent);
                    finish();
                }
                break;
        }
    }

}
