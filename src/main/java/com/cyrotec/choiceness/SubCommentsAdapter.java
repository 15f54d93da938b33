/*
 * Renders the replies under one parent comment as lines of the form "user 回复 main：text", with
 * clickable spans on both names, on @mentions and on #topics. Name spans open a profile by id.
 * Mention spans send a user-search GET whose reply this class's Handler handles under what 1.
 * Topic spans open a search screen. Tapping elsewhere on the line opens AddCommentsActivity to
 * answer the reply's author under the same parentId, and a span tap sets the text view's tag to
 * false so that same tap skips the reply screen.
 */
package com.cyrotec.choiceness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.cyrotec.R;
import com.cyrotec.bean.SubComments;
import com.cyrotec.bean.User;
import com.cyrotec.my.UserActivity;
import com.cyrotec.search.SearchResultActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

public class SubCommentsAdapter extends BaseAdapter {
    private Context context;
    List<SubComments> subComments;
    private String url;
    private String commoditiesId;
    private String parentId;
    private final int replyType = 1;
    /**
     * Bound to the looper of the thread that builds the adapter. Case 1 parses the user-search
     * body as a User, then either opens that profile or shows a not-found toast; parse failures
     * are only logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        Gson gson = new Gson();
                        User user = gson.fromJson(response, User.class);
                        if (user == null || StringUtils.isEmpty(user.getId())) {
                            CommonUtils.showToast(context, "木有这个人哟~");
                            return;
                        } else {
                            Intent intent = new Intent(context, UserActivity.class);
                            intent.putExtra("id", user.getId());
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public SubCommentsAdapter(Context context, List<SubComments> subComments, String commoditiesId, String url, String parentId) {
        this.context = context;
        this.subComments = subComments;
        this.url = url;
        this.commoditiesId = commoditiesId;
        this.parentId = parentId;
    }

    public void setSubComments(List<SubComments> subComments) {
        this.subComments = subComments;
    }

    @Override
    public int getCount() {
        // subComments must be non-null; CommentsAdapter passes a list it has already stripped of
        // entries without main.
        return subComments.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_comments, null);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.contentView.setTag(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows missing user or main get no new text or listener in this bind.
        if (subComments.get(position).getUser() != null && subComments.get(position).getMain() != null) {
            String prefix = subComments.get(position).getUser().getNickname() + " 回复 ";
            String mainUserName = subComments.get(position).getMain().getNickname();
            String s = null;
            if (!StringUtils.isEmpty(subComments.get(position).getC())){
                // The two trailing spaces let a final @mention be closed by a space. Empty content
                // still yields the names and the full-width colon.
                s = prefix + mainUserName + "：" + subComments.get(position).getC() + "  ";
            } else {
                s = prefix + mainUserName + "：  ";
            }

            // Mentions are matched across the whole line, names included, as "@" up to the first
            // space. The value drops the "@" and the space.
            Pattern pattern = Pattern.compile("@.*? ");
            SpannableString ss = SpannableString.valueOf(s);
            Matcher matcher = pattern.matcher(s);
            while (matcher.find()) {
                String parseStr = matcher.group().substring(1).trim();
                int start = matcher.start();
                int end = matcher.end();
                ss.setSpan(new ReplyLinkSpan(2, parseStr, holder.contentView), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Topic spans join the mention spans on the same text; offsets come from s, which has
            // the same characters.
            Pattern topicPattern = Pattern.compile("#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#");
            SpannableString linkedText = SpannableString.valueOf(ss);
            Matcher topicMatcher = topicPattern.matcher(s);
            while (topicMatcher.find()) {
                String topic = topicMatcher.group();
                topic = topic.substring(1, topic.length() - 1);
                int start = topicMatcher.start();
                int end = topicMatcher.end();
                linkedText.setSpan(new ReplyLinkSpan(3, topic, holder.contentView), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The name spans go on a copy that already carries the mention and topic spans.
            SpannableString ssResult = new SpannableString(linkedText);
            // For nickname "Ann" and main "Bo", prefix is "Ann 回复 " (7 chars). The user span
            // covers 0 to 7, including the separator, and the main span covers 7 to 9, ending
            // before the colon.
            ssResult.setSpan(new ReplyLinkSpan(1, subComments.get(position).getUser().getId(),
                    holder.contentView), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssResult.setSpan(new ReplyLinkSpan(1, subComments.get(position).getMain().getId(),
                    holder.contentView), prefix.length(), prefix.length() + mainUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssResult);

            // The reply goes to this reply's author as mainId but keeps the parent comment's id,
            // so it lands in the same thread. context must be an Activity for the result request.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((boolean) v.getTag()) {
                        if (CommonUtils.requireLogin(context)) {
                            Intent intent = new Intent(context, AddCommentsActivity.class);
                            intent.putExtra("parentId", parentId);
                            intent.putExtra("commoditiesId", commoditiesId);
                            intent.putExtra("mainId", subComments.get(position).getUser().getId());
                            intent.putExtra("name", subComments.get(position).getUser().getNickname());
                            intent.putExtra("url", url);
                            ((Activity) context).startActivityForResult(intent, 2);
                        }
                    } else {
                        v.setTag(true);
                    }
                }
            });
            // Without this the spans are drawn but never receive taps.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return convertView;
    }

    class ViewHolder {
        TextView contentView;
    }

    /**
     * The value is a user id for type 1, a mention name for type 2 and a topic for type 3. Type 1
     * draws in one color and the others in another, all without underline.
     */
    private final class ReplyLinkSpan extends ClickableSpan {
        private int type;
        private String value;
        private TextView textView;

        public ReplyLinkSpan(int type, String value, TextView textView) {
            this.type = type;
            this.value = value;
            this.textView = textView;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (type == 1) {
                ds.setARGB(255, 152, 106, 87);
            } else {
                ds.setARGB(255, 49, 157, 206);
            }
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Every handled type first sets the text view's tag to false, so the listener set in
            // getView resets the flag instead of opening the reply screen for the same tap.
            switch (type) {
                case 1: // my.UserActivity Page
                    textView.setTag(false);
                    Intent userIntent = new Intent(context, UserActivity.class);
                    userIntent.putExtra("id", value);
                    context.startActivity(userIntent);
                    break;
                case 2: // mentions
                    textView.setTag(false);
                    try {
                        String encodeStr = URLEncoder.encode(value, "UTF-8");
                        // The name is UTF-8 URL-encoded, and the stored access token is appended
                        // as a query before the lookup is sent.
                        requestUserInfo(ApiUrls.userSearchUrl + encodeStr + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: // hashtag #
                    textView.setTag(false);
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("keyword", value);
                    intent.putExtra("type", ApiUrls.activityPath);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The 1 passed here is the same value the handler's case 1 answers.
     */
    private void requestUserInfo(String url) {
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(handler, params, 1, 2);
    }
}
