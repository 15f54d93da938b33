/*
 * Shows hot search terms as tappable labels. getView binds each HotSearch title through getTitle
 * into a recycled row. A tap on a non-empty title starts SearchResultActivity for result with
 * request code 3 from the hosting Activity, then sends message 8 to the given Handler so the owner
 * can close its search box. The context must be an Activity for that cast. The list is replaced by
 * reference through setSearchList, which the caller follows with notifyDataSetChanged.
 */
package com.cyrotec.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.utils.StringUtils;

import java.util.ArrayList;

public class HotSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HotSearch> searchList;
    private Handler handler;

    /**
     * Returns the title String through getTitle, not the HotSearch object.
     */
    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    public HotSearchAdapter(Context context, ArrayList<HotSearch> searchList,Handler handler) {
        this.context = context;
        this.searchList = searchList;
        this.handler = handler;
    }

    public void setSearchList(ArrayList<HotSearch> searchList) {
        this.searchList = searchList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return searchList != null ? searchList.size() : 0;
    }

    /**
     * 返回每个条目的标题名称
     *
     * @param position
     * @return
     */
    public String getTitle(int position) {
        return searchList.get(position).getT();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when setSearchList swaps the list.
        return position;
    }


    class HotSearchHolder {
        TextView tvSearch;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HotSearchHolder holder;
        // The row layout and its TextView are found once; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_header, null);
            holder = new HotSearchHolder();
            holder.tvSearch = (TextView) convertView.findViewById(R.id.tv_search);
            convertView.setTag(holder);
        } else {
            holder = (HotSearchHolder) convertView.getTag();
        }
        // The title is read once for display, but the click listener reads the list again when
        // tapped.
        final String title = getTitle(position);
        holder.tvSearch.setText(title);
        holder.tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty titles do nothing; otherwise the title is passed as the "keyword" extra.
                if (!StringUtils.isEmpty(searchList.get(position).getT())) {
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("keyword", searchList.get(position).getT());
                    ((Activity)context).startActivityForResult(intent, 3);
                    handler.sendEmptyMessage(8); //关闭搜索框
                }
            }
        });
        return convertView;
    }

}
