/*
 * Binds a list of UserTag entries to tag views. Each view shows the entry's text, with a currency
 * symbol added when the entry has a currency, and an icon picked from its label. getView reuses
 * recycled views through a ViewHolder and rebinds the text, icon and click listener on every call.
 * A tap starts SearchResultActivity with a keyword that depends on the tag's position.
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
import com.cyrotec.utils.CyroTecUrl;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;

import java.util.List;

public class TagBaseAdapter extends BaseAdapter {

    private Context mContext;

    private List<UserTag> mList;

    public TagBaseAdapter(Context context, List<UserTag> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<UserTag> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before setData supplies a list.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the tag text, not the UserTag itself; getView uses it as the shown label.
        return mList.get(position).getT();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is attached with setTag only when a view is inflated, so findViewById
            // runs once per view and recycled views fetch the holder back below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_tag, null);
            holder = new ViewHolder();
            holder.tagBtn = (TextView) convertView.findViewById(R.id.tag_btn);
            holder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String label = getItem(position);
        if (!StringUtils.isEmpty(mList.get(position).getCurrency())) {
            String currency = CommonUtils.getCurrencySymbol(mList.get(position).getCurrency());
            // The 円 symbol goes after the label with a space, e.g. "100 円"; any other symbol is
            // put in front with no space.
            if (currency.equals("円")) {
                holder.tagBtn.setText(label + " " + currency);
            } else {
                holder.tagBtn.setText(currency + label);
            }
        } else {
            holder.tagBtn.setText(label);
        }
        // Every branch sets visibility explicitly, since a recycled view may still show the icon
        // from the tag it held before.
        if (!StringUtils.isEmpty(mList.get(position).getLabel())) {
            if (mList.get(position).getLabel().equals("形象")) {
                holder.iv_label.setImageResource(R.drawable.test_image);
                holder.iv_label.setVisibility(View.VISIBLE);
            } else if (mList.get(position).getLabel().equals("作品")) {
                holder.iv_label.setImageResource(R.drawable.test_works);
                holder.iv_label.setVisibility(View.VISIBLE);
            } else {
                holder.iv_label.setVisibility(View.GONE);
            }
        } else {
            holder.iv_label.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so that it captures this call's position rather
        // than the position a recycled view had before.
        holder.tagBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last position ignores taps. Position 0 searches by the tag text, and other
                // positions search by tag id with type searchType_tag. For example, with four
                // entries only positions 0, 1 and 2 react.
                if (position != getCount() - 1) {
                    if (position == 0) {// 关键字
                        Intent intent = new Intent(mContext, SearchResultActivity.class);
                        intent.putExtra("keyword", mList.get(position).getT());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, SearchResultActivity.class);
                        intent.putExtra("keyword", mList.get(position).getId());
                        intent.putExtra("type", CyroTecUrl.searchType_tag);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tagBtn;
        ImageView iv_label;
    }
}
