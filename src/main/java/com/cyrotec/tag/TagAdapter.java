/*
 * Shows a list of UserTag entries as text chips with an optional currency symbol and label icon,
 * and opens the search result screen when a chip is tapped. getView fills each new or reused row
 * from the tag at its position. The click listener reads the tag list when tapped and picks a text
 * search or a tag-id search by position.
 */
package com.cyrotec.tag;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.UserTag;
import com.cyrotec.search.SearchResultActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;

import java.util.List;

public class TagAdapter extends BaseAdapter {
	private Context context;

	private List<UserTag> tags;

	@Override
	public Object getItem(int position) {
		// Returns the tag's text rather than the UserTag, so the list must be non-null and the
		// position in range.
		return getTagText(position);
	}

	public TagAdapter(Context context, List<UserTag> tags) {
		super();
		this.context = context;
		this.tags = tags;
	}

	public void setTags(List<UserTag> tags) {
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags != null ? tags.size() : 0;
	}

	public String getTagText(int position) {
		return tags.get(position).getT();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_tag, null);
			viewHolder = new ViewHolder();
			viewHolder.tagText = (TextView) convertView.findViewById(R.id.tag_btn);
			viewHolder.labelIcon = (ImageView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String s = getTagText(position);
		// With a currency set, the symbol from getCurrencySymbol goes before the text, except 円,
		// which goes after a space: text 100 with 円 shows "100 円", while a symbol S shows "S100".
		if (!StringUtils.isEmpty(tags.get(position).getCurrency())) {
			String symbol = CommonUtils.getCurrencySymbol(tags.get(position).getCurrency());
			if(symbol.equals("円")) {
				viewHolder.tagText.setText(s+" "+symbol);
			} else {
				viewHolder.tagText.setText(symbol+s);
			}
		} else {
			viewHolder.tagText.setText(s);
		}
		
		//标签label为形象或作品时，才显示label
		if(!StringUtils.isEmpty(tags.get(position).getLabel())) {
			if(tags.get(position).getLabel().equals("形象")) {
				viewHolder.labelIcon.setImageResource(R.drawable.test_image);
				viewHolder.labelIcon.setVisibility(View.VISIBLE);
			} else if(tags.get(position).getLabel().equals("作品")) {
				viewHolder.labelIcon.setImageResource(R.drawable.test_works);
				viewHolder.labelIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.labelIcon.setVisibility(View.GONE);
			}
		} else {
			viewHolder.labelIcon.setVisibility(View.GONE);
		}
		
		
		viewHolder.tagText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 最后一项不进行跳转
				if(position == getCount()-1) {
					return;
				}
				// 第一项按文字搜索，其余按标签id搜索
				if(position == 0) {
					Intent intent = new Intent(context, SearchResultActivity.class);
					intent.putExtra("keyword", tags.get(position).getT());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, SearchResultActivity.class);
					intent.putExtra("keyword", tags.get(position).getId());
					intent.putExtra("type", ApiUrls.tagPath);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tagText;
		ImageView labelIcon;
	}
}
