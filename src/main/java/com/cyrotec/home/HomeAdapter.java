/*
 * Binds a list of GongLue items to one card layout per row: a day header when the day differs from
 * the previous item's, text, a zans count, a resized cover image and two click targets. Tapping
 * the image stores the position in currentPosition and opens a web page or a detail screen with
 * request code 2. Tapping the zan area posts an add or cancel request, and its reply is forwarded
 * as a Message to the Handler the owner passed in. The owner reaches the zan layout bound at a
 * position through zanViews.
 */
package com.cyrotec.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.GongLue;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.DateUtils;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

class HomeAdapter extends RecyclerView.Adapter {
    private Context context;


    /**
     * Held by reference, not copied, so an owner that appends to this same list object and then
     * calls insertGongLues sees the new rows.
     */
    private List<GongLue> gongLues;

    /**
     * Width in pixels used to size each cover image; the fragment passes the screen width.
     */
    private int itemWidth;

    private DisplayImageOptions imageOptions = CommonUtils.buildRoundedImageOptions(R.drawable.test_default, 15);



    /**
     * Maps a position to the zan layout last bound there and is refreshed on every bind; the
     * owner's Handler looks up msg.arg1 here to restyle and animate the view after a successful
     * zan reply.
     */
    private HashMap<Integer, LinearLayout> zanViews = new HashMap<Integer, LinearLayout>();

    /**
     * Position of the last tapped image, starting at 0; the owner reads it back when the launched
     * screen returns a result.
     */
    private int currentPosition = 0;
    private Handler handler;


    public HomeAdapter(Context context, List<GongLue> gongLues,int itemWidth,Handler handler) {
        this.context = context;
        this.gongLues = gongLues;
        this.itemWidth = itemWidth;
        this.handler = handler;

    }

    public void setGongLues(List<GongLue> gongLues){
        this.gongLues = gongLues;
    }

    /**
     * Swaps the list reference, then notifies an insertion starting at size, the index where new
     * rows begin; the fragment passes 0 after a refresh and the old row count after appending a
     * page.
     */
    public  void insertGongLues(List<GongLue> gongLues,int size){
        this.gongLues = gongLues;
        this.notifyItemRangeInserted(size, gongLues.size());
    }

    public HashMap<Integer, LinearLayout> getZanViews() {
        return zanViews;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only place holders are made.
        bindItem((HomeViewHolder) holder, position);

    }

    @Override
    public int getItemCount() {
        return gongLues == null ? 0 : gongLues.size();
    }

