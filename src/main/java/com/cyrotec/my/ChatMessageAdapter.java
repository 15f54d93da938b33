/*
 * Shows a chat conversation as a list whose rows are either incoming or outgoing messages. Each
 * row's side comes from comparing the sender id with the user id stored in SharedPrefs.
 * getItemViewType and getViewTypeCount expose the two sides as separate view types, so getView
 * only gets back a recycled row inflated from the same layout. Each row shows either a picture
 * (when the message has an original image URL) or text in a side-specific bubble, plus a square
 * avatar loaded from the sender's icon.
 */
package com.cyrotec.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.IMList;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter
{

    /**
     * Backs every row lookup. Each entry needs a sender with a non-null id, because getView and
     * getItemViewType call equals on it.
     */
    private List<IMList> messages;
    private LayoutInflater inflater;
    private Context context;
    private int avatarSize;
    private DisplayImageOptions avatarOptions;

    public ChatMessageAdapter(Context context, List<IMList> messages)
    {
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.context = context;

        // Computed once per adapter from screen width, then applied to both width and height of
        // every avatar.
        avatarSize = CommonUtils.scaleTo720(68, CommonUtils.getScreenWidth(context));
        avatarOptions = CommonUtils.buildImageOptions(R.drawable.default_photo, false);
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    public void setMessages(List<IMList> messages)
    {
        this.messages = messages;
    }

    /**
     * 获取当前条目的type
     */
    @Override
    public int getItemViewType(int position)
    {

        // For example, a message whose sender id equals the stored user id gives true and so type
        // 1; any other sender gives type 0.
        boolean isFromMe = messages.get(position).getFrom().getId()
                .equals(SharedPrefs.getUserId(context));

        return !isFromMe ? 0 : 1;// 0：ta发的 1：我发的
    }

    /**
     * 聊天消息界面的条目种类，我的和别人的-->2
     */
    @Override
    public int getViewTypeCount()
    {
        // Must match the two values returned by getItemViewType, 0 and 1, so the list keeps a
        // separate recycle pool for each side.
        return 2;
    }

    @Override
    public Object getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the position itself, so ids shift when messages are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChatViewHolder holder = null;
        // Same test as getItemViewType. Because the two sides are separate view types, any
        // convertView passed in here came from the same layout, and its tagged holder fits.
        boolean isFromMe = messages.get(position).getFrom().getId()
                .equals(SharedPrefs.getUserId(context));
        if (!isFromMe)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
                holder = new ChatViewHolder();
                holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);// 文本时间
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.tv_left_chatcontent);// 内容
                holder.contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_left_chatcontent);// 内容的背景
                holder.transparentLayer = (ImageView) convertView.findViewById(R.id.iv_transparent);// 透明图层
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_left_userhead);// 用户头像
                holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_left_chatcontent);
                // Stored at inflation and used later to pick the bubble background. It stays
                // correct on reuse because a recycled row only goes back to messages of the same
                // side.
                holder.fromSelf = isFromMe;
                convertView.setTag(holder);
            }
            else
            {
                holder = (ChatViewHolder) convertView.getTag();
            }
        }
        else
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
                holder = new ChatViewHolder();
                holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);// 文本时间
                // Both layouts use the same view ids, so a single holder shape and lookup sequence
                // serves either side.
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.tv_left_chatcontent);// 内容
                holder.transparentLayer = (ImageView) convertView.findViewById(R.id.iv_transparent);// 透明图层
                holder.contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_left_chatcontent);// 内容的背景
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_left_userhead);// 用户头像
                holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_left_chatcontent);
                holder.fromSelf = isFromMe;
                convertView.setTag(holder);
            }
            else
            {
                holder = (ChatViewHolder) convertView.getTag();
            }
        }
        // A non-empty original URL makes this a picture message. The text is then hidden, and the
        // transparent overlay layer is shown above the image.
        if (!StringUtils.isEmpty(messages.get(position).getOriginal()))
        {
            //含有图片
            holder.contentImage.setVisibility(View.VISIBLE);
            // The bubble background is swapped for a transparent one so the picture is not drawn
            // inside a chat bubble.
            holder.contentLayout.setBackgroundResource(R.drawable.transparent);
            ImageLoader.getInstance().displayImage(messages.get(position).getOriginal(), holder.contentImage, CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            holder.contentText.setVisibility(View.GONE);
            holder.transparentLayer.setVisibility(View.VISIBLE);
        }
        else
        {
            //不含有图片
            holder.transparentLayer.setVisibility(View.GONE);
            // A text message sets every visibility explicitly, because a recycled row may still
            // carry the picture state from its last use.
            if (!holder.fromSelf)
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_bg);
            }
            else
            {
                holder.contentLayout.setBackgroundResource(R.drawable.chatto_bg);
            }
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentImage.setVisibility(View.GONE);
        }
        // 加载聊天内容
        holder.contentText.setText(messages.get(position).getMsg());

        //设置头像和大小
        LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams) holder.avatar
                .getLayoutParams();
        // Overrides whatever size the layout declares, which also requires the avatar's parent to
        // be a LinearLayout.
        avatarParams.width = avatarSize;
        avatarParams.height = avatarSize;
        holder.avatar.setLayoutParams(avatarParams);

        // Uses the options built once in the constructor, with default_photo as placeholder.
        ImageLoader.getInstance().displayImage(messages.get(position).getFrom().getIcon(), holder.avatar, avatarOptions);

        return convertView;
    }

    static class ChatViewHolder
    {
        public TextView sendTime;
        public LinearLayout contentLayout;
        public TextView statusText;
        public TextView contentText;
        public boolean fromSelf;
        private CircleImageView avatar;
        private CircleImageView secondaryAvatar;
        ImageView contentImage;
        ImageView transparentLayer;
    }
}
