/*
 * Decodes bitmaps from files for image views on a worker thread and keeps them in a map of soft
 * references keyed by path, so repeat requests skip decoding while memory allows. loadImage picks
 * a path, checks the cache, and otherwise decodes, falls back to a thumbnail and then to
 * XiangCeActivity1.defaultBitmap, caches the result and posts the callback through handler. The
 * static decoders read the file twice: once for bounds, then downsampled by a power of two.
 */
package com.cyrotec.xiangceutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader2
{

	/**
	 * Bound to the Looper of the thread that constructs the loader, so it must be created on a
	 * thread with a Looper, normally the main thread, for callbacks to reach the UI.
	 */
	public Handler handler = new Handler();
	public final String tag = getClass().getSimpleName();
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public void putCache(String url, Bitmap bm)
	{
		// Empty keys and null bitmaps are skipped, so a null default bitmap is never cached.
		if (!TextUtils.isEmpty(url) && bm != null)
			cache.put(url, new SoftReference<Bitmap>(bm));
	}

	public interface ImageLoadCallback
	{
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * 
	 * @param originalPath
	 *            原图的访问路径，如果没有原址可以就给null
	 * @param thumbnailPath
	 *            缩略图访问路径，没有原图或原图解码失败时使用
	 */
	public void loadImage(final ImageView imageView, final String originalPath, final String thumbnailPath, final ImageLoadCallback callback)
	{
		// 检查参数是否合法
		if (TextUtils.isEmpty(originalPath) && TextUtils.isEmpty(thumbnailPath))
		{
			Log.e(tag, "no paths pass in");
			return;
		}
		// 查看是否有原图路径
		final boolean isCalOriginal;
		final String path;
		if (!TextUtils.isEmpty(originalPath))
		{
			isCalOriginal = true;
			path = originalPath;
		} else if (!TextUtils.isEmpty(thumbnailPath))
		{
			isCalOriginal = false;
			path = thumbnailPath;
		} else
		{
			return;
		}
		// 查看缓存区域
		if (cache.containsKey(path))
		{
			Bitmap bitmap = cache.get(path).get();
			if (bitmap != null)
			{
				if (callback != null)
					callback.onImageLoaded(imageView, bitmap, thumbnailPath);
				imageView.setImageBitmap(bitmap);
				Log.d(tag, "hit cache");
				return;
			}
		}
		// Clears the old picture while loading; on a miss only the callback shows the result, so
		// with a null callback the view stays empty.
		imageView.setImageBitmap(null);
		new Thread()
		{
			Bitmap bitmap;

			public void run()
			{
				try
				{
					// 有原图时先解码原图，失败则用缩略图
					if (isCalOriginal)
					{
						bitmap = BitmapFactory.decodeFile(originalPath);
						// If thumbnailPath is null here, new File throws, the catch swallows it
						// and the default bitmap is used.
						if (bitmap == null)
							bitmap = decodeThumbnail(thumbnailPath);
					} else
					{
						bitmap = decodeThumbnail(thumbnailPath);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				if (bitmap == null)
					bitmap = XiangCeActivity1.defaultBitmap;
				// 找不到缩略图时候，就使用缺省图
				putCache(path, bitmap);// 将其缓存
				if (callback != null)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							callback.onImageLoaded(imageView, bitmap, thumbnailPath);
						}
					});
				}
			}
		}.start();
	}
	
	public static Bitmap decodeLargeImage(String url) throws IOException
	{
		// 得到压缩系数
		BufferedInputStream bin = new BufferedInputStream(new FileInputStream(new File(url)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 不把图片的内容load到内存中
		BitmapFactory.decodeStream(bin, null, options);
		bin.close();
		int i = 0;
		while (true)
		{
			// Finds the smallest shift keeping both sides at most 1000; for example 4000x3000
			// needs i=2, giving inSampleSize 4 and about 1000x750.
			if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000))
			{
				break;
			}
			i += 1;
		}
		
		// 进行压缩
		BufferedInputStream bin2 = new BufferedInputStream(new FileInputStream(new File(url)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(bin2, null, options);
		bin2.close();
		return bitmap;
	}

	public static Bitmap decodeThumbnail(String url) throws IOException
	{
		// 得到压缩系数
		BufferedInputStream bin = new BufferedInputStream(new FileInputStream(new File(url)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 不把图片的内容load到内存中
		BitmapFactory.decodeStream(bin, null, options);
		bin.close();
		int i = 0;
		while (true)
		{
			// Same search with a 256 limit: 1024x768 gives i=2, sample size 4, about 256x192.
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256))
			{
				break;
			}
			i += 1;
		}
		// 进行压缩
		BufferedInputStream bin2 = new BufferedInputStream(new FileInputStream(new File(url)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(bin2, null, options);
		bin2.close();
		return bitmap;
	}
}
