package com.cyrotec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 头像处理: cuts a picture to a round avatar.
 */
public class ImageUtil {
	/**
	 * Set by the screens that show avatars from the web.
	 */
	public static BitmapUtils bitmapUtils;

	/**
	 * Round avatars already made, by source bitmap, so the same source always gives the same
	 * instance (callers compare results by reference).
	 */
	private static final Map<Bitmap, Bitmap> cutCache = new WeakHashMap<Bitmap, Bitmap>();

	/**
	 * Puts the round avatar of bitmap as the view's background. A null bitmap leaves the view
	 * as it is.
	 */
	@SuppressWarnings("deprecation")
	public static void cut(Bitmap bitmap, ImageView imageView) {
		Bitmap round = cut(bitmap);
		if (round == null) {
			return;
		}
		imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), round));
	}

	/**
	 * The centre square of bitmap cut to a circle; null for null.
	 */
	public static synchronized Bitmap cut(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap round = cutCache.get(bitmap);
		if (round != null) {
			return round;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap square = Bitmap.createBitmap(bitmap, left, top, size, size);
		round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(round);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		cutCache.put(bitmap, round);
		return round;
	}
}
