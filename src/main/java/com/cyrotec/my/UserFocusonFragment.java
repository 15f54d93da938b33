/*
 * Shows a user's followed topics in a grid, using the UserFolder passed in the fragment arguments,
 * and swaps to a placeholder image when there are none. setNotify lets the host push a new
 * UserFolder later; it repeats initData's empty check and refreshes the same adapter.
 */
package com.cyrotec.my;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrotec.R;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.fragment.BaseFragment;

/** 关注的话题 */
public class UserFocusonFragment extends BaseFragment {
	private GridView gr_collection;
	private ImageView iv_foider;
	private TopicAdapter adapter;
	private UserFolder userFolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; the arguments must hold userFolder with a non-null topic
		// list, since both size checks call size() on it.
		userFolder = (UserFolder) getArguments().getSerializable("userFolder");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Call only after initData, which assigns iv_foider, gr_collection and adapter.
	 */
	public void setNotify(UserFolder userFolder) {
		this.userFolder = userFolder;
		if (this.userFolder.getTopics().size() > 0) {
			iv_foider.setVisibility(View.GONE);
			gr_collection.setVisibility(View.VISIBLE);
		} else {
			iv_foider.setVisibility(View.VISIBLE);
			gr_collection.setVisibility(View.GONE);
		}
		adapter.setFolder(this.userFolder);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View initView() {
		return View.inflate(getActivity(), R.layout.fragment_my_collection, null);
	}

	@Override
	public void initData() {
		gr_collection = (GridView) view.findViewById(R.id.gr_collection);
		iv_foider = (ImageView) view.findViewById(R.id.iv_foider);
		adapter = new TopicAdapter(getActivity(), userFolder);
		// 判断有无话题
		if (userFolder.getTopics().size() > 0) {
			iv_foider.setVisibility(View.GONE);
			gr_collection.setVisibility(View.VISIBLE);
		} else {
			iv_foider.setVisibility(View.VISIBLE);
			gr_collection.setVisibility(View.GONE);
		}
		gr_collection.setAdapter(adapter);
	}
}
