/*
 * Pages through a fixed list of prebuilt views, one view per page. instantiateItem adds the view
 * at that position to the container and returns the view itself as the page key, which
 * isViewFromObject checks by identity. The page count comes from the constructor, not from the
 * list.
 */
package com.cyrotec.home;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 标签viewpager
 */
public class TagAdapter extends PagerAdapter {
	private int count;
	private List<View> viewList;

	public TagAdapter(int count, List<View> viewList) {
		this.count = count;
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(container);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Removes the same view instance that instantiateItem added for this position.
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}
}
