/*
 * Binds a list of Commodities to grid cells that show title, price, like count and a square
 * thumbnail, and opens CommoditiesInfo with the item's id when a cell is tapped. getView reuses
 * cell views through a ViewHolder stored as the view's tag, so child lookups run only when a cell
 * is first inflated. The optional external ImageView is shown or hidden as a side effect of
 * binding. setData swaps the list reference without calling notifyDataSetChanged, so the grid
 * redraws only once that is called separately.
 */
package com.cyrotec.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.Commodities;
import com.cyrotec.choiceness.CommoditiesInfo;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Commodities> commodities;
	/**
	 * Screen width in pixels, read once at construction and used to size every thumbnail.
	 */
	private int width;
	/**
	 * Optional view whose visibility follows the position most recently bound; may be null.
	 */
	private ImageView imageView;
	private DisplayImageOptions options;
	
	

	public SearchGridAdapter(Context mContext,List<Commodities> commodities, ImageView imageView) {
		this.mContext = mContext;
		this.commodities=commodities;
		this.imageView=imageView;
		width = CommonUtils.getScreenWidth(mContext);
		 options = CommonUtils.buildRoundedImageOptions(R.drawable.test_default, 0);
	}
	
	public void setData(List<Commodities> commodities) {
		this.commodities = commodities;
	}
	@Override
	public int getCount() {
		// The list must be non-null here, since its size is read without a check.
		return commodities.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_search_commodities, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The title is cleared when empty so a reused cell does not keep the previous item's text.
		if(!StringUtils.isEmpty(commodities.get(position).getT())){
			viewHolder.tv_title.setText(commodities.get(position).getT());
		}else{
			viewHolder.tv_title.setText("");
		}
		if(!StringUtils.isEmpty(commodities.get(position).getP())){
			if(!StringUtils.isEmpty(commodities.get(position).getCurrency())){
				String currency = CommonUtils.getCurrencySymbol(commodities.get(position).getCurrency());
				// For "円" the symbol follows the amount after a space, e.g. price "1200" gives
				// "1200 円"; any other symbol is put in front with no space.
				if(currency.equals("円")){
					viewHolder.tv_price.setText(commodities.get(position).getP()+" "+currency);
				}else{
					viewHolder.tv_price.setText(currency+commodities.get(position).getP());
				}
			}else{
				viewHolder.tv_price.setText(commodities.get(position).getP());
			}
		}else{
			viewHolder.tv_price.setText("");
		}
		
		
		
		// This depends on the last bound position, not on scroll offset: binding position 6 or
		// later shows the view, binding 0 to 5 hides it.
		if(imageView!=null){
			if(position>5){
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}
		
		// The listener is replaced on every bind so a reused cell opens the item at its current
		// position.
		viewHolder.relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommoditiesInfo.class);
				intent.putExtra("commoditiesId", commodities.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		viewHolder.tv_num.setText(""+commodities.get(position).getZans_count());

		// Two square cells per row: 20 dp of margin is taken off the screen width and the rest is
		// halved, e.g. 1080 px width at 3x density gives (1080 - 60) / 2 = 510 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((width-CommonUtils.dp2px(mContext, 20))/2, (width-CommonUtils.dp2px(mContext, 20))/2);
		viewHolder.image.setLayoutParams(params);

		// An item without photos shows the default picture.
		if (commodities.get(position).getPhotos() != null && commodities.get(position).getPhotos().size() > 0) {
			// Only the first photo's thumbnail is loaded.
			ImageLoader.getInstance().displayImage(commodities.get(position).getPhotos().get(0).getThumb(), viewHolder.image,CommonUtils.buildRoundedImageOptions(R.drawable.default_commodity, 0));
		} else {
			ImageLoader.getInstance().displayImage(null, viewHolder.image,CommonUtils.buildRoundedImageOptions(R.drawable.default_commodity, 0));
		}
		return convertView;
	}

	/**
	 * Caches a cell's child views so they are looked up once per inflated cell.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView tv_title;
		private TextView tv_price;
		private TextView tv_num;
		private RelativeLayout relativelayout;
		
	}

}
