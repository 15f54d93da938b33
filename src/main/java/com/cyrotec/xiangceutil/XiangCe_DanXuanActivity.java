/*
 * Shows one folder's images as a grid and acts on a tap by the "flag" extra: mode 0 returns the
 * image path at once with result 10, mode 1 opens ClipImageActivity on that path and forwards the
 * cropped JPEG bytes it returns with result 20. The image list arrives under the "imagelist" key,
 * the same key as XiangCeActivity1.EXTRA_IMAGE_LIST.
 */
package com.cyrotec.xiangceutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrotec.R;
import com.cyrotec.activity.CyroTecApplication;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.view.GeneralReturn;

import java.util.List;

public class XiangCe_DanXuanActivity extends Activity
{
	public final static String EXTRA_IMAGE_LIST = "imagelist";
	List<ImageItem> imageList;
	ImageAdapter adapter;
	AlbumHelper albumHelper;
	GridView gridView;
	private int mode;
	private Context context;
	private GeneralReturn generalReturn;// 顶部返回按钮

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangce_danxuan);
		CyroTecApplication.getInstance().addActivity(this);
		albumHelper = AlbumHelper.getInstance();
		albumHelper.init(getApplicationContext());
		context = this;
		imageList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		mode = getIntent().getIntExtra("flag", 0);
		initGrid();
		generalReturn = (GeneralReturn) findViewById(R.id.generalreturn);
		generalReturn.getTv_title().setText("");
		generalReturn.getBack().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initGrid()
	{
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the grid's pressed highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageAdapter(this, imageList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mode == 0)
				{
					Intent intent = getIntent();
					intent.putExtra("imagePath", imageList.get(position).path);
					setResult(10, intent);
					finish();
				} else if (mode == 1)
				{
					// The catch only covers failures while launching; a missing file is reported
					// later by ClipImageActivity.
					try
					{
						Intent intent = new Intent(context, ClipImageActivity.class);
						intent.putExtra("bitmap", imageList.get(position).path);
						startActivityForResult(intent, 2);
					} catch (Exception e)
					{
						e.printStackTrace();
						CommonUtils.showToast(context, "此图片不存在，请重新选择");
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel in ClipImageActivity finishes without a result, giving null data, so this
		// screen stays open for another pick.
		if (data != null)
		{
			if (requestCode == 2)
			{
				byte[] bitmap = data.getByteArrayExtra("bitmap");
				if (bitmap != null)
				{
					Intent intent = getIntent();
					intent.putExtra("bitmap", bitmap);
					// Result 20 is the code XiangCeActivity1 checks on request 2 before passing
					// the bytes on.
					setResult(20, intent);
					finish();
				} else
				{
					// Finishing without setResult hands the caller RESULT_CANCELED.
					finish();
				}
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
