/*
 * Shows a list of HotSearch entries as rows of text and turns a tap on a row into either a search
 * screen launch or a message to the host's Handler, depending on the mode given at construction.
 * getView inflates or reuses a row, fills its text and attaches a click listener bound to that
 * row's position. The listener checks the network first and reads the hotSearches field when the
 * tap happens, so it uses whatever list setHotSearches last stored.
 */
package com.cyrotec.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;

import java.util.ArrayList;

public class HotSearchAdapter2 extends BaseAdapter {
    
    private Context context;
    private ArrayList<HotSearch> hotSearches;
    private Handler handler;
    /**
     * Selects what a tap does: 1 opens the search result screen, 2 hands the keyword to handler,
     * and any other value makes a tap do only the network check.
     */
    private int mode;
    
    
    public HotSearchAdapter2(Context context, ArrayList<HotSearch> hotSearches, Handler handler, int mode) {
        super();
        this.context = context;
        this.hotSearches = hotSearches;
        this.handler = handler;
        this.mode = mode;
    }

    public void setHotSearches(ArrayList<HotSearch> hotSearches) {
        this.hotSearches = hotSearches;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn before data is supplied.
        return hotSearches == null ? 0 : hotSearches.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only a fresh row is inflated; a recycled row keeps its holder in the view tag, so
            // findViewById runs once per row view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_tishi, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
                
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if (!StringUtils.isEmpty(hotSearches.get(position).getT())) {
            holder.nameView.setText(hotSearches.get(position).getT());
        }
         
        // 设置监听事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 1、判断网络
                if (!CommonUtils.isNetworkAvailable(context)) {
                    // Without a network the tap only shows an error toast, and neither mode branch
                    // below runs.
                    CommonUtils.showNetworkErrorToast(context);
                    return;
                }
                
                // 2、点击搜索关键词
                if (mode == 1) {
                    if (!StringUtils.isEmpty(hotSearches.get(position).getT())) {
                        // Mode 1 casts context to Activity to start the result screen for a result
                        // with request code 3, so the adapter must be built with an Activity in
                        // this mode; the empty message 8 is sent to handler after the start.
                        Intent intent = new Intent(context, SearchResultActivity.class);
                        intent.putExtra("keyword", hotSearches.get(position).getT());
                        ((Activity) context).startActivityForResult(intent, 3);
                        
                        handler.sendEmptyMessage(8);
                    }
                } else if (mode == 2) {
                    // 把关键词交给handler处理
                    if (!StringUtils.isEmpty(hotSearches.get(position).getT())) {
                        // Mode 2 leaves the search to the handler's owner: the keyword travels as
                        // msg.obj under the what code 5.
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = hotSearches.get(position).getT();
                        handler.sendMessage(msg);
                    }
                }
            }
        });
         
        return convertView;
    }
    
    class ViewHolder {
        TextView nameView;
    }
}
