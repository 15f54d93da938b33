/*
 * Fills a list with one row per FragmentBean, each row showing up to four ad cover images loaded
 * through the shared ImageLoader: one full-width image and three images each about a third of the
 * screen wide. getView sizes the four images from the screen width read in the constructor, loads
 * the covers, and sends a tap on an image to CommonUtils.handleBannerClick with the row's ad list
 * and that image's index. hasAd guards every read of a row's ads list, both when binding and when
 * tapped.
 */
package com.cyrotec.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotec.R;
import com.cyrotec.bean.FragmentBean;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdsAdapter extends BaseAdapter {


    private Context context;
    private List<FragmentBean> fragmentBeans;
    /**
     * Rebuilt on every getView call, so these fields only hold the most recently bound sizes and
     * are shared by all rows.
     */
    private LinearLayout.LayoutParams firstParams;
    private LinearLayout.LayoutParams gridParams;
    private DisplayImageOptions imageOptions;
    /**
     * Read once at construction, so every size computed in getView follows the width the screen
     * had then.
     */
    private int screenWidth;
    private int itemHeight;

    public AdsAdapter(Context context, List<FragmentBean> fragmentBeans) {
        this.context = context;
        this.fragmentBeans = fragmentBeans;
        screenWidth = CommonUtils.getScreenWidth(context);
        imageOptions = CommonUtils.buildImageOptions(R.drawable.default_commodity, false);
    }

    /**
     * Only replaces the list reference; the list redraws with it once the caller calls
     * notifyDataSetChanged.
     */
    public void setFragmentBeans(List<FragmentBean> fragmentBeans) {
        this.fragmentBeans = fragmentBeans;
    }

    @Override
    public int getCount() {
        return fragmentBeans.size();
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
        AdsHolder holder;
        if(view == null) {
            holder = new AdsHolder();
            // Inflated with no parent, so the root's XML layout params are not applied; the images
            // get their sizes in code below.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_shouye_ads_list, null);
            holder.image1 = (ImageView) view.findViewById(R.id.image1);
            holder.image2 = (ImageView) view.findViewById(R.id.image2);
            holder.image3 = (ImageView) view.findViewById(R.id.image3);
            holder.image4 = (ImageView) view.findViewById(R.id.image4);
            view.setTag(holder);
        }else {
            holder = (AdsHolder) view.getTag();
        }
        // Sizes are set on every bind, not only on inflate, so recycled rows get them too.
        firstParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleTo720(310, screenWidth));
        holder.image1.setLayoutParams(firstParams);
        // Width is a third of the screen less a scaled margin; height is a third of the screen
        // times 1.445, with the int division done first, e.g. a 1080-pixel screen gives 360 *
        // 1.445 = 520.2, truncated to 520. The three grid images share this one params object.
        gridParams = new LinearLayout.LayoutParams(screenWidth/3- CommonUtils.scaleTo720(7, screenWidth), (int)((screenWidth/3)*1.445));
        holder.image2.setLayoutParams(gridParams);
        holder.image3.setLayoutParams(gridParams);
        holder.image4.setLayoutParams(gridParams);
        try {
            // Ads at indexes 0 to 3 are read. An image with no ad at its index gets the empty-URL
            // picture and its tap does nothing, so a recycled row keeps nothing of another row.
            ImageLoader.getInstance().displayImage(hasAd(position, 0) ? fragmentBeans.get(position).getAds().get(0).getCover_cover() : null, holder.image1, imageOptions);
            ImageLoader.getInstance().displayImage(hasAd(position, 1) ? fragmentBeans.get(position).getAds().get(1).getCover_cover() : null, holder.image2, imageOptions);
            ImageLoader.getInstance().displayImage(hasAd(position, 2) ? fragmentBeans.get(position).getAds().get(2).getCover_cover() : null, holder.image3, imageOptions);
            ImageLoader.getInstance().displayImage(hasAd(position, 3) ? fragmentBeans.get(position).getAds().get(3).getCover_cover() : null, holder.image4, imageOptions);
            // New listeners replace those of a recycled row, each capturing this row's position;
            // hasAd is checked again at tap time because the list may have been swapped since
            // binding.
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasAd(position, 0)) {
                        CommonUtils.handleBannerClick(context, fragmentBeans.get(position).getAds(), 0);
                    }
                }
            });
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasAd(position, 1)) {
                        CommonUtils.handleBannerClick(context, fragmentBeans.get(position).getAds(), 1);
                    }
                }
            });
            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasAd(position, 2)) {
                        CommonUtils.handleBannerClick(context, fragmentBeans.get(position).getAds(), 2);
                    }
                }
            });
            holder.image4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasAd(position, 3)) {
                        CommonUtils.handleBannerClick(context, fragmentBeans.get(position).getAds(), 3);
                    }
                }
            });
        }catch (Exception e) {
            // Any exception while binding is only logged, and the row is still returned, possibly
            // with some images or listeners left unset.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * False when the row has no ads list or the index is past its end, e.g. a row with two ads
     * gives true for 0 and 1 and false for 2 and 3.
     */
    private boolean hasAd(int position, int index) {
        return fragmentBeans.get(position).getAds() != null && index < fragmentBeans.get(position).getAds().size();
    }

    /**
     * Stored as the row view's tag, so a recycled row skips the findViewById lookups.
     */
    class AdsHolder{
        ImageView image1, image2, image3, image4;
    }
}