    /**
     * viewType is ignored, so every row uses the same card layout.
     */
    public HomeViewHolder createItemHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_choiceness_listview, null);
        return new HomeViewHolder(view);
    }

    public class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView tv_date;

        ImageView iv_image;

        LinearLayout ll_zans;


        TextView tv_number;
        TextView tv_content;

        public HomeViewHolder(View view) {
            super(view);

            tv_date = (TextView) view.findViewById(R.id.tv_date);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);

            ll_zans = (LinearLayout) view.findViewById(R.id.ll_zans);
            tv_number = (TextView) view.findViewById(R.id.tv_number);

            tv_content = (TextView) view.findViewById(R.id.tv_content);


        }

        public void setPosition(int position) {
            currentPosition = position;

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public void bindItem(final HomeViewHolder holder, final int position) {

        try {
            String currentDateTime = DateUtils.toLocalDateTime(gongLues.get(position).getAt());
            // The first ten characters of the local date-time string act as the day key; a string
            // shorter than ten throws, and the catch then hides the header.
            String currentDay =  currentDateTime.substring(0, 10);

            // Item 0 compares against a single space, which never equals a ten-character key, so
            // the first row always shows its header.
            String previousDay = " ";
            if ((position - 1) >= 0){
                String beforeDateTime = DateUtils.toLocalDateTime(gongLues.get(position - 1).getAt());
                 previousDay =beforeDateTime.substring(0, 10);
            }

                 // the date header is shown only on the first item of each day
                 if (previousDay != null && !previousDay.equals(currentDay)) {

                     holder.tv_date.setVisibility(View.VISIBLE);
                     // Header text is the day key, a space and the weekday name looked up from
                     // that key.
                     String weekDay = DateUtils.getWeekdayName(DateUtils.getWeekdayIndex(currentDay));
                     holder.tv_date.setText(currentDay + " " + weekDay);

                 } else {
                     holder.tv_date.setVisibility(View.GONE);
                 }



        } catch (Exception e) {

            e.printStackTrace();

            // A date failure hides the header, so a recycled holder does not keep an old header.
            holder.tv_date.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(gongLues.get(position).getT())){

            holder.tv_content.setText(gongLues.get(position).getT());

        }
        else {
            holder.tv_content.setText("");
        }

        holder.tv_number.setText(gongLues.get(position).getZans_count() + "");
            // Layout params are set on every bind, so all cards share one size: the width is
            // itemWidth minus 16 dp in pixels, and the height comes from scaleTo720 with 314 and
            // itemWidth.
            int width = (itemWidth - CommonUtils.dp2px(context, 16.0F));
            int height = CommonUtils.scaleTo720(314, itemWidth);


            holder.iv_image.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            if (!StringUtils.isEmpty(gongLues.get(position).getCover_original())) {
                ImageLoader.getInstance().displayImage(gongLues.get(position).getCover_original(), holder.iv_image, imageOptions);

            } else {
                // No cover: the empty-URL picture, so a recycled holder drops the previous item's one.
                ImageLoader.getInstance().displayImage(null, holder.iv_image, imageOptions);
            }



            holder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent ;
                    // Recorded before launching, so the fragment's onActivityResult knows which
                    // item a returned zan state belongs to.
                    setCurrentPosition(position);
                    // is_out selects an external page opened by URL in WebViewActivity; otherwise
                    // the detail screen gets only the item id. The cast requires context to be an
                    // Activity.
                    if (gongLues.get(position).is_out()) {
                         intent  = new Intent(context,WebViewActivity.class);
                        intent.putExtra("url",gongLues.get(position).getUrl());
                        intent.putExtra("title","详情");
                        intent.putExtra("flag",1);
                    }
                    else {
                         intent = new Intent(context, GongLueDetailActivity.class);
                        intent.putExtra("gongLueId", gongLues.get(position).getId());
                    }
                    ((Activity)context).startActivityForResult(intent, 2);

                }
            });


         // Background is set on every bind from isZaned, so a recycled holder shows the state of
         // its current item.
         if (gongLues.get(position).isZaned()){
            holder.ll_zans.setBackgroundResource(R.drawable.ischoiceness_background);
        }else {
             holder.ll_zans.setBackgroundResource(R.drawable.test_choiceness_background);
        }
        zanViews.put(position, holder.ll_zans);

        holder.ll_zans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored user id, the tap opens sign-in and sends nothing.
                if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
                    Intent intent = new Intent(context, SigninActivity.class);
                    ((Activity)context).startActivityForResult(intent, 2);
                } else {

                    // The current flag picks the direction: a zaned item sends a cancel, any other
                    // an add. The model is changed only when the owner handles the reply.
                    if (gongLues.get(position).isZaned()){
                        sendZanRequest(CANCEL_ZANS, ApiUrls.topicsUrl + gongLues.get(position).getId() +ApiUrls.zansCancelPrefix, SharedPrefs.getToken(context),position);
                    }
                    else {
                        sendZanRequest(ZANS, ApiUrls.topicsUrl + gongLues.get(position).getId() + ApiUrls.zansPath, SharedPrefs.getToken(context),position);
                    }


                }

            }
        });

    }

    /**
     * These values must equal HomeFragment's CANCEL_ZANS and ZANS, because its Handler switches on
     * msg.what.
     */
    private  final static  int CANCEL_ZANS = 5;
    private  final static  int ZANS = 4;

    /**
     * Posts the token as a body parameter; type and position go back in the Message, so the owner
     * knows which item and which direction the reply concerns.
     */
    private  void sendZanRequest(final int type,String url,String token,final int position)
    {
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter(ApiUrls.accessTokenParam,token);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                handleResponse(result);

            }

            public void handleResponse(String result) {
                try {

                    Message msg =new Message();
                    msg.what = type;
                    msg.arg1 = position;
                    // A null or empty reply sends no Message, so the owner never learns of it.
                    if(result!=null&&result.length()>0){
                        msg.obj= result;
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows only a toast with the exception message; no Message is
                // sent.
                CommonUtils.showToast(context, "修改失败" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
