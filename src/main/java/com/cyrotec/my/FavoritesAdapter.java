/*
 * Turns a list of favorite folders into rows, with an optional "new folder" row at position 0.
 * When showAddItem is set, getCount adds one row and getView reads folder position - 1, so the
 * data index is shifted past the add row. Each folder row shows the folder's name, its commodity
 * count and the first photo thumbnail of its last commodity, or a default image. Inflated rows are
 * reused through a FavoritesHolder kept as the view tag. setFavorites only swaps the list and does
 * not refresh the view.
 */
package com.cyrotec.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.Favorites;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
    private List<Favorites> favorites;
    private Context context;
    /**
     * When true, position 0 is the add-folder row and folder n sits at position n + 1.
     */
    private boolean showAddItem;
    private int screenWidth;


    public FavoritesAdapter(Context context, List<Favorites> favorites, boolean showAddItem) {
        this.context = context;
        this.showAddItem = showAddItem;
        this.favorites = favorites;
        screenWidth = CommonUtils.getScreenWidth(context);
    }

    public void setFavorites(List<Favorites> favorites) {
        this.favorites = favorites;
    }

    @Override
    public int getCount() {
        // Example: 3 folders with the add row give 4 rows, and position 3 shows favorites.get(2).
        return showAddItem ? favorites.size()+1 : favorites.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        FavoritesHolder holder = null;
        // A new row is inflated and its child views looked up only once; recycled rows take them
        // from the tag.
        if (convertView == null) {
            holder = new FavoritesHolder();
            convertView = View.inflate(context, R.layout.item_user_collection, null);
            holder.newFolderLayout = (LinearLayout) convertView.findViewById(R.id.ll_new_folder);
            holder.folderImage = (ImageView) convertView.findViewById(R.id.iv_folder);
            holder.folderName = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder.divider = (TextView) convertView.findViewById(R.id.tv_dividers);
            holder.folderCount = (TextView) convertView.findViewById(R.id.tv_folder_number);
            holder.folderNameLayout = (RelativeLayout) convertView.findViewById(R.id.rl_tv_folder_name);
            convertView.setTag(holder);
        } else {
            holder = (FavoritesHolder) convertView.getTag();
        }
        // Every branch sets the visibility of all three parts, because a recycled view may last
        // have shown the other kind of row.
        if (showAddItem) {
            if (position == 0) {
                holder.newFolderLayout.setVisibility(View.VISIBLE);
                holder.folderImage.setVisibility(View.GONE);
                holder.folderNameLayout.setVisibility(View.GONE);
                // The add row gets a white divider, and folder rows get the dividers color.
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.folderImage.setVisibility(View.VISIBLE);
                holder.folderNameLayout.setVisibility(View.VISIBLE);
                holder.newFolderLayout.setVisibility(View.GONE);
                // The default image is set first so a recycled view does not keep the previous
                // folder's thumbnail when this folder has no commodities.
                holder.folderImage.setImageResource(R.drawable.default_fav);
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.dividers));
                holder.folderName.setText(favorites.get(position - 1).getT());
                // A null or empty commodity list shows a count of "0" and keeps the default image.
                if (favorites.get(position - 1).getCommodities() != null && favorites.get(position - 1).getCommodities().size() > 0) {
                    holder.folderCount.setText(favorites.get(position - 1).getCommodities().size()+"");
                    // Example: 5 commodities give index 4, so the cover is the first photo of the
                    // last commodity; get(0) needs that commodity to have at least one photo.
                    int index = favorites.get(position - 1).getCommodities().size() - 1;
                    String url = favorites.get(position - 1).getCommodities().get(index).getPhotos().get(0).getThumb();
                    ImageLoader.getInstance().displayImage(url, holder.folderImage, CommonUtils.buildImageOptions(R.drawable.default_fav, false));
                } else {
                    holder.folderCount.setText("0");
                }
            }
        } else {
            // Without the add row, positions map straight onto favorites.
            holder.folderImage.setVisibility(View.VISIBLE);
            holder.folderNameLayout.setVisibility(View.VISIBLE);
            holder.newFolderLayout.setVisibility(View.GONE);
            holder.folderImage.setImageResource(R.drawable.default_fav);
            holder.folderName.setText(favorites.get(position).getT());
            if (favorites.get(position).getCommodities() != null && favorites.get(position).getCommodities().size() > 0) {
                holder.folderCount.setText(favorites.get(position).getCommodities().size()+"");
                int index = favorites.get(position).getCommodities().size() - 1;
                String url = favorites.get(position).getCommodities().get(index).getPhotos().get(0).getThumb();
                ImageLoader.getInstance().displayImage(url, holder.folderImage, CommonUtils.buildImageOptions(R.drawable.default_fav, false));
            } else {
                holder.folderCount.setText("0");
            }
        }
        // This runs on every bind, for new and recycled rows alike.
        AutoUtils.autoSize(convertView);
        return convertView;
    }

    /**
     * Holds the child views of one inflated row so later binds skip findViewById.
     */
    class FavoritesHolder {
        private LinearLayout newFolderLayout;
        private RelativeLayout folderNameLayout;
        private ImageView folderImage;
        private TextView folderCount;
        private TextView folderName;
        private TextView divider;
        private RelativeLayout folderRow;

    }
}
