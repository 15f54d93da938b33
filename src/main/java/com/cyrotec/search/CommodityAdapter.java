/*
 * Feeds a grid of commodity cards from a list of Commodities, and recycles each cell's views
 * through a holder kept in the view's tag. getView fills in the title, the price with its currency
 * symbol, the like count and a square thumbnail sized from the screen width. A tap on the card
 * opens CommoditiesInfoActivity with that item's id. The list is held by reference, so after
 * setCommodities the caller must call notifyDataSetChanged before the grid redraws.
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
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommodityAdapter extends BaseAdapter {

	private Context context;
	private List<Commodities> commodities;
	/**
	 * Screen width in pixels, read once when the adapter is built and used to size every
	 * thumbnail.
	 */
	private int screenWidth;
	/**
	 * Image-loader options built once around the default drawable and shared by every cell.
	 */
	private DisplayImageOptions displayOptions;
	private boolean enabled = true;

	public CommodityAdapter(Context context, List<Commodities> commodities) {
		super();
		this.context = context;
		this.commodities = commodities;
		screenWidth = CommonUtils.getScreenWidth(context);
		displayOptions = CommonUtils.buildImageOptions(R.drawable.test_default, false);
	}

	public CommodityAdapter(Context context,
							List<Commodities> commodities, boolean enabled) {
		super();
		this.context = context;
		this.commodities = commodities;
		this.enabled = enabled;
		screenWidth = CommonUtils.getScreenWidth(context);
		displayOptions = CommonUtils.buildImageOptions(R.drawable.test_default, false);
	}

	/**
	 * Only swaps the reference; SearchFragment follows each call with notifyDataSetChanged.
	 */
	public void setCommodities(List<Commodities> commodities) {
		this.commodities = commodities;
	}

	@Override
	public int getCount() {
		// Needs a non-null list from the constructor or setCommodities; an empty list gives an
		// empty grid.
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
		CommodityHolder holder = null;
		// A new cell is inflated and its child views are looked up once; a recycled cell gets the
		// same views back from its tag.
		if (convertView == null) {
			holder = new CommodityHolder();
			convertView = View.inflate(context, R.layout.item_search_commodities, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
			convertView.setTag(holder);
		} else {
			holder = (CommodityHolder) convertView.getTag();
		}
		// Every field is set on every bind, including the empty and fallback cases, so a recycled
		// cell never keeps text from its previous item.
		if (!StringUtils.isEmpty(commodities.get(position).getT())) {
			holder.tvTitle.setText(commodities.get(position).getT());
		} else {
			holder.tvTitle.setText("");
		}
		// With a currency code the symbol goes before the price, so symbol "$" and price "12" give
		// "$12". The symbol 円 goes after the price with a space instead, as in "1200 円". With no
		// currency the bare price is shown, and an empty price shows "0".
		if (!StringUtils.isEmpty(commodities.get(position).getP())) {
			if (!StringUtils.isEmpty(commodities.get(position).getCurrency())){
				String coin = CommonUtils.getCurrencySymbol(commodities.get(position).getCurrency());
				if (coin.equals("円")){
					holder.tvPrice.setText(commodities.get(position).getP() + " " + coin);
				}else {
					holder.tvPrice.setText(coin + commodities.get(position).getP());
				}
			}else {
				holder.tvPrice.setText(commodities.get(position).getP());
			}
		} else {
			holder.tvPrice.setText("0");
		}
		// A new listener is attached on every bind. It looks up the position in the list at tap
		// time, so the click follows whatever list the adapter holds then.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommoditiesInfoActivity.class);
				intent.putExtra("commoditiesId", commodities.get(position).getId());
				context.startActivity(intent);
			}
		});
		// Prefixing "" turns the like count into a String for setText.
		holder.tvNum.setText("" + commodities.get(position).getZans_count());
		// Each side is half of (screen width minus 20dp). For example, on a 1080px-wide screen at
		// 3x density: (1080 − 60) / 2 = 510px square.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((screenWidth - CommonUtils.dp2px(context, 20)) / 2, (screenWidth - CommonUtils.dp2px(context, 20)) / 2);
		holder.image.setLayoutParams(layoutParams);
		// Only the first photo's thumbnail is shown.
		if (commodities.get(position).getPhotos() != null && commodities.get(position).getPhotos().size()>0) {
			ImageLoader.getInstance().displayImage(commodities.get(position).getPhotos().get(0).getThumb(), holder.image, displayOptions);
		} else {
			// No photo: the default picture, not the one the recycled cell showed last.
			ImageLoader.getInstance().displayImage(null, holder.image, displayOptions);
		}
		return convertView;
	}

	/**
	 * Caches one cell's child views so getView skips findViewById on recycled cells.
	 */
	class CommodityHolder {
		private RelativeLayout layout;
		private TextView tvTitle, tvPrice, tvNum;
		private ImageView image;
	}

}
