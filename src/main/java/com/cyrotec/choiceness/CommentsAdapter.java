/*
 * Binds top-level comments for one commodity to rows. Each row shows the avatar, nickname,
 * relative time, zan icon and count, and the comment text with clickable @mentions and #topics,
 * plus a nested SubCommentsAdapter for its replies. getView sets every click listener again on
 * each bind so each one captures the row's current position, and it records the row's zan icon in
 * zanImageViews for callers of getZanImageViews. A tap on the text opens AddCommentsActivity to
 * write a reply. A tap on a link span first sets the text view's Boolean tag to false, so that
 * same tap skips the reply screen. Zan requests leave through sendZan with the owner's handler,
 * and mention lookups go through openUserPage.
 */
package com.cyrotec.choiceness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.CommentsItems;
import com.cyrotec.bean.SubComments;
import com.cyrotec.bean.User;
import com.cyrotec.bean.ZanUserInfo;
import com.cyrotec.my.UserActivity;
import com.cyrotec.search.SearchResultActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.DateUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentsAdapter extends BaseAdapter {

    private Context context;
    private List<CommentsItems> comments;
    /**
     * commoditiesId and url are joined with ApiUrls parts to build the zan URL in sendZan, and
     * both are also forwarded to the reply screen and the nested adapter.
     */
    private String commoditiesId;
    private String url;
    /**
     * Supplied by the owner and passed on to RequestHelper in sendZan; no message handling for it
     * exists in this class.
     */
    private Handler handler;
    private LinearLayout.LayoutParams itemLayoutParams;
    private DisplayImageOptions imageOptions;
    private DateFormat dateFormat;
    private int screenWidth;
    /**
     * Maps a list position to the ImageView last bound for it. Because rows are recycled, one
     * ImageView can sit under several positions, and a position's entry is replaced only when that
     * position is bound again.
     */
    private HashMap<Integer, ImageView> zanImageViews = new HashMap<>();

    public CommentsAdapter(Context context, List<CommentsItems> comments, String commoditiesId, String url, Handler handler) {
        this.comments = comments;
        this.context = context;
        this.commoditiesId = commoditiesId;
        this.url = url;
        this.handler = handler;

        // Parses the local time string that DateUtils.toLocalDateTime returns in getView, so the
        // two formats must agree.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        screenWidth = CommonUtils.getScreenWidth(context);
        imageOptions = CommonUtils.buildRoundedImageOptions(R.drawable.default_photo, 0);
        // Square avatar size for every row, computed once from 70 and the screen width through
        // CommonUtils.scaleTo720 and applied on each bind.
        itemLayoutParams = new LinearLayout.LayoutParams(CommonUtils.scaleTo720(70, screenWidth),
                CommonUtils.scaleTo720(70, screenWidth));
    }

    /**
     * Returns the field itself, so the caller sees later puts from getView.
     */
    public HashMap<Integer, ImageView> getZanImageViews() {
        return zanImageViews;
    }

    /**
     * Swaps the list reference only; nothing here triggers a redraw.
     */
    public void setComments(List<CommentsItems> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // comments must be non-null; there are no header or footer rows, so the count is exactly
        // the list size.
        return comments.size();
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
        // A new row inflates item_comments and caches its views in a ViewHolder. The text view's
        // tag starts as true, which lets a plain tap open the reply screen.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comments, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
            holder.zanCountView = (TextView) convertView.findViewById(R.id.tv_zan_num);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_comments);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.commentList = (NoScrollListView)convertView.findViewById(R.id.lv_commentList);
            holder.contentView.setTag(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (CommonUtils.isNotEmpty(comments)) {
            List<SubComments> subComments = comments.get(position).getSub_comments();
            // CommonUtils filters the replies first. The loop below then drops every reply without
            // a main user, because the nested adapter builds each line from both user and main.
            subComments = CommonUtils.removeInvalidSubComments(subComments);
            if (subComments != null && subComments.size() > 0) {
                holder.commentList.setVisibility(View.VISIBLE);
                for (int i = 0; i < subComments.size(); i++) {
                    if (subComments.get(i).getMain() == null) {
                        subComments.remove(i);
                        // Stepping i back re-checks the element that slid into slot i. For [A, B,
                        // C] where A and B lack main: A is removed at i=0, i returns to 0, B is
                        // removed, and C is kept.
                        i--;
                    }
                }
                // A fresh nested adapter is set on every bind and carries this comment's id as
                // parentId, so replies written from it attach under this comment.
                SubCommentsAdapter subAdapter = new SubCommentsAdapter(context, subComments, commoditiesId, url,
                        comments.get(position).getId());
                holder.commentList.setAdapter(subAdapter);
            } else {
                holder.commentList.setVisibility(View.GONE);
            }
            holder.avatar.setLayoutParams(itemLayoutParams);
            if (!StringUtils.isEmpty(comments.get(position).getUser().getIcon())) {
                ImageLoader.getInstance().displayImage(comments.get(position).getUser().getIcon(),
                        holder.avatar, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            } else {
                // An empty address shows the default and drops a load still running for a reused row.
                ImageLoader.getInstance().displayImage(null, holder.avatar, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            }
            if (!StringUtils.isEmpty(comments.get(position).getUser().getNickname())) {
                holder.nicknameView.setText(comments.get(position).getUser().getNickname());
            } else {
                // Cleared explicitly so a recycled row does not keep the previous row's nickname.
                holder.nicknameView.setText("");
            }
            try {
                // The server time is converted to a local string, parsed with dateFormat and shown
                // in relative form. A ParseException is only logged, and the time text is left as
                // it was.
                String localTime = DateUtils.toLocalDateTime(comments.get(position).getAt());
                holder.timeView.setText(DateUtils.formatRelative(dateFormat.parse(localTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The icon depends on whether the signed-in user's id appears in this comment's zans
            // list.
            if (isZanedByCurrentUser(comments.get(position).getZans())) {
                holder.zanIcon.setImageResource(R.drawable.zan_yi);
            } else {
                holder.zanIcon.setImageResource(R.drawable.zan_no);
            }
            // Prefixing an empty string turns the count into text; setText with a bare int would
            // be read as a resource id.
            holder.zanCountView.setText("" + comments.get(position).getZans_count());

            if (!StringUtils.isEmpty(comments.get(position).getC())) {
                // The two trailing spaces let a mention at the very end still be closed by the
                // space the lazy pattern needs. For "hi @amy", s is "hi @amy  ", the match is
                // "@amy " from 3 to 8, and the span value is "amy".
                String s = comments.get(position).getC() + "  ";
                Pattern pattern = Pattern.compile("@.*? ");
                SpannableString ss = SpannableString.valueOf(s);
                Matcher matcher = pattern.matcher(s);
                while (matcher.find()) {
                    String parseStr = matcher.group().substring(1).trim();
                    int start = matcher.start();
                    int end = matcher.end();
                    ss.setSpan(new CommentLinkSpan(2, parseStr, holder.contentView), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A topic is a # followed by one or more printable ASCII or CJK ideograph
                // characters other than #, then a closing #. "#tea time#" gives the value "tea
                // time", and the span covers both hashes.
                Pattern topicPattern = Pattern.compile("#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#");
                // valueOf returns ss itself, so mention and topic spans end up on one text.
                // Offsets taken from s line up because s and ss hold the same characters.
                SpannableString linkedText = SpannableString.valueOf(ss);
                Matcher topicMatcher = topicPattern.matcher(s);
                while (topicMatcher.find()) {
                    String topic = topicMatcher.group();
                    topic = topic.substring(1, topic.length() - 1);
                    int start = topicMatcher.start();
                    int end = topicMatcher.end();
                    linkedText.setSpan(new CommentLinkSpan(3, topic, holder.contentView), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contentView.setText(linkedText);
            } else {
                holder.contentView.setText("");
            }
            // Recorded on every bind so this position's entry points at the icon currently showing
            // it.
            zanImageViews.put(position, holder.zanIcon);

            // A zan is sent only when the current user is not already in the zans list, so further
            // taps after zanning do nothing.
            holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isZanedByCurrentUser(comments.get(position).getZans())) {
                        sendZan(comments.get(position).getId(), position);
                    }
                }
            });
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag of false means a link span handled this tap, so the flag is reset and
                    // the reply screen is skipped. Otherwise the reply targets this comment as
                    // parentId and its author as mainId. context must be an Activity for the
                    // result request.
                    if ((boolean) v.getTag()) {
                        if (CommonUtils.requireLogin(context)) {
                            Intent intent = new Intent(context, AddCommentsActivity.class);
                            intent.putExtra("commoditiesId", commoditiesId);
                            intent.putExtra("parentId", comments.get(position).getId());
                            intent.putExtra("mainId", comments.get(position).getUser().getId());
                            intent.putExtra("name", comments.get(position).getUser().getNickname());
                            intent.putExtra("url", url);
                            ((Activity) context).startActivityForResult(intent, 2);
                        }
                    } else {
                        v.setTag(true);
                    }
                }
            });
            // Opens the author's profile directly by id, with no lookup request.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userIntent = new Intent(context, UserActivity.class);
                    userIntent.putExtra("id", comments.get(position).getUser().getId());
                    context.startActivity(userIntent);
                }
            });

        }
        // Set for every row so the ClickableSpans receive taps; without a movement method they are
        // drawn but never fire.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

        return convertView;
    }

    /**
     * GETs the given user-search URL through xUtils. On success the body is parsed by Gson as a
     * User: with an id, that profile opens; without one, a not-found toast is shown. Errors and
     * cancellation have empty handlers, so a failed lookup shows nothing.
     */
    private void openUserPage(String requestURL) {
        final RequestParams params = new RequestParams(requestURL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleUserResponse(result);
            }

            public void handleUserResponse(String response) {
                try {
                    Gson gson = new Gson();
                    User user = gson.fromJson(response, User.class);
                    if (user == null || StringUtils.isEmpty(user.getId())) {
                        CommonUtils.showToast(context, "木有这个人哟~");
                    } else {
                        Intent intent = new Intent(context, UserActivity.class);
                        intent.putExtra("id", user.getId());
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    class ViewHolder {
        TextView contentView;
        CircleImageView avatar;
        TextView nicknameView;
        TextView timeView;
        LinearLayout zanLayout;
        ImageView zanIcon;
        TextView zanCountView;
        NoScrollListView commentList;
    }

    /**
     * This adapter creates type 2 spans, whose value is the name after @, and type 3 spans, whose
     * value is the text between the hashes. Type 1 only selects the other draw color.
     */
    private final class CommentLinkSpan extends ClickableSpan {
        private int type;
        private String value;
        private TextView textView;

        public CommentLinkSpan(int linkType, String linkValue, TextView textView) {
            this.type = linkType;
            this.value = linkValue;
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
            // Links are recolored but not underlined.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Each handled type first sets the owning text view's tag to false, so the listener
            // set in getView resets the flag instead of opening the reply screen for this same
            // tap.
            switch (type) {
                case 2: // mentions
                    textView.setTag(false);
                    try {
                        // The name is URL-encoded as UTF-8 before it is appended, so spaces and
                        // CJK characters survive in the query.
                        String encodeStr = URLEncoder.encode(value, "UTF-8");
                        openUserPage(ApiUrls.userSearchUrl + encodeStr);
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
     * Returns false when no user id is stored or the list is empty. Otherwise it scans for the
     * first entry whose user id equals the stored id and stops there.
     */
    private boolean isZanedByCurrentUser(List<ZanUserInfo> zanUserInfos) {
        boolean isZaned = false;
        String currentUserId = SharedPrefs.getUserId(context);
        if (!StringUtils.isEmpty(currentUserId) && CommonUtils.isNotEmpty(zanUserInfos)) {
            for (int i = 0; i < zanUserInfos.size(); i++) {
                if (currentUserId.equals(zanUserInfos.get(i).getUser().getId())) {
                    isZaned = true;
                    break;
                }
            }
        }
        return isZaned;
    }

    private void sendZan(final String commentsId, final int position) {
        // requireLogin gates the request; with no network a toast is shown and nothing is sent.
        if (CommonUtils.requireLogin(context)) {
            if (!CommonUtils.isNetworkAvailable(context)) {
                CommonUtils.showNetworkErrorToast(context);
            } else {
                // The URL is url, commodity id, comments path, comment id and zan path joined with
                // no added separators, so each part must carry its own slashes.
                RequestParams params = new RequestParams(url + commoditiesId + ApiUrls.commentsPath + commentsId + ApiUrls.zanPath);
                params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(context));
                // The row position is handed to RequestHelper along with the owner's handler.
                RequestHelper.postRequestWithArg(handler, params, 50, 404, position);
            }
        }
    }
}
