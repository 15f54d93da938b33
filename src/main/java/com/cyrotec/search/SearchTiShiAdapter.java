/*
 * Lists HotSearch keywords as text rows and, on tap, either opens search results or passes the
 * keyword to the owning screen through the Handler, depending on flag. With flag 1 it starts
 * SearchResultActivity for a result with request code 3, then sends empty message 8. With flag 2
 * it sends message 5 with the keyword as obj. Any other flag value makes taps do nothing, and
 * every tap first checks the network and shows a toast when offline.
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

public class SearchTiShiAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<HotSearch> hotSearches;
	private Handler handler;
	/**
	 * Chooses the tap behaviour; only 1 and 2 have an effect.
	 */
	private int flag;

	public SearchTiShiAdapter(Context context,ArrayList<HotSearch> hotSearches,Handler handler,int flag) {
		this.context=context;
		this.hotSearches=hotSearches;
		this.handler=handler;
		this.flag=flag;
	}
	
	public void setData(ArrayList<HotSearch> hotSearches){
		this.hotSearches=hotSearches;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return hotSearches==null?0:hotSearches.size();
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
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_search_tishi, null);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		if(!StringUtils.isEmpty(hotSearches.get(position).getT())){
			holder.name.setText(hotSearches.get(position).getT());
		}
		// The listener is attached on every bind so the captured position matches the row's
		// current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!CommonUtils.isNetworkAvailable(context)){
					CommonUtils.showNetworkErrorToast(context);
				}else{
					if(flag==1){
						if(!StringUtils.isEmpty(hotSearches.get(position).getT())){
							// The context must be an Activity, because it is cast to one to start
							// this screen for a result.
							Intent intent = new Intent(context, SearchResultActivity.class);
							intent.putExtra("keyword", hotSearches.get(position).getT());
							((Activity) context).startActivityForResult(intent, 3);
							handler.sendEmptyMessage(8);
						}
					}else if(flag==2){
						if(!StringUtils.isEmpty(hotSearches.get(position).getT())){
							// Message what 5 carries the keyword itself as obj for the handler to
							// use.
							Message message = new Message();
							message.what=5;
							message.obj = hotSearches.get(position).getT();
							handler.sendMessage(message);
						}
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder{
		TextView name;
	}
}
