/*
 * Crops a picture named by file path and returns the crop as JPEG bytes. init decodes the path
 * from the "bitmap" extra into the ClipImageLayout; the confirm view then clips, shrinks and
 * encodes the result, while the cancel view only closes the screen.
 */
package com.cyrotec.xiangceutil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.utils.BitmapUtils;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener
{
	private ClipImageLayout clipLayout;
	private TextView cancelView;
	private TextView confirmView;
	private Context context;
	private String bitmapPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		context = this;
		// initLayout finds its views by id in this layout, so the layout must be set before
		// initLayout runs.
		setContentView(R.layout.clipimage);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initLayout()
	{
		clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		cancelView = (TextView) findViewById(R.id.quxiao);
		confirmView = (TextView) findViewById(R.id.xuanze);

		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	@Override
	public void init()
	{
		bitmapPath = getIntent().getStringExtra("bitmap");
		// Without a path there is nothing to crop, so the screen closes at once.
		if (bitmapPath == null)
		{
			finish();
		} else
		{
			try
			{
				// An unopenable file makes decodeLargeImage throw, and an undecodable one gives
				// null; both end in the same toast and leave the screen open.
				Bitmap bitmap = ImageLoader2.decodeLargeImage(bitmapPath);
				if (bitmap != null)
				{
					clipLayout.setZoomImage(bitmap);
				} else
				{
					CommonUtils.showToast(context, "此图片不存在，请重新选择");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				CommonUtils.showToast(context, "此图片不存在，请重新选择");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.quxiao:
				finish();
				break;
			case R.id.xuanze:
				Bitmap bitmap = clipLayout.clip();
				// Crops 100 pixels wide or more are scaled to 100 by 100; narrower ones are sent
				// at their clipped size.
				if (bitmap.getWidth() >= 100)
					bitmap = BitmapUtils.scaleBitmap(bitmap, 100, 100);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] bytes = baos.toByteArray();
				Intent intent = getIntent();
				// The bytes go back under "bitmap", the extra XiangCe_DanXuanActivity reads when
				// its request 2 returns.
				intent.putExtra("bitmap", bytes);
				setResult(10, intent);
				finish();
				break;
			default:
				break;
		}
	}
}
