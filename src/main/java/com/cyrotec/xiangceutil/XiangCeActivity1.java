/*
 * Shows the album folders as a grid and, on a tap, opens XiangCe_DanXuanActivity with that
 * folder's images. The "isSigle" extra sets the mode, which decides the "flag" passed on and the
 * request code: 3 for mode 0, 2 for mode 1. onActivityResult copies the returned image path or
 * cropped bytes into this activity's own intent and finishes with result 10. loadData also sets
 * the static defaultBitmap that ImageLoader2 falls back to.
 */
package com.cyrotec.xiangceutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrotec.R;
import com.cyrotec.activity.CyroTecApplication;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

import java.io.Serializable;
import java.util.List;

/**
 * 进入相册后显示所有相册文件夹的界面
 */
public class XiangCeActivity1 extends Activity implements View.OnClickListener
{
	List<AlbumFolder> albumList;
	AlbumHelper albumHelper;
	GridView gridView;
	AlbumAdapter adapter;
	private GeneralReturn generalReturn;// 顶部返回按钮
	public final static String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Shared with ImageLoader2; null until this activity has run loadData.
	 */
	public static Bitmap defaultBitmap;
	private int mode = 0;
	private int maxNum;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangceactivity1);
		CyroTecApplication.getInstance().addActivity(this);
		albumHelper = AlbumHelper.getInstance();
		albumHelper.init(getApplicationContext());
		mode = getIntent().getIntExtra("isSigle", 0);// 0: return the image path, 1: crop the image
		maxNum = getIntent().getIntExtra("maxNum", 0);
		loadData();
		initView();
	}

	private void loadData()
	{
		albumList = albumHelper.getFolderList(true);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_commodity);
	}

	private void initView()
	{
		generalReturn = (GeneralReturn) findViewById(R.id.generalreturn);
		generalReturn.getTv_title().setText("");
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new AlbumAdapter(this, albumList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Modes other than 0 and 1 ignore taps.
				if (mode == 0)
				{
					Intent intent = new Intent(XiangCeActivity1.this, XiangCe_DanXuanActivity.class);
					// The cast requires the folder's list to be a Serializable implementation, or
					// it throws ClassCastException.
					intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) albumList.get(position).images);
					intent.putExtra("flag", mode);
					startActivityForResult(intent, 3);
				} else if (mode == 1)
				{
					Intent intent = new Intent(XiangCeActivity1.this, XiangCe_DanXuanActivity.class);
					intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) albumList.get(position).images);
					intent.putExtra("flag", mode);
					startActivityForResult(intent, 2);
				}
			}
		});
		generalReturn.getBack().setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 10)
		{
			finish();
		}
		if (requestCode == 2 && resultCode == 20)
		{
			// The child sets result 20 only together with an intent, so data is present here.
			byte[] bitmap = data.getByteArrayExtra("bitmap");
			if (bitmap != null)
			{
				// The launching intent is reused as the result, so the caller gets its own extras
				// back plus the new one.
				Intent intent = getIntent();
				intent.putExtra("bitmap", bitmap);
				setResult(10, intent);
				finish();
			} else
			{
				finish();
			}
		}
		if (requestCode == 3 && resultCode == 10)
		{
			String path = data.getStringExtra("imagePath");
			if (!StringUtils.isEmpty(path))
			{
				Intent intent = getIntent();
				intent.putExtra("imagePath", path);
				setResult(10, intent);
				finish();
			} else
			{
				// An empty path closes this screen without setting a result.
				finish();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onCreate.
		CyroTecApplication.getInstance().removeActivity(this);
		System.gc();
	}
}
