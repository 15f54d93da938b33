/*
 * Fills a list with news rows built from HuoDong entries: a thumbnail cover, the T text as title,
 * the D text as body, a relative time derived from getAt, and the like count. Tapping a row opens
 * either a web page or the in-app detail screen for result, with request code 5. The tap also
 * records the row in selectedPosition, which the hosting fragment reads back in onActivityResult
 * to patch that entry's like count. The list is replaced through setHuoDongs followed by
 * notifyDataSetChanged.
 */
package com.cyrotec.huodong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.HuoDong;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.DateUtils;
import com.cyrotec.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 资讯适配器
 */
public class ZiXunAdapter extends BaseAdapter {

    private Context context;
    private List<HuoDong> huoDongs;
    private DisplayImageOptions displayOptions;
    private int screenWidth;
    /**
     * -1 means no row has been opened yet; only a row click sets it, right after the activity is
     * launched.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setHuoDongs(List<HuoDong> huoDongs) {
        this.huoDongs = huoDongs;
    }

    public ZiXunAdapter(Context context, List<HuoDong> huoDongs) {
        this.context = context;
        this.huoDongs = huoDongs;
        screenWidth = CommonUtils.getScreenWidth(context);
        displayOptions = CommonUtils.buildImageOptions(R.drawable.default_zixun, false);
    }


    @Override
    public int getCount() {
        return huoDongs == null ? 0 : huoDongs.size();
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
        ZiXunViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ZiXunViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zixun, null);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.zanNum = (TextView) convertView.findViewById(R.id.tv_zan_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ZiXunViewHolder) convertView.getTag();
        }

        // The cover size is reapplied on every bind, scaling the 182 by 162 reference values to
        // the current screen width through CommonUtils.scaleTo720.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.cover.getLayoutParams();
        layoutParams.width = CommonUtils.scaleTo720(182, screenWidth);
        layoutParams.height = CommonUtils.scaleTo720(162, screenWidth);
        viewHolder.cover.setLayoutParams(layoutParams);

        ImageLoader.getInstance().displayImage(huoDongs.get(position).getCover_thumb(), viewHolder.cover, displayOptions);
        // Empty texts clear their view, so a recycled row never shows the previous item's title or
        // body.
        if (!StringUtils.isEmpty(huoDongs.get(position).getT())) {
            viewHolder.title.setText(huoDongs.get(position).getT());
        } else {
            viewHolder.title.setText("");
        }
        if (!StringUtils.isEmpty(huoDongs.get(position).getD())) {
            viewHolder.content.setText(huoDongs.get(position).getD());
        } else {
            viewHolder.content.setText("");
        }
        // The timestamp takes two steps. DateUtils turns getAt into a local date-time string that
        // must match the yyyy-MM-dd HH:mm:ss pattern below, and the parsed Date is then shown as
        // relative text. A ParseException only prints a stack trace.
        String data = DateUtils.toLocalDateTime(huoDongs.get(position).getAt());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(data);
            viewHolder.time.setText(DateUtils.formatRelative(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Concatenating with an empty string turns the count into text; passing the int straight
        // to setText would make Android treat it as a string resource id.
        viewHolder.zanNum.setText("" + huoDongs.get(position).getZans_count());
        // A new listener is attached on each bind, so it captures the current position rather than
        // the one the recycled view was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // External entries open WebViewActivity with the entry's URL, a fixed title and
                // flag 1; all others open HuoDongDetailActivity with the entry's id.
                if (huoDongs.get(position).is_out()) {
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", huoDongs.get(position).getUrl());
                    intent.putExtra("title", "详情");
                    intent.putExtra("flag", 1);
                } else {
                    intent = new Intent(context, HuoDongDetailActivity.class);
                    intent.putExtra("huodongId", huoDongs.get(position).getId());
                }
                ((Activity) context).startActivityForResult(intent, 5);
                // Recording the row lets the fragment know which entry's like count to update when
                // the result for request code 5 arrives. The cast above requires the adapter's
                // context to be an Activity.
                selectedPosition = position;
            }
        });

        return convertView;
    }


    class ZiXunViewHolder {
        ImageView cover;
        TextView title;
        TextView content;
        TextView time;
        TextView zanNum;
    }

}
