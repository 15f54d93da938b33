/*
 * Fills a list with one square cover image per activity in the held UserFolder, loading each cover
 * asynchronously through ImageLoader. Tapping a row starts HuoDongDetailActivity with that
 * activity's id under the "huodongId" extra. Rows are recycled with a view holder that caches the
 * ImageView.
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
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityAdapter extends BaseAdapter {

    private Context context;
    /**
     * Every getCount and getView call reads its activity list, so it must be non-null before the
     * list first asks for a count.
     */
    private UserFolder folder;

    public ActivityAdapter(Context context,UserFolder userFolder){
        this.context = context;
        this.folder = userFolder;
    }
    /**
     * Only swaps the source folder. Later getCount and getView calls read from the new folder.
     */
    public void setFolder(UserFolder userFolder){
        this.folder = userFolder;
    }
    @Override
    public int getCount() {
        return folder.getActivities().size();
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
        ActivityViewHolder holder;
        if (view == null) {
            holder = new ActivityViewHolder();
            view = View.inflate(context, R.layout.item_user_release, null);
            holder.coverImage = (ImageView)view.findViewById(R.id.iv_folder);
            view.setTag(holder);
        } else {
            holder = (ActivityViewHolder) view.getTag();
        }
        // The listener is set again on every bind, so a recycled row opens the activity at its
        // current position rather than the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HuoDongDetailActivity.class);
                intent.putExtra("huodongId", folder.getActivities().get(position).getId());
                context.startActivity(intent);
            }
        });

        // The cast requires the cover ImageView to sit inside a LinearLayout. Width and height
        // come from the same scaleTo720(230, screen width) value, so the cover is always square.
        LinearLayout.LayoutParams coverParams=(LinearLayout.LayoutParams)holder.coverImage.getLayoutParams();
        coverParams.width= CommonUtils.scaleTo720(230, CommonUtils.getScreenWidth(context));
        coverParams.height= CommonUtils.scaleTo720(230, CommonUtils.getScreenWidth(context));
        holder.coverImage.setLayoutParams(coverParams);
        // Loads the cover URL of the activity at this position into the reused ImageView, with the
        // test_default drawable as placeholder.
        ImageLoader.getInstance().displayImage(folder.getActivities().get(position).getCover_content(), holder.coverImage, CommonUtils.buildRoundedImageOptions(R.drawable.test_default, 0));

        return view;
    }

    class ActivityViewHolder {
        private ImageView coverImage;
    }
}
