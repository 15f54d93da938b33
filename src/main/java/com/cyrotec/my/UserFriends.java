/*
 * Hosts two tabs, followed labels and followed friends, as fragments in a ViewPager tied to a
 * TabLayout, under a title bar whose back button closes the activity.
 */
package com.cyrotec.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyrotec.R;
import com.cyrotec.activity.TabFragmentPagerAdapter;
import com.cyrotec.view.GeneralReturn;

import java.util.ArrayList;
import java.util.List;

public class UserFriends extends FragmentActivity implements View.OnClickListener {
	private GeneralReturn rg_title;
	private TabLayout tablayout;
	private ViewPager viewpager;
	private UserFriendsFragment userFriendsFragment;
	private UserFriendsLabelFragment userFriendsLabelFragment;
	private List<String> titles;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_focuson);
		rg_title = (GeneralReturn) findViewById(R.id.rg_title);
		tablayout = (TabLayout) findViewById(R.id.tablayout);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		rg_title.getBack().setOnClickListener(this);
		rg_title.getTv_title().setText("关注");

		// First colour is for unselected tabs, the second for the selected one.
		tablayout.setTabTextColors(getResources().getColor(R.color.tab_normal), getResources().getColor(R.color.title_background));
		// Fixed mode gives both tabs equal width instead of a scrolling strip.
		tablayout.setTabMode(TabLayout.MODE_FIXED);
		initData();

	}
	
	/**
	 * Fragments and titles are matched by index, so both lists must keep the same order: labels
	 * first, then friends; the pager opens on the labels tab.
	 */
	private void initData() {
		titles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		userFriendsFragment = new UserFriendsFragment();
		userFriendsLabelFragment = new UserFriendsLabelFragment();
		fragments.add(userFriendsLabelFragment);
		fragments.add(userFriendsFragment);
		titles.add("关注的标签");
		titles.add("关注的好友");
		TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		// Must run after setAdapter, since the tabs are built from the pager's adapter.
		tablayout.setupWithViewPager(viewpager);// 将TabLayout和ViewPager关联起来
	}


	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled; any other id is ignored.
		switch (v.getId()) {
		case R.id.back:
			UserFriends.this.finish();
			break;
		default:
			break;
		}

	}

}
