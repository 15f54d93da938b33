/*
 * Supplies the home banner pager, looping through banners when there are more than one by
 * reporting Integer.MAX_VALUE pages and mapping each position back with a modulo. Each page is a
 * new ImageView loaded through Universal Image Loader, whose click passes the real banner index to
 * CommonUtils.handleBannerClick. setData only replaces the list, so the caller must call
 * notifyDataSetChanged.
 */
package com.cyrotec.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrotec.R;
import com.cyrotec.bean.Banner;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 顶部viewpager
 */
public class TopAdapter extends PagerAdapter {
	private List<Banner> banners;
	private Context context;
	private DisplayImageOptions options;
	private int designHeight;
	private int width;

	public TopAdapter(Context context, int designHeight, int width, List<Banner> banners) {
		this.banners = banners;
		this.context = context;
		this.width = width;
		this.designHeight = designHeight;
		options = CommonUtils.buildImageOptions(R.drawable.test_default, false);
	}

	public void setData(List<Banner> banners) {
		this.banners = banners;
	}

	@Override
	public int getCount() {
		// With zero or one banner the real count is used, so a single banner cannot be swiped.
		if(banners.size() <= 1){
			return banners.size();
		}else{
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Maps the virtual position to a banner, e.g. 301 with 3 banners gives 1; the negative
		// guard keeps the result in range.
		int pos = position % banners.size();
		if (pos < 0) {
			pos = pos + banners.size();
		}
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				CommonUtils.scaleTo720(designHeight, width)));
		ImageLoader.getInstance().displayImage(
				banners.get(pos).getCover_original(), img, options);
		// The click is given the mapped index, not the virtual position.
		final int index = pos;
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.handleBannerClick(context, banners, index);
			}
		});
		container.addView(img);
		return img;
	}
}
