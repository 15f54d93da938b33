/*
 * Shows each group of HomeTab items as one row holding a horizontal RecyclerView, whose items come
 * from a FilterAdapter built for that group. The row index and the OnPositionChangedListener given
 * to the constructor are handed to every FilterAdapter, so all rows report to the same listener.
 */
package com.cyrotec.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrotec.R;
import com.cyrotec.bean.HomeTab;
import com.cyrotec.listener.OnPositionChangedListener;
import com.cyrotec.search.FilterAdapter;

import java.util.List;

public class TabFilterAdapter extends BaseAdapter {
    private List<List<HomeTab>> tabGroups;
    private Context context;
    /**
     * Replaced on every getView, so it only refers to the adapter of the last row bound.
     */
    private FilterAdapter filterAdapter;
    private OnPositionChangedListener listener;

    public TabFilterAdapter(Context context, List<List<HomeTab>> tabGroups, OnPositionChangedListener listener) {
        this.tabGroups = tabGroups;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only replaces the list reference; the list redraws with it once the caller calls
     * notifyDataSetChanged.
     */
    public void setTabGroups(List<List<HomeTab>> tabGroups) {
        this.tabGroups = tabGroups;
    }

    @Override
    public int getCount() {
        return tabGroups.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        FilterHolder holder;
        if(view == null) {
            holder = new FilterHolder();
            view = View.inflate(context, R.layout.item_myfilter, null);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            view.setTag(holder);
        }else {
            holder = (FilterHolder) view.getTag();
        }
        // A new layout manager and FilterAdapter are set on every bind, recycled rows included, so
        // a row never keeps the previous group's items.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        holder.recyclerView.setHasFixedSize(true);
        // Passes the row index i along with that group's list and the shared listener.
        filterAdapter = new FilterAdapter(context, tabGroups.get(i), i, listener);
        holder.recyclerView.setAdapter(filterAdapter);
        return view;
    }

    class FilterHolder{
        private RecyclerView recyclerView;
    }
}
