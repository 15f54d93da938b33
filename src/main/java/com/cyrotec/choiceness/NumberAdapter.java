package com.cyrotec.choiceness;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrotec.R;
import com.cyrotec.bean.ZanUserInfo;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * This adapter shows the avatars of users in the list, but its count comes from itemCount, not
 * from the list size.
 */
public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.MyViewHolder> {

    private int itemCount;
    private Context mContext;

    private int width;
    private List<ZanUserInfo> list;
    private LinearLayout.LayoutParams params;
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener  {
        private int mPosition;
        private CircleImageView imageView;
        public MyViewHolder(View view) {
            super(view);
            imageView = (CircleImageView)view.findViewById(R.id.iv_user_zans);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public NumberAdapter(Context mContext,int itemCount,List<ZanUserInfo> list) {
        this.mContext = mContext;
        this.itemCount = itemCount;
        this.list = list;
        width = CommonUtils.getScreenWidth(mContext);
        // The avatar size is 62 on a 720-wide scale, fitted to the screen width and computed once.
        // All rows share this one LayoutParams object.
        params = new LinearLayout.LayoutParams(CommonUtils.scaleTo720(62, width),CommonUtils.scaleTo720(62, width));
    }
    /**
     * No change is announced here; the caller must notify the adapter after calling this.
     */
    public void setData(List<ZanUserInfo> list,int itemCount){
        this.list = list;
        this.itemCount = itemCount;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_zans, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.imageView.setLayoutParams(params);
        // Positions at or past list.size() get no image load; users with an empty icon show the default.
        if(position<list.size()){
            if(!StringUtils.isEmpty(list.get(position).getUser().getIcon())){
                ImageLoader.getInstance().displayImage(list.get(position).getUser().getIcon(),holder.imageView,CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            }else {
                // The default, so a reused holder does not keep the previous liker's avatar.
                ImageLoader.getInstance().displayImage(null,holder.imageView,CommonUtils.buildImageOptions(R.drawable.default_photo, false));
            }
        }
    }
    @Override
    public int getItemCount() {
        // This count is itemCount and can be larger than the list.
        return itemCount;
    }

}
