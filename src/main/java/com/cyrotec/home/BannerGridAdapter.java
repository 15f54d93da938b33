/*
 * Fills a grid with one square thumbnail per Banner, loaded through the shared ImageLoader, and
 * sends a tap on a cell to CommonUtils.handleBannerClick with the whole banner list and that
 * cell's position.
 */
package com.cyrotec.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotec.R;
import com.cyrotec.bean.Banner;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BannerGridAdapter extends BaseAdapter {

    private Context context;
    private List<Banner> banners;
    /**
     * Read once in the constructor; each cell's side is scaled from it in getView.
     */
    private int screenWidth;

    public BannerGridAdapter(Context context, List<Banner> banners) {
        this.context = context;
        this.banners = banners;
        screenWidth = CommonUtils.getScreenWidth(context);
    }

    /**
     * Only replaces the list reference; the grid redraws with it once the caller calls
     * notifyDataSetChanged.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        GridHolder holder;
        if (view == null) {
            holder = new GridHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_shouye_tag_grid, null);
            holder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }
        // Width and height come from the same scaled value, so each thumbnail is square; set on
        // every bind so recycled cells get it as well.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtils.scaleTo720(160, screenWidth), CommonUtils.scaleTo720(160, screenWidth));
        holder.image.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(banners.get(position).getCover_thumb(), holder.image, CommonUtils.buildImageOptions(R.drawable.default_fav, false));
        // The listener is replaced on every bind, so a recycled cell opens the banner at its new
        // position rather than its old one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.handleBannerClick(context, banners, position);
            }
        });
        return view;
    }

    class GridHolder{
        ImageView image;
    }
}
