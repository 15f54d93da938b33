/*
 * Binds commodities to grid cells that show a title, a price with its currency symbol, a like
 * count and the first photo, and opens CommoditiesInfoActivity with the item's id when a cell is
 * tapped. The adapter keeps the list object it is given rather than a copy, so a caller that
 * appends to that list then calls setData with the old size so the new rows are announced. Each
 * image is half the screen width less a gap, and its height comes from the photo's ratio.
 */
package com.cyrotec.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.Commodities;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Funtion : 商品Adapter
 */
public class SearchAdapter  extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    private Context context;
    private List<Commodities> commodities;
    private RelativeLayout.LayoutParams params;
    private int width,imageHeight,imageWidth;
    private DisplayImageOptions options;

    public SearchAdapter(Context context, List<Commodities> commodities){
        this.context = context;
        this.commodities = commodities;
        width = CommonUtils.getScreenWidth(context);
        options = CommonUtils.buildImageOptions(R.drawable.default_zixun, false);
    }

    /**
     * Only swaps the list. No change is announced, so the caller must notify the adapter itself.
     */
    public void setData(List<Commodities> commodities) {
        this.commodities = commodities;
    }

    /**
     * Reports the rows from oldlen to the end as inserted. Callers pass the list size taken before
     * appending.
     */
    public void setData(List<Commodities> commodities,int oldlen) {
        this.commodities = commodities;
        // For example, an old length of 20 with 40 items now held announces 20 rows inserted from
        // position 20.
        this.notifyItemRangeInserted(oldlen, this.commodities.size() - oldlen);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_search_commodities, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position){
        // Empty values are set explicitly because holders are reused, and otherwise a cell would
        // keep the previous item's title or price.
        if (!StringUtils.isEmpty(commodities.get(position).getT())) {
            holder.tv_title.setText(commodities.get(position).getT());
        }
        else{
            holder.tv_title.setText("");
        }

        if(!StringUtils.isEmpty(commodities.get(position).getP())) {
            // The currency code is turned into a symbol by CommonUtils. When the symbol is that
            // one character, it goes after the price; any other symbol goes before it, and no
            // currency gives the bare price.
            if(!StringUtils.isEmpty(commodities.get(position).getCurrency())){
                String currency = CommonUtils.getCurrencySymbol(commodities.get(position).getCurrency());
                if(currency.equals("\u5186")){
                    holder.tv_price.setText(commodities.get(position).getP()+""+currency);
                }
                else{
                    holder.tv_price.setText(currency+commodities.get(position).getP());
                }
            }
            else{
                holder.tv_price.setText(commodities.get(position).getP());
            }
        }
        else{
            holder.tv_price.setText("");
        }
        holder.tv_num.setText(""+commodities.get(position).getZans_count());
        if (commodities.get(position).getPhotos() != null && commodities.get(position).getPhotos().size() > 0) {
            // The screen width less a scaled gap, split into two columns. If the gap converts to
            // 20 px on a 720 px screen, each image is 350 px wide, and a ratio of 0.7 gives a
            // height of 500.
            imageWidth = ( width - CommonUtils.dp2px(context,CommonUtils.scaleTo720(10,width)) ) / 2;
            imageHeight = imageWidth;
            imageHeight = (int) (imageWidth / commodities.get(position).getPhotos().get(0).getRatio());
            params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            holder.image.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(commodities.get(position).getPhotos().get(0).getThumb(), holder.image, options);
        } else {
            // No photo: a square cell with the default picture, not the last item's picture and size.
            imageWidth = ( width - CommonUtils.dp2px(context,CommonUtils.scaleTo720(10,width)) ) / 2;
            params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = imageWidth;
            params.height = imageWidth;
            holder.image.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(null, holder.image, options);
        }
        Log.e("getX",""+holder.image.getX());
        // The clicked position is read from this field when the cell is tapped, so it must be set
        // on every bind.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty rather than failing.
        return commodities==null?0:commodities.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener
    {

        private ImageView image;
        private TextView tv_title;
        private TextView tv_price;
        private TextView tv_num;
        private int mPosition;
        private RelativeLayout relativelayout;

        public MyViewHolder(View view){
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            relativelayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
            relativelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommoditiesInfoActivity.class);
                    // Reads the adapter's current list at the last bound position, so appended
                    // items keep the right ids.
                    intent.putExtra("commoditiesId",commodities.get(mPosition).getId());
                    context.startActivity(intent);
                }
            });
        }

        public void setPosition(int position){
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v){
            return false;
        }
    }
}
