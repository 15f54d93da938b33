/*
 * Shows a RecyclerView of filter labels taken from a list of HomeTab entries. Entries marked
 * selected get a highlight colour and background, and the rest get a plain style. Each bind
 * records the row position in its holder. A tap on the label then reports the fixed group index
 * given to the constructor, together with that position, to the OnPositionChangedListener. This
 * adapter never changes the selected flags itself.
 */
package com.cyrotec.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.HomeTab;
import com.cyrotec.listener.OnPositionChangedListener;
import com.cyrotec.utils.StringUtils;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {
    private Context context;
    private List<HomeTab> list;
    private OnPositionChangedListener filterListener;
    /**
     * Fixed for this adapter and sent as the first argument of every callback, marking which
     * filter group the taps belong to.
     */
    private int upperPos;
    /**
     * Holds the position of the last tapped label; set just before the listener is called.
     */
    private int pos;

    public FilterAdapter(Context context, List<HomeTab> list,int upperPos,OnPositionChangedListener filterListener) {
        this.context = context;
        this.list = list;
        this.upperPos = upperPos;
        this.filterListener = filterListener;
    }

    public void setData(List<HomeTab> list){
        this.list = list;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Colour and background are set in both branches, so a recycled holder never keeps the
        // style of its previous entry.
        if (list.get(position).isSelected()){
            holder.tv_filter.setTextColor(context.getResources().getColor(R.color.title_background));
            holder.tv_filter.setBackgroundResource(R.drawable.filter_true);
        }else {
            holder.tv_filter.setTextColor(context.getResources().getColor(R.color.my_black));
            holder.tv_filter.setBackgroundResource(R.drawable.filter_false);
        }

        // An empty or missing label is set to "" instead of being skipped, so a reused holder does
        // not show the previous entry's text.
        if (!StringUtils.isEmpty(list.get(position).getT())) {
            holder.tv_filter.setText(list.get(position).getT());
        }else {
            holder.tv_filter.setText("");
        }
        // Updates the position the click handler reports. It is refreshed on every bind because
        // holders are reused across positions.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be created before data arrives.
        return list == null?0:list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnLongClickListener {
        private TextView tv_filter;
        private int mPosition;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Rescales the inflated item view through the AutoLayout library before the label is
            // looked up.
            com.zhy.autolayout.utils.AutoUtils.autoSize(itemView);
            tv_filter = (TextView) itemView.findViewById(R.id.tv_filter);
            tv_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position stored at the last bind, so the callback gets the entry
                    // this holder currently shows.
                    pos=mPosition;
                    filterListener.onPositionChanged(upperPos,pos);
                }
            });

        }

        public void setPosition(int position) {
            this.mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
