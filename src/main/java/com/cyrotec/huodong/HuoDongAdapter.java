/*
 * Supplies Gallery items for a list of HuoDong entries. Each item is built from the item_huodong
 * layout, with a cover image above a bottom strip that shows the entry's D text. Item sizes are
 * recomputed on every bind from the screen height. The cover is loaded through the shared
 * ImageLoader using the options built with the default_huodong drawable. The list can be swapped
 * through setHuoDongs, followed by notifyDataSetChanged.
 */
package com.cyrotec.huodong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.HuoDong;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 活动适配器
 */
public class HuoDongAdapter extends BaseAdapter {


    private Context context;
    private List<HuoDong> huoDongs;
    private DisplayImageOptions displayOptions;
    private int screenWidth;
    private int screenHeight;


    public void setHuoDongs(List<HuoDong> huoDongs) {
        this.huoDongs = huoDongs;
    }

    /**
     * Screen dimensions are read once here, so every item uses the values cached at construction.
     */
    public HuoDongAdapter(Context context, List<HuoDong> huoDongs) {
        this.context = context;
        this.huoDongs = huoDongs;
        screenWidth=CommonUtils.getScreenWidth(context);
        screenHeight=CommonUtils.getScreenHeight(context);
        displayOptions = CommonUtils.buildImageOptions(R.drawable.default_huodong, false);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the Gallery shows no items instead of failing on size().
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
        HuoDongViewHolder viewHolder;
        // A recycled view carries its holder in its tag, so the findViewById lookups run only when
        // a new item is inflated.
        if (convertView == null) {
            viewHolder = new HuoDongViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_huodong, null);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HuoDongViewHolder) convertView.getTag();
        }

        // All sizes scale a 1280-pixel-tall reference by the real screen height, multiplying
        // before dividing to keep integer precision. On a 1920-pixel screen the item is 810 by
        // 1314, the cover 810 by 1092 and the bottom strip 810 by 222, so cover plus strip fill
        // the item height exactly.
        convertView.setLayoutParams(new Gallery.LayoutParams(540*screenHeight/1280, 876 * screenHeight / 1280));
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) viewHolder.cover.getLayoutParams();
        coverParams.width = 540 * screenHeight / 1280;
        coverParams.height = 728 * screenHeight / 1280;
        viewHolder.cover.setLayoutParams(coverParams);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) viewHolder.bottomLayout.getLayoutParams();
        bottomParams.width = 540 * screenHeight / 1280;
        bottomParams.height = 148 * screenHeight / 1280;
        viewHolder.bottomLayout.setLayoutParams(bottomParams);

        ImageLoader.getInstance().displayImage(huoDongs.get(position).getCover_original(), viewHolder.cover, displayOptions);
        // An empty D clears the title, so a recycled view never keeps the text of the item it
        // showed before.
        if(!StringUtils.isEmpty(huoDongs.get(position).getD())){
            viewHolder.title.setText(huoDongs.get(position).getD());
        }else {
            viewHolder.title.setText("");
        }
        return convertView;
    }


    class HuoDongViewHolder {
        ImageView cover;
        TextView title;
        LinearLayout bottomLayout;
    }

}
