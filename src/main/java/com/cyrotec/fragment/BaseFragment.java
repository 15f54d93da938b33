/*
 * Base for fragments whose subclasses build the root view in initView and load data in initData,
 * which the lifecycle calls in that order. It also sizes a loading GIF against a width, in an
 * inflated layout or inside the root view, and toggles that in-view container.
 */
package com.cyrotec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrotec.R;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.view.GifView;

public abstract class BaseFragment extends Fragment {
	public View view;
	protected View view_diaog;
	protected LinearLayout ll_dialog;
	protected FrameLayout frameLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflater and container go unused; the subclass returns the whole root view, kept in
		// view for later lookups.
		view = initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so view is already set for initData.
		initData();

	}
	/**
	 * 添加dialog布局
	 */
	protected View addDialogView(Context context,int width){
		// Inflated only once; later calls return the cached view, ignoring the new context and
		// width.
		if(view_diaog==null){
			view_diaog = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
			GifView showGif = (GifView) view_diaog.findViewById(R.id.gifView);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) showGif.getLayoutParams(); //取控件当前的布局参数
			linearParams.width = CommonUtils.scaleTo720(217,width);// 控件的宽强制设成
			linearParams.height = CommonUtils.scaleTo720(184,width);// 控件的高强制设
			showGif.setLayoutParams(linearParams);
			showGif.setMovieResource(R.raw.load_dialog);
		}
		return view_diaog;
	}
	/**
	 * 初始化dialog布局
	 */
	protected LinearLayout initDialogView(int width){
		if(ll_dialog==null){
			// Needs view from onCreateView; the GIF is searched across the whole root view.
			ll_dialog = (LinearLayout)view.findViewById(R.id.ll_dialog);
			GifView showGif = (GifView) view.findViewById(R.id.gifView);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) showGif.getLayoutParams(); //取控件当前的布局参数
			linearParams.width = CommonUtils.scaleTo720(217,width);// 控件的宽强制设成
			linearParams.height = CommonUtils.scaleTo720(184,width);// 控件的高强制设
			showGif.setLayoutParams(linearParams);
			showGif.setMovieResource(R.raw.load_dialog);
		}
		return ll_dialog;
	}
	/**
	 * 显示dialog布局
	 */
	protected void addDialog(){
		// Does nothing until initDialogView has cached ll_dialog.
		if(ll_dialog!=null){
			ll_dialog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 移除dialog布局
	 */
	protected void removeDialog(){
		if(ll_dialog!=null){
			ll_dialog.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化布局
	 */
	public abstract View initView();

	public abstract void initData();

}
