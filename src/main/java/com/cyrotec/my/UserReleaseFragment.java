/*
 * Shows a user folder's activities in a grid, or an empty image when there are none. onCreate
 * reads the folder from the "userFolder" argument. initData finds the views, builds the
 * ActivityAdapter and picks grid or image. setNotify later swaps in a new folder, switches the
 * visible view and refreshes the grid.
 */
package com.cyrotec.my;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrotec.R;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.fragment.BaseFragment;

public class UserReleaseFragment extends BaseFragment {

	private ImageView iv_foider;
	private UserFolder userFolder;
    private ActivityAdapter adapter;
	private GridView gr_collection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The argument is read before super.onCreate, so userFolder is set before any later
        // lifecycle step uses it.
        userFolder = (UserFolder) getArguments().getSerializable("userFolder");
        super.onCreate(savedInstanceState);
    }

    /**
     * 更新数据并刷新列表
     * @param favorites
     */
    public void setNotify(UserFolder favorites) {
        // setNotify may run before initData. It then returns early once views are found unbound,
        // but userFolder already holds the new folder, and initData builds its adapter from it.
        if (adapter == null){
            adapter = new ActivityAdapter(getActivity(), userFolder);
        }
        this.userFolder = favorites;
        // The adapter gets the new folder before the size check, so notifyDataSetChanged at the
        // end redraws the grid with it.
        adapter.setFolder(userFolder);
        if (userFolder.getActivities().size() > 0) {
            if (iv_foider == null) return;
            iv_foider.setVisibility(View.GONE);
            gr_collection.setVisibility(View.VISIBLE);
        } else {
            if (iv_foider == null) return;
            iv_foider.setVisibility(View.VISIBLE);
            gr_collection.setVisibility(View.GONE);
        }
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

        adapter = new ActivityAdapter(getActivity(), userFolder);
        /**
		 * 初始化用户中心的数据数据
		 */
		if (userFolder.getActivities().size() > 0) {
			iv_foider.setVisibility(View.GONE);
			gr_collection.setVisibility(View.VISIBLE);
		} else {
			iv_foider.setVisibility(View.VISIBLE);
			gr_collection.setVisibility(View.GONE);
		}
		gr_collection.setAdapter(adapter);
	}
}
