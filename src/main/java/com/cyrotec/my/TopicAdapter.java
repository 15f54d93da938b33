/*
 * Shows a folder's topics as square cover thumbnails, and tapping one opens GongLueDetailActivity
 * with that topic's id under "gongLueId". The row count and each cover come from
 * folder.getTopics() at bind time. setFolder swaps the folder but does not refresh the view.
 */
package com.cyrotec.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotec.R;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopicAdapter extends BaseAdapter{

	private UserFolder folder;
	private Context context;
    private DisplayImageOptions displayOptions;

	public void setFolder(UserFolder folder) {
		this.folder = folder;
	}

	public TopicAdapter(Context context, UserFolder folder){
		this.context = context;
		this.folder = folder;
        // The rounded image options are built once here and shared by every bind.
        displayOptions = CommonUtils.buildRoundedImageOptions(R.drawable.test_default, 0);

	}

	@Override
	public int getCount() {
		return folder.getTopics().size();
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
		TopicHolder holder = null;
		if (view == null){
			holder = new TopicHolder();
			view = View.inflate(context, R.layout.item_user_release, null);
			holder.image = (ImageView) view.findViewById(R.id.iv_folder);
			view.setTag(holder);
		} else{
			holder = (TopicHolder) view.getTag();

		}
		// Width and height take the same scaled value, so each cover is square. The value is
		// recomputed from the screen width on every bind.
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
		layout.width = CommonUtils.scaleTo720(230, CommonUtils.getScreenWidth(context));
		layout.height = CommonUtils.scaleTo720(230, CommonUtils.getScreenWidth(context));
		holder.image.setLayoutParams(layout);
        ImageLoader.getInstance().displayImage(folder.getTopics().get(position).getCover_thumb(), holder.image, displayOptions);
		// A new listener is set on each bind and captures the current position, so a recycled view
		// opens the topic it now shows.
		holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,GongLueDetailActivity.class);
                intent.putExtra("gongLueId", folder.getTopics().get(position).getId());
                context.startActivity(intent);
            }
        });


		return view;
	}



	/**
	 * Caches the one image view of a row.
	 */
	class TopicHolder{
		private ImageView image;
	}

}
