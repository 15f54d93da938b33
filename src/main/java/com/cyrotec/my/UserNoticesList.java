/*
 * Loads the user's notices and shows them in a list, an empty image or a no-network image.
 * loadNotices posts the read-all request and then requests the list. The handler parses the reply
 * into the notices field, which the adapter and the item click listener both read. Notices without
 * a partner are dropped first, so positions in the ListView, in notices.getItems() and in the
 * adapter's itemTypes line up. Each bound row stores the code from setTypeText, and a tap uses
 * that code to choose the screen to open.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.UserNoticesBean;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.DateUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Shows the user's notices. The list is fetched, and every notice marked read, on each resume and
 * on retry; a row opens what its notice is about.
 */
public class UserNoticesList extends BaseActivity implements View.OnClickListener {
	/**
	 * Names this screen for the analytics page start and end calls in onResume and onPause.
	 */
	private String pageName = "UserNoticesList";
	private NoticesAdapter adapter;
    /**
     * Passed to getRequest. The handler's only case is what 1, where the list is parsed.
     */
    private final int loadType = 1;
	private GeneralReturn titleBar;
    private UserNoticesBean notices;
    /**
     * Replaced with a new SimpleDateFormat on each bind of a row that has a partner.
     */
    private DateFormat dateFormat;
    private ImageView emptyImage;
    private ListView listView;
    /**
     * iconSize is the avatar edge, scaled once from 46 against the screen width.
     */
    private int iconSize,screenWidth;
    private NoNetView noNetView;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_userim);
		titleBar = (GeneralReturn) findViewById(R.id.rg_title);
        noNetView = (NoNetView) findViewById(R.id.ll_error);
		emptyImage = (ImageView) findViewById(R.id.iv_foider);
		listView = (ListView) findViewById(R.id.lv_userim);

        // Tapping the no-data image runs the retry branch of onClick.
        noNetView.getImage_no_data().setOnClickListener(this);
		titleBar.getBack().setOnClickListener(this);
		titleBar.getTv_title().setText("通知");
        screenWidth = CommonUtils.getScreenWidth(this);
        iconSize = CommonUtils.scaleTo720(46,screenWidth);

        // Offline at creation, the no-network image is shown until a resume or the retry in onClick
        // loads the list.
        if (!CommonUtils.isNetworkAvailable(this)) {
            noNetView.setVisibility(View.VISIBLE);
            noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
        }

            // The listener is set once but reads adapter and notices when tapped, so it always
            // uses the list from the latest load.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Codes come from setTypeText: 8 opens the partner's profile, 1-4 a commodity,
                    // 5-7 a topic, 10-12 an activity. 9 and 0 open nothing. itemTypes holds each
                    // bound row's code at its position.
                    List<Integer> itemTypes = adapter.getItemTypes();
                    Intent intent = null;
                    // Example: a follow notice is stored as code 8 and opens UserActivity with the
                    // partner's id under "id".
                    if (itemTypes.get(i) == 8) {
                        intent = new Intent(UserNoticesList.this, UserActivity.class);
                        intent.putExtra("id", notices.getItems().get(i).getPartner().getId());
                    } else if (itemTypes.get(i) == 1 || itemTypes.get(i) == 2 || itemTypes.get(i) == 3 || itemTypes.get(i) == 4) {
                        intent = new Intent(UserNoticesList.this, CommoditiesInfoActivity.class);
                        intent.putExtra("commoditiesId", notices.getItems().get(i).getData().getCommodity());
                    } else if (itemTypes.get(i) == 5 || itemTypes.get(i) == 6 || itemTypes.get(i) == 7) {
                        intent = new Intent(UserNoticesList.this, GongLueDetailActivity.class);
                        intent.putExtra("gongLueId", notices.getItems().get(i).getData().getTopic());
                    } else if (itemTypes.get(i) == 10 || itemTypes.get(i) == 11 || itemTypes.get(i) == 12) {
                        intent = new Intent(UserNoticesList.this, HuoDongDetailActivity.class);
                        intent.putExtra("huodongId", notices.getItems().get(i).getData().getActivity());
                    }
                    if (intent != null)
                        startActivity(intent);
                }
            });
    }



    @Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
        // When offline on resume nothing is requested, and whatever is on screen stays.
        if (CommonUtils.isNetworkAvailable(this)) {
            loadNotices(loadType);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

    private void markAllRead() {
        // Posts to noticesUrl, then the user id, then "/readall", with the access token sent as a
        // body parameter.
        RequestParams requestParams = new RequestParams(ApiUrls.noticesUrl + SharedPrefs.getUserId(this) + "/readall");
        requestParams.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
        RequestHelper.postRequest(handler, requestParams, 10, 2);
    }

    private void loadNotices(int loadType) {
        markAllRead();
		// The token travels in the query string of this GET, unlike the read-all POST.
		RequestParams requestParams = new RequestParams(ApiUrls.usersUrl + SharedPrefs.getUserId(this) + ApiUrls.noticesPath + ApiUrls.accessTokenQuery + SharedPrefs.getToken(this));
		RequestHelper.getRequest(handler, requestParams, loadType, 1);
	}

    /**
     * Created as a field of the activity, so it runs on the main thread and can touch views
     * directly.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;

			switch (msg.what) {
			case 1:
                //加载通知列表
                Gson gson = new Gson();
				notices = gson.fromJson(result, UserNoticesBean.class);
                // Items are removed in place, and i-- rechecks the item that moved into slot i.
                // Example: partners [A, null, null, B] become [A, B] after slot 1 is checked three
                // times.
                for (int i = 0; i < notices.getItems().size(); i++){
                    if (notices.getItems().get(i).getPartner() == null){
                        notices.getItems().remove(i);
                        i--;
                    }
                }
                // Any parsed reply hides the no-network view, whether or not the list is empty.
                noNetView.setVisibility(View.GONE);
                if (notices.getItems().size() > 0){
                    // A new adapter is built for each load, so its itemTypes always starts empty.
                    adapter = new NoticesAdapter();
                    emptyImage.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
				break;
			}
		}

	};


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Retry shows the no-network image again while offline; otherwise it hides that image
            // and reloads.
            case R.id.image_no_data:
                if (!CommonUtils.isNetworkAvailable(this)) {
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                } else {
                    noNetView.setVisibility(View.GONE);
                    loadNotices(loadType);
                }
                break;
        }
    }
    /**
     * Reads the activity's notices field directly, so the row count follows the latest parsed
     * reply.
     */
    class NoticesAdapter extends BaseAdapter {
        private List<Integer> itemTypes = new ArrayList<>();

        public List<Integer> getItemTypes() {
            return itemTypes;
        }

        public void setItemTypes(List<Integer> itemTypes) {
            this.itemTypes = itemTypes;
        }

        @Override
		public int getCount() {
			return notices.getItems().size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			NoticeHolder holder = null;
			if (view == null) {
                holder = new NoticeHolder();
				// Rows are inflated with the application context.
				view = View.inflate(getApplicationContext(), R.layout.item_usernotices, null);
                holder.content = (TextView) view.findViewById(R.id.tv_notices);
                holder.time = (TextView) view.findViewById(R.id.tv_time);
                holder.name = (TextView) view.findViewById(R.id.tv_name);
                holder.icon = (ImageView) view.findViewById(R.id.iv_folder);
                view.setTag(holder);
			} else {
                holder = (NoticeHolder) view.getTag();
            }

            // Each bind resets the avatar to a square of iconSize on both sides.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
            layout.width = iconSize;
            layout.height = iconSize;
            holder.icon.setLayoutParams(layout);

            // After the filter in handleMessage every item has a partner, so this branch binds
            // every row.
            if (notices.getItems().get(i).getPartner() != null){
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // An empty nickname or icon shows no name and the default photo, not the values of
                // the row this view showed before.
                if (!StringUtils.isEmpty(notices.getItems().get(i).getPartner().getNickname())){
                    holder.name.setText(notices.getItems().get(i).getPartner().getNickname());
                } else {
                    holder.name.setText("");
                }
                if (!StringUtils.isEmpty(notices.getItems().get(i).getPartner().getIcon())){
                    ImageLoader.getInstance().displayImage(notices.getItems().get(i).getPartner().getIcon(),holder.icon, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
                } else {
                    ImageLoader.getInstance().displayImage(null, holder.icon, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
                }
                // On a ParseException the stack trace is printed and the time text is left as it
                // was.
                try {
                    String dateTime = DateUtils.toLocalDateTime(notices.getItems().get(i).getAt());
                    // The string from DateUtils.toLocalDateTime must match the "yyyy-MM-dd
                    // HH:mm:ss" pattern to parse.
                    Date date = dateFormat.parse(dateTime);
                    holder.time.setText(DateUtils.formatRelative(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int index = setTypeText(notices.getItems().get(i).getType(), holder.content, notices.getTypes());
                // The code is kept at the row's position, so re-binds while scrolling leave the click targets right.
                while (itemTypes.size() <= i) {
                    itemTypes.add(0);
                }
                itemTypes.set(i, index);
            }
            return view;
        }
        /**
         * 根据通知的type设置提示文字，并返回对应的编号(未知type返回0)
         * */
        private int setTypeText(String type, TextView content, UserNoticesBean.Types types) {
            // The type is matched against the type names sent in the same reply, and the first
            // match wins. An unmatched type leaves the content text unchanged, and type must not
            // be null because equals is called on it.
            int index = 0;
            if (type.equals(types.getCommodity_zan())) {
                content.setText("赞了你分享的宝贝哦!");
                index = 1;
            } else if (type.equals(types.getCommodity_comment_at())){
                // Three kinds of @ mention share this text, but codes 2, 5 and 10 send the tap to
                // a commodity, a topic or an activity.
                content.setText("@ 你哦!");
                index = 2;
            } else if (type.equals(types.getCommodity_comment())){
                content.setText("评论了你发布的商品哦!");
                index = 3;
            } else if (type.equals(types.getCommodity_comment_reply())){
                content.setText("回复了你的评论哦!");
                index = 4;
            } else if (type.equals(types.getTopic_comment_at())){
                content.setText("@ 你哦!");
                index = 5;
            } else if (type.equals(types.getTopic_comment())){
                content.setText("你关注的专题有新评论了!");
                index = 6;
            } else if (type.equals(types.getTopic_comment_reply())){
                content.setText("你的评论有新回复了!");
                index = 7;
            }else if (type.equals(types.getFollow())){
                content.setText("关注了你哦!");
                index = 8;
            }else if (type.equals(types.getUnfollow())){
                content.setText("有人离开你了!");
                index = 9;
            }else if (type.equals(types.getActivity_comment_at())){
                content.setText("@ 你哦!");
                index = 10;
            }else if (type.equals(types.getActivity_comment())){
                content.setText("你关注的活动有新评论了!");
                index = 11;
            }else if (type.equals(types.getActivity_comment_reply())){
                content.setText("你的评论有新回复了!");
                index = 12;
            }
            return index;
        }
    }

    /**
     * Caches the avatar and three text views of a notice row.
     */
    class NoticeHolder {
        ImageView icon;
        TextView name,content,time;
    }
}
