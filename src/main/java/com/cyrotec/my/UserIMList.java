/*
 * Loads in two chained requests on each resume. loadList asks for the partner under the request
 * code LOAD_PARTNER. When that reply arrives, the handler asks for the chat with the partner's id
 * under LOAD_MESSAGES. Both replies come to the handler as JSON strings in msg.obj; it sets
 * partner and lastMessage and refreshes the adapter. The adapter's single row reads those two
 * fields directly. Parse errors and CODE_EMPTY replies switch the screen to tv_empty, and tapping
 * it calls loadList again.
 */
package com.cyrotec.my;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.CyroTecImBean;
import com.cyrotec.bean.IMBean;
import com.cyrotec.bean.IMList;
import com.cyrotec.bean.User;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.GeneralReturn;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 我的私信: the user's conversations. The app chats with one partner, "魔淘" (UserIM), so the list has its row:
 * the partner from the same lookup UserIM makes (messages from 魔淘), with the latest message of the
 * conversation (the chat URL UserIM polls). A row opens the chat (UserIM). "count" is the number of unread
 * messages, shown in the title until a chat is opened.
 */
public class UserIMList extends BaseActivity implements View.OnClickListener {
	/**
	 * These request codes go to RequestHelper and come back as msg.what, so the handler knows
	 * which reply it holds.
	 */
	private final int LOAD_PARTNER = 1;
	private final int LOAD_MESSAGES = 2;
	private Context context;
	private GeneralReturn rg_title;
	private ListView lv_userim_list;
	private TextView tv_empty;
	private User partner;
	/** The latest message of the conversation ("" when there is none); null until the conversation has loaded. */
	private String lastMessage;
	private ConversationAdapter adapter;

	@Override
	public void initLayout() {
		context = this;
		setContentView(R.layout.activity_userim_list);
		rg_title = (GeneralReturn) findViewById(R.id.rg_title);
		lv_userim_list = (ListView) findViewById(R.id.lv_userim_list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// Takes the unread count from the caller. An absent or zero count shows the bare title,
		// while 3 shows 私信(3).
		int count = getIntent().getIntExtra("count", 0);
		rg_title.getTv_title().setText(count > 0 ? "私信(" + count + ")" : "私信");
		rg_title.getBack().setOnClickListener(this);
		tv_empty.setOnClickListener(this);
		adapter = new ConversationAdapter();
		lv_userim_list.setAdapter(adapter);
		lv_userim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// UserIM marks the messages read.
				rg_title.getTv_title().setText("私信");
				startActivity(new Intent(context, UserIM.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from UserIM refreshes the latest message.
		loadList();
	}

	private void loadList() {
		// When offline, the text goes into tv_empty, and tapping it retries through onClick.
		if (!CommonUtils.isNetworkAvailable(context)) {
			showEmpty("当前没有网络");
			return;
		}
		try {
			// The name is URL-encoded as UTF-8 before it goes into the path. URLEncoder.encode
			// declares UnsupportedEncodingException, which is why this sits in a try block.
			RequestParams params = new RequestParams(ApiUrls.usersUrl + SharedPrefs.getUserId(context)
					+ ApiUrls.messagesFromPath + URLEncoder.encode("魔淘", "utf-8")
					+ ApiUrls.accessTokenQuery + SharedPrefs.getToken(context));
			RequestHelper.getRequest(handler, params, LOAD_PARTNER, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEmpty(String text) {
		tv_empty.setText(text);
		tv_empty.setVisibility(View.VISIBLE);
		lv_userim_list.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_empty:
			loadList();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PARTNER:
				try {
					// If the reply parses but has no from, partner becomes null and getId below
					// throws. The catch then shows the retry text.
					partner = new Gson().fromJson((String) msg.obj, CyroTecImBean.class).getFrom();
					RequestParams params = new RequestParams(ApiUrls.chatUrl + SharedPrefs.getUserId(context) + "/to/"
							+ partner.getId() + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context));
					// This second request starts only after a partner has been parsed, so the
					// messages are never asked for without a partner id.
					RequestHelper.getRequest(handler, params, LOAD_MESSAGES, 1);
				} catch (Exception e) {
					e.printStackTrace();
					showEmpty("加载失败，点击重试");
				}
				break;
			case LOAD_MESSAGES:
				try {
					List<IMList> items = new Gson().fromJson((String) msg.obj, IMBean.class).getItems();
					// Takes the final item of the list as the one to show. An empty list gives
					// null.
					IMList last = items.isEmpty() ? null : items.get(items.size() - 1);
					// An item with original set shows [图片], and any other item shows its msg. With
					// no messages the value is "", which is not null, so the row still appears,
					// with empty text.
					lastMessage = last == null ? "" : StringUtils.isEmpty(last.getOriginal()) ? last.getMsg() : "[图片]";
					adapter.notifyDataSetChanged();
					tv_empty.setVisibility(View.GONE);
					lv_userim_list.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					showEmpty("加载失败，点击重试");
				}
				break;
			case AppConstants.CODE_EMPTY:
				showEmpty("加载失败，点击重试");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	class ConversationAdapter extends BaseAdapter {
		/**
		 * The avatar options are built once per adapter and reused by every getView call.
		 */
		private DisplayImageOptions avatarOptions = CommonUtils.buildImageOptions(R.drawable.default_photo, false);

		@Override
		public int getCount() {
			// Shows one row once the conversation has loaded, even with no messages (lastMessage
			// is then ""). Before that, lastMessage is null and the list is empty.
			return lastMessage == null ? 0 : 1;
		}

		@Override
		public Object getItem(int position) {
			// Every position maps to the partner, since there is at most one row.
			return partner;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				// Inflates against parent without attaching, so the row gets layout params from
				// the list while ListView adds the row itself.
				view = LayoutInflater.from(context).inflate(R.layout.item_userim_list, parent, false);
				holder = new ViewHolder();
				holder.iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_name.setText(partner.getNickname());
			holder.tv_msg.setText(lastMessage);
			ImageLoader.getInstance().displayImage(partner.getIcon(), holder.iv_icon, avatarOptions);
			return view;
		}
	}

	class ViewHolder {
		CircleImageView iv_icon;
		TextView tv_name;
		TextView tv_msg;
	}
}
