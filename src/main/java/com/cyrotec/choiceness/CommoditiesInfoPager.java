package com.cyrotec.choiceness;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrotec.R;
import com.cyrotec.bean.Photos;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo pager of a commodity's detail screen, one page per photo.
 *
 * <p>It takes either the commodity's photos (each page loads the photo's content URL, and a tap
 * opens the full-screen viewer ScanImagesActivity on that photo) or ready-made page views (the
 * older detail screen builds its ImageViews itself). One constructor serves both, since two
 * constructors taking a List of different element types cannot coexist in Java.
 */
public class CommoditiesInfoPager extends PagerAdapter {

    private final Context context;
    private final List<?> items;
    private final DisplayImageOptions imageOptions;

    /** @param items the Photos of the commodity, or the page views to show */
    public CommoditiesInfoPager(Context context, List<?> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<Object>();
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_commodity)
                .showImageForEmptyUri(R.drawable.default_commodity)
                .showImageOnFail(R.drawable.default_commodity)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Object item = items.get(position);
        View page;
        if (item instanceof View) {
            page = (View) item;
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (item instanceof Photos) {
                ImageLoader.getInstance().displayImage(((Photos) item).getContent(), imageView, imageOptions);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openViewer(position);
                }
            });
            page = imageView;
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Opens the full-screen viewer on the photo at position ("images": the photos as JSON, "flag": the index). */
    private void openViewer(int position) {
        List<Photos> photos = new ArrayList<Photos>();
        for (Object item : items) {
            if (item instanceof Photos) {
                photos.add((Photos) item);
            }
        }
        if (photos.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ScanImagesActivity.class);
        intent.putExtra("images", new Gson().toJson(photos));
        intent.putExtra("flag", position);
        context.startActivity(intent);
    }
}
