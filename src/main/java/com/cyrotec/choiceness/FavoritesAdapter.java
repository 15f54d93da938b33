/*
 * Shows favorite folders in an AdapterView. Cell 0 is always a create-folder entry, and each later
 * cell shows a folder's title over a cover taken from the first photo of its last commodity.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.Favorites;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

// 收藏夹列表适配器
public class FavoritesAdapter extends BaseAdapter {

    private Context context;
    private List<Favorites> favorites;

    public FavoritesAdapter(Context context, List<Favorites> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    /**
     * Swaps the list reference only; nothing here asks the view to redraw.
     */
    public void setFavorites(List<Favorites> favorites) {
        this.favorites = favorites;
    }

    // favorites.size()为0时，代表暂无收藏夹内容，此时显示创建收藏按钮
    @Override
    public int getCount() {
        // Both branches equal size plus one; the extra cell is the create entry at position 0, and
        // favorites must be non-null.
        return favorites.size() == 0 ? 1 : favorites.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = (LayoutInflater.from(context).inflate(R.layout.item_show_favorites, null));
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_favorites);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_favorites);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions after 0 are shifted down by one to index favorites, so position 3 shows
        // favorites.get(2).
        if (position != 0){
            position = position - 1;
            holder.nameView.setText(favorites.get(position).getT());

            // 存在收藏内容时，取列表最后一个商品图片作为封面
            if (favorites.get(position).getCommodities() != null && favorites.get(position).getCommodities().size() > 0
                    && CommonUtils.isNotEmpty(favorites.get(position).getCommodities().get(favorites.get(position).getCommodities().size() - 1).getPhotos())){
                // lastIndex selects the last commodity in the folder, and FIT_XY stretches its
                // thumbnail to fill the cover view.
                int lastIndex = favorites.get(position).getCommodities().size() - 1;
                holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The last commodity has at least one photo here; one without shows the default.
                String thumbUrl = favorites.get(position).getCommodities().get(lastIndex).getPhotos().get(0).getThumb();
                ImageLoader.getInstance().displayImage(thumbUrl, holder.coverView);
            } else { // 收藏夹内暂无收藏内容（或最后一个商品无图）时，显示默认背景图片
                holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.coverView.setImageResource(R.drawable.default_fav);
            }
        } else { // position = 0 显示新建收藏夹按钮
            // The create cell sets its own image and text, overwriting whatever a recycled folder
            // row showed.
            holder.coverView.setImageResource(R.drawable.test_user_new_folder);
            holder.nameView.setText("新建收藏夹");
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout container;
        ImageView coverView;
        TextView nameView;
    }
}
