/*
 * Shows the user's tags from the local database as a list of cover images, loaded once when the
 * view's data is set up. Each row's icon opens a confirmation dialog. Confirming stores the row in
 * the position field and sends a DELETE request for that tag. The handler reads the same field
 * when the reply arrives and, on an OK status, deletes the local label and removes the row. Unlike
 * the friends screen, nothing is reloaded on resume; onResume and onPause only report the page to
 * analytics.
 */
package com.cyrotec.my;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.UserTag;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.NoNetView;
import com.cyrotec.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class UserFriendsLabelFragment extends BaseFragment {

    private String TAG_NAME = "UserFriendsLabelFragment";

    private ListView lv_user_focuson;
    private Context context;
    private Dialog dialog;

    private TextView tv_ok;
    private TextView tv_cancel;
    private LabelAdapter adapter;
    /**
     * Replaced by the database result in initData; the adapter reads this field directly for count
     * and rows.
     */
    private List<UserTag> tags;
    private NoNetView ll_error;
    private String tagData;
    private String userId;

    /**
     * Created in initData; the handler creates a new one before each parse.
     */
    private Gson gson;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView() {
        context = getActivity();
        return View.inflate(getActivity(), R.layout.fragment_user_focuson_label, null);
    }

    @Override
    public void initData() {
        gson = new Gson();
        tags = new ArrayList<UserTag>();
        lv_user_focuson = (ListView) view.findViewById(R.id.lv_user_focuson);
        ll_error = (NoNetView) view.findViewById(R.id.ll_error);

        userId = SharedPrefs.getUserId(context);
        // The tags are read only here, so the list reflects the database at the time the view was
        // built.
        tags = CyroTecDao.getLabels(CyroTecDao.getDatabaseHelper(getActivity()));

        if (tags.size() > 0) {
            ll_error.setVisibility(View.GONE);
            lv_user_focuson.setVisibility(View.VISIBLE);
        } else {
            ll_error.setVisibility(View.VISIBLE);
            ll_error.getImage_no_data().setImageResource(R.drawable.no_data_guanzhu);
            lv_user_focuson.setVisibility(View.GONE);
        }

        // The adapter is null the first time through; if initData runs again on the same instance,
        // the existing adapter is only refreshed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new LabelAdapter();
            lv_user_focuson.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG_NAME); // 统计页面
        MobclickAgent.onResume(context); // 统计时长

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG_NAME); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(context);
    }
    public class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            LabelViewHolder holder;
            if (convertView == null) {
                holder = new LabelViewHolder();
                convertView = View.inflate(context, R.layout.item_user_label_focuson, null);
                holder.cover = (RoundAngleImageView) convertView.findViewById(R.id.iv_user_focuson);
                holder.friendIcon = (ImageView) convertView.findViewById(R.id.iv_friends);
                convertView.setTag(holder);
                // Scaling is applied once, when the row is inflated; recycled rows arrive already
                // scaled and skip this.
                AutoUtils.autoSize(convertView);
            } else {
                holder = (LabelViewHolder) convertView.getTag();
            }

            // Rows show only the cover image from getCover_original; no text is bound.
            ImageLoader.getInstance().displayImage(tags.get(position).getCover_original(), holder.cover,
                    CommonUtils.buildImageOptions(R.drawable.test_default, true));

            holder.friendIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row goes to the dialog; confirming stores it in the fragment-level
                    // position field, which unfollow() and the DELETE_FOLLOW case both use.
                    showUnfollowDialog(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Row confirmed for deletion. It is set only when OK is pressed, so cancelling leaves the
     * previous value in place.
     */
    private int position;

    private class LabelViewHolder {
        RoundAngleImageView cover;
        ImageView friendIcon;
    }

    private final int DELETE_FOLLOW = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;

            switch (msg.what) {
                // 取消关注
                case DELETE_FOLLOW:
                    gson = new Gson();
                    if (gson.fromJson(result, Status.class).getStatus() == AppConstants.HTTP_OK) {
                        // Guards get and remove against an empty list.
                        if (tags.size() > 0) {
                            // The local label is deleted before the row is removed, because its id
                            // is read from the list entry.
                            CyroTecDao.deleteLabel(CyroTecDao.getDatabaseHelper(getActivity()), userId,
                                    tags.get(position).getId());
                            tags.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    private void unfollow() {
        // The request path carries the user id and the id of the tag at the stored position.
        RequestParams params = new RequestParams(ApiUrls.usersUrl + userId + "/tags/" + tags.get(position).getId());
        RequestHelper.deleteRequest(handler, params, DELETE_FOLLOW, 2);
    }

    /**
     * The parameter shadows the field; the OK listener captures it and copies it into the field
     * only on confirmation.
     */
    private void showUnfollowDialog(final int position) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_nufollow);

        tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserFriendsLabelFragment.this.position = position;
                unfollow();
                dialog.dismiss();
            }
        });

    }
}
