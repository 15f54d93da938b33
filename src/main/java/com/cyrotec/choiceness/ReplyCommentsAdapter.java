/*
 * Renders each sub-comment as one text row reading "replier回复target：content", and turns nicknames,
 * @mentions and #topics# into clickable spans. getView builds the spans in three passes over the
 * same string, and each span's click goes through TextSpanClick. Depending on the span, that opens
 * a user page, looks up a mentioned name over HTTP via getJsonData, or starts a topic search. The
 * TextView's boolean tag is state shared between the spans and the row's own click listener. A
 * span click clears it so the row click does not also open the reply screen.
 */
package com.cyrotec.choiceness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrotec.R;
import com.cyrotec.bean.SubComments;
import com.cyrotec.bean.User;
import com.cyrotec.my.UserActivity;
import com.cyrotec.search.SearchResultActivity;
import com.cyrotec.utils.CyroTecHttpUtils;
import com.cyrotec.utils.CyroTecUrl;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyCommentsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * url, commoditiesId and parentId are only forwarded as extras to AddCommentsActivity when a
	 * row is tapped.
	 */
	private String url;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	List<SubComments> list;
	private String commoditiesId;
	private String parentId ;//主评论的id
	public ReplyCommentsAdapter(Context context, List<SubComments> list,String commoditiesId,String url,String parentId) {
		this.context = context;
		this.list = list;
		this.url = url;
		this.commoditiesId=commoditiesId;
		this.parentId=parentId;
	}

	/**
	 * Only swaps the reference; callers need notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<SubComments> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(		
					R.layout.item_reply_comments, null);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			// The flag starts at true so the first plain click on a new row opens the reply
			// screen.
			viewHolder.tv_content.setTag(true);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both users are needed because their nicknames build the text and their ids back the
		// nickname spans.
		if (list.get(position).getUser()!=null&&list.get(position).getMain()!=null) {
			String replyNickName=list.get(position).getUser().getNickname();//回复昵称
			String commentNickName=list.get(position).getMain().getNickname();//被评论昵称
			String replyContentStr=replyNickName+"回复"+commentNickName+"："+list.get(position).getC();
			// Matches @, then 1 to 26 word, CJK or hyphen characters, then a required space. In
			// "@Tom hi" the match is "@Tom ", so a mention at the very end of the text gets no
			// span.
			Pattern pattern = Pattern.compile("@[\\w\\p{InCJKUnifiedIdeographs}-]{1,26} ");
			SpannableString spannableString=SpannableString.valueOf(replyContentStr);
			Matcher matcher = pattern.matcher(replyContentStr);
			while (matcher.find()) {
				String name=matcher.group();
				name=name.substring(1).trim();//去@人名 去空格
				int start=matcher.start();
				int end=matcher.end();
				// The type 2 span covers the @ and the trailing space too, and its value is the
				// bare nickname.
				spannableString.setSpan(new TextSpanClick(2, name,viewHolder.tv_content),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			//设置话题颜色
			Pattern topicPattern = Pattern.compile("#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#");
			// Topics are matched in the plain string, whose indices equal those of the spanned
			// copy. valueOf keeps the mention spans already set. For example "#tea#" gives the
			// topic "tea".
			SpannableString linkedText=SpannableString.valueOf(spannableString);
			Matcher topicMatcher = topicPattern.matcher(replyContentStr);
			while (topicMatcher.find()) {
				String name=topicMatcher.group();
				name = name.substring(1, name.length()-1);//截取话题
				int start=topicMatcher.start();
				int end=topicMatcher.end();
				linkedText.setSpan(new TextSpanClick(3, name,viewHolder.tv_content),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Nickname spans go on a third copy. Their offsets rely on the two-character "回复"
			// separator: for "Ann回复Bob：hi", Ann spans 0–3 and Bob spans 5–8.
			SpannableString ss=new SpannableString(linkedText);
			ss.setSpan(new TextSpanClick(1, list.get(position).getUser().getId(),viewHolder.tv_content),0,replyNickName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(1, list.get(position).getMain().getId(),viewHolder.tv_content),replyNickName.length()+2,replyNickName.length()+commentNickName.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_content.setText(ss);
			
			viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The flag is false only when a span has just handled the touch.
					boolean clickable=(Boolean) view.getTag();//判断点击的是评论文字还是点击话题和@
					if (clickable) {
						// startActivityForResult with request code 2 means context must be an
						// Activity. mainId is the id of this row's author, the user being
						// answered.
						Intent intent=new Intent(context, AddCommentsActivity.class);
						intent.putExtra("parentId", parentId);
						intent.putExtra("commoditiesId", commoditiesId);
						intent.putExtra("mainId", list.get(position).getUser().getId());
						intent.putExtra("url", url);
						((Activity) context).startActivityForResult(intent, 2);
					}else {
						// Resetting the flag lets the next plain click open the reply screen
						// again.
						view.setTag(true);
					}
					
				}
			});
			// LinkMovementMethod is what lets the ClickableSpans receive touches at all.
			viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return convertView;
	}
	
	/**
	 * type picks the action: 1 opens a user page for the id in value, 2 resolves a mentioned
	 * nickname, and 3 searches a topic. textView is the row whose flag gets cleared.
	 */
	private final class TextSpanClick extends ClickableSpan {
		private String value;
		private int type;
		private TextView textView;

		public TextSpanClick(int type, String value, TextView textView) {
			this.type = type;
			this.value = value;
			this.textView = textView;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Nickname spans (type 1) draw in a brown tone, while mentions and topics draw in
			// blue.
			if (type == 1) {
				ds.setARGB(255, 152, 106, 87);
			} else {
				ds.setARGB(255, 49, 157, 206);
			}
			ds.setUnderlineText(false); // 设置下换线
		}

		public void onClick(View view) {
			switch (type) {
			case 1:
				textView.setTag(false);
				Intent userIntent=new Intent(context, UserActivity.class);
				userIntent.putExtra("id", value);
				context.startActivity(userIntent);
				break;
			case 2:
				textView.setTag(false);
				// Here value is a nickname, not an id, so the user is fetched first by appending
				// the name to getUserID.
				getJsonData(CyroTecUrl.getUserID+value);
				break;

			case 3:
				textView.setTag(false);
				Intent  intent=new Intent(context, SearchResultActivity.class);
				intent.putExtra("keyword", value);
				// The topic is searched under the activity search type.
				intent.putExtra("type",CyroTecUrl.searchType_activity);//搜索具体类型
				context.startActivity(intent);
			default:
				break;
			}

		}

	}
	
	
	
	/**
	 * 请求json数据
	 * @param url
	 */
	private void getJsonData(String url) {
		// A parsed User with a non-empty id opens that user's page, and anything else shows a "no
		// such person" toast. Parse exceptions are only printed and request failures do nothing,
		// so the user sees no feedback then.
		CyroTecHttpUtils.getCyroTecHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					User info=new Gson().fromJson(responseInfo.result, User.class);
					if (info!=null&&!StringUtils.isEmpty(info.getId())) {
						Intent intent=new Intent(context, UserActivity.class);
						intent.putExtra("id", info.getId());
						context.startActivity(intent);
					}else {
						CommonUtils.showToast(context, "木有这个人哟~");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}
	class ViewHolder {
		TextView tv_content;//直接显示内容
	}

}
