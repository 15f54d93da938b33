/*
 * Lists the text of each UserTag in a TextView inflated from item_gridview_service. Recycled views
 * are reused through a ViewHolder stored as the view's tag.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.UserTag;

import java.util.List;

public class ServiceTagAdapter extends BaseAdapter {
    private Context context;
    private List<UserTag> tags;

    public ServiceTagAdapter(Context context, List<UserTag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // tags must be non-null; there is one cell per tag.
        return tags.size();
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
        ViewHolder holder;
        // Inflation and view lookup happen only when no recycled view is offered.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_gridview_service, null);
            holder.textView = (TextView) view.findViewById(R.id.tv_service);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(tags.get(i).getT());
        return view;
    }

    private class ViewHolder {
        TextView textView;
    }
}
