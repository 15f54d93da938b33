/*
 * Static helpers shared by the app's screens: panel slide animations, loading dialogs and toasts,
 * image-loader option presets, screen size and unit conversions, MD5 hex digests, input checks and
 * string cleanup, sign-in gating, and banner clicks that log an analytics event before opening the
 * matching screen. The two animation fields are shared by every slide method, so each call
 * replaces the animation built by the one before. Several helpers cast the Context to Activity, so
 * callers must pass an Activity to createLoadingDialog, the screen-size getters and both login
 * checks.
 */
package com.cyrotec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyrotec.R;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.Banner;
import com.cyrotec.bean.CommentsItems;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.InputStreamBean;
import com.cyrotec.bean.SubComments;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.search.SearchResultActivity;
import com.cyrotec.view.GifView;
import com.cyrotec.view.HomeLinearLayout;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Lowercase hex symbols, indexed by a 4-bit value in md5Bytes.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Shared by slideIn, slideInImage, slideOutImage and bindBottomAnimation. The listeners built
	 * in bindBottomAnimation read these fields when they fire, so a later slide call changes the
	 * animation those listeners run.
	 */
	private static TranslateAnimation slideUpAnimation;
	private static TranslateAnimation slideDownAnimation;

	/** 持续平滑滚动，直到列表第一项位于顶部 */
	public static void scrollToTop(final ListView listView) {
		// This listener replaces any scroll listener the list already had. On each scroll callback
		// it reissues the smooth scroll until the first visible item is position 0, then removes
		// itself, which leaves the list with no scroll listener.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem != 0) {
					listView.smoothScrollToPosition(0);
				} else {
					listView.setOnScrollListener(null);
				}
			}
		});
		// Starts the first scroll; the listener above keeps repeating it while item 0 is still off
		// the top.
		listView.smoothScrollToPosition(0);
	}

	public static void setupRefreshLayout(Context context, View view, CyroTecSwipeRefreshLayout refreshLayout) {
		// The custom refresh layout is given the view through setViewGroup, and its spinner uses
		// the title background color.
		refreshLayout.setViewGroup(view);

		refreshLayout.setColorSchemeResources(R.color.title_background);
	}

	public static void slideIn(LinearLayout view) {
		// The Y offset runs from one full own-height below the resting place to 0 over 500 ms, so
		// the panel rises into place; setting VISIBLE right after makes it show while animating.
		slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		slideUpAnimation.setDuration(500);
		view.startAnimation(slideUpAnimation);
		view.setVisibility(View.VISIBLE);
	}

	public static void slideInImage(ImageView view) {
		// Only acts when the image is GONE, so calls made while it is already showing do nothing.
		// It starts two own-heights down, which is further than the one-height offset in slideIn.
		if (view != null && view.getVisibility() == View.GONE) {
			slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			slideUpAnimation.setDuration(500);
			view.startAnimation(slideUpAnimation);
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void slideOutImage(ImageView view) {
		// Mirrors slideInImage: it acts only when the image is VISIBLE, moves it from its place
		// down two own-heights, and sets GONE in the same call that starts the animation.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 2.0f);
			slideDownAnimation.setDuration(500);
			view.startAnimation(slideDownAnimation);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the home layout's bottom callbacks. On up, the filter panel slides in from below while
	 * topicRl and frame move from minus topicRl's height to 0. On down, the panel slides out and
	 * both views move back up. Each callback checks the panel's visibility first, so repeated
	 * callbacks in the same direction do nothing.
	 */
	public static void bindBottomAnimation(HomeLinearLayout homeLinearLayout, final LinearLayout topicFiltratePanel, final RelativeLayout topicRl,
			final FrameLayout frame, final LinearLayout container) {
		slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		slideUpAnimation.setDuration(500);
		slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		slideDownAnimation.setDuration(500);
		homeLinearLayout.setOnBottomAnimationListener(new HomeLinearLayout.OnBottomAnimationListener() {

			public void onBottomUp() {
				if (topicFiltratePanel.getVisibility() == View.GONE) {
					topicFiltratePanel.startAnimation(slideUpAnimation);
					topicFiltratePanel.setVisibility(View.VISIBLE);

					// Three values split the run into two halves. For a topicRl 120 px high,
					// translation stays at -120 for the first half, then moves to 0 over the
					// second half.
					ValueAnimator animator = ValueAnimator.ofFloat(-topicRl.getHeight(), -topicRl.getHeight(), 0.0f);
					if (!animator.isStarted()) {
						animator.setTarget(topicRl);
						animator.setDuration(500).start();

						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							public void onAnimationUpdate(ValueAnimator animation) {
								if (topicRl != null) {
									// topicRl and frame receive the same value on each frame, so
									// they move together.
									ViewHelper.setTranslationY(topicRl, (Float) animation.getAnimatedValue());
									ViewHelper.setTranslationY(frame, (Float) animation.getAnimatedValue());
								}
							}
						});
					}
				}
			}

			public void onBottomDown() {
				if (topicFiltratePanel.getVisibility() != View.GONE) {
					topicFiltratePanel.startAnimation(slideDownAnimation);

					// The reverse of onBottomUp: translation holds at 0 for the first half, then
					// moves up to minus topicRl's height.
					ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 0.0f, -topicRl.getHeight());
					animator.setTarget(topicRl);
					// The panel is hidden before the animator starts; its slide-down animation was
					// started just above.
					topicFiltratePanel.setVisibility(View.GONE);
					animator.setDuration(500).start();

					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						public void onAnimationUpdate(ValueAnimator animation) {
							if (topicRl != null) {
								ViewHelper.setTranslationY(topicRl, (Float) animation.getAnimatedValue());
								ViewHelper.setTranslationY(frame, (Float) animation.getAnimatedValue());
								// On every frame, frame is given match-parent width and the
								// container's current height.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, container.getHeight());
								frame.setLayoutParams(params);
							}
						}
					});
				}
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		// Returns false for a null context or when there is no active network. Otherwise it
		// returns the active network's isAvailable result, not whether it is connected.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isAvailable();
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 创建加载中Dialog
	 * @param context 上下文对象
	 * @return  加载中Dialog
	 * */
	public static Dialog createLoadingDialog(Context context) {
		// Sizes come from a 720 px wide design scaled to the screen. On a 1080 px wide screen the
		// spacer becomes 100*1080/720 = 150 px, and the gif becomes 325 by 276 px (217 → 325.5,
		// truncated).
		int width = getScreenWidth(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadingLayout = inflater.inflate(R.layout.loading_dialog, null); // 得到加载view
		GifView gifView = (GifView)loadingLayout.findViewById(R.id.gifView); // 加载布局
		View view = loadingLayout.findViewById(R.id.view); // 加载布局
		LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		viewParams.height = scaleTo720(100, getScreenWidth(context));
		view.setLayoutParams(viewParams);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gifView.getLayoutParams();
		params.width = scaleTo720(217, width);
		params.height =  scaleTo720(184, width);
		gifView.setLayoutParams(params);
		gifView.setMovieResource(R.raw.load_dialog);
		
		// Back can cancel the dialog; setCancelable(true) leaves outside touches to the dialog
		// style.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog); // 创建自定义样式dialog
		loadingDialog.setCancelable(true); // 可以用“返回键”取消
		loadingDialog.setContentView(loadingLayout); // 设置布局
		
		// The window is set to the full display size in pixels, so the dialog covers the screen
		// around the centered animation.
		WindowManager.LayoutParams attributes = loadingDialog.getWindow().getAttributes();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		attributes.height = mDisplayMetrics.heightPixels;
		attributes.width = mDisplayMetrics.widthPixels;
		loadingDialog.getWindow().setAttributes(attributes);
		return loadingDialog;
	}
	
	
	public static ProgressDialog createProgressDialog(Context context) {
		// An indeterminate spinner dialog that both the back key and a touch outside can dismiss.
		ProgressDialog dialog = new ProgressDialog(context);

		dialog.setMessage("加载中...");
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		return dialog;
	}

	public static void showNetworkErrorToast(Context context) {
		// Any exception from creating or showing the toast is printed and not rethrown, so the
		// caller goes on. The two toast helpers below work the same way.
		try {
			Toast.makeText(context, "当前网络不给力呀", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showLoadFailedToast(Context context) {
		try {
			Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 圆角图片的加载配置
	 * @param defaultImage  加载中、空地址和失败时显示的图片
	 * @param cornerRadius  圆角半径
	 */
	public static DisplayImageOptions buildRoundedImageOptions(int defaultImage, int cornerRadius) {
		// ImageScaleType.NONE decodes at full size before the corners are rounded. RGB_565 uses
		// two bytes per pixel and drops alpha.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.cacheOnDisc(true)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.NONE)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 普通图片的加载配置
	 * @param defaultImage  加载中、空地址和失败时显示的图片
	 * @param cacheOnDisc  是否缓存到磁盘
	 */
	public static DisplayImageOptions buildImageOptions(int defaultImage, boolean cacheOnDisc) {
		// EXACTLY scales the decoded image down to fit the target view. The same default image
		// covers the loading, empty-URL and failed cases.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.cacheOnDisc(cacheOnDisc)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static int getScreenWidth(Context context) {
		// Width of the default display in pixels, read through the Activity's window manager.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
		// found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static int dp2px(final Context context, final float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(final Context context, final float pxValue) {
		// Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, truncated to 33.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String md5(String string) {
		// Hashes the bytes in the platform default charset. A null string or any failure is
		// swallowed and yields null.
		String result = null;
		try {
			result = md5Bytes(string.getBytes());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Each of the 16 digest bytes becomes two hex chars, high nibble first. Byte 0xA3 (-93) gives
	 * 'a' from >>> 4 & 0xf, where the mask drops the sign-extended bits, and '3' from & 0xf. The
	 * result is "a3" for that byte. Any exception returns null.
	 */
	public static String md5Bytes(byte[] bytes) {
		String resultString = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			byte[] digest = md5.digest();

			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = digest[i];
				str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			resultString = new String(str);
			return resultString;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives the same hex text as md5Bytes by another route. Negative bytes get 256 added, and
	 * values below 16 get a leading "0" so each byte gives two chars. If MD5 is unavailable the
	 * method returns an empty string, but a null content is not caught.
	 */
	public static String md5Hex(String content) {

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(content.getBytes());
			StringBuffer hexString = new StringBuffer();
			byte[] bb = digest.digest();
			for (int i = 0; i < bb.length; i++) {
				int temp = bb[i];
				if (temp < 0) {
					temp += 256;
				}
				if (temp < 16) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(temp));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isValidPhone(String phone) {
		// Null or empty input is rejected first.
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			// matches needs the whole string to fit: 11 digits, a leading 1, then one of 3, 4, 5,
			// 7 or 8. For example "13812345678" passes and "12812345678" fails.
			return phone.matches("[1][47358]\\d{9}");
		}
	}

	/** 输出当前时间与特定时间的时间差 */
	public static void printDaysUntilDeadline() {
		// Prints the days, hours and minutes between a fixed parsed moment and now. If that moment
		// is in the past, all three parts come out negative, because Java long division truncates
		// toward zero. Parse errors are swallowed.
		DateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date endDate = myFmt.parse("2006-05-26 12:00:00");
			Date nowDate = new Date(System.currentTimeMillis());

			long l = endDate.getTime() - nowDate.getTime(); //获得两个时间的毫秒时间差异
			// Each unit is taken from what the larger units leave. For 90,061,000 ms: 1 day, with
			// 3,661,000 left; 1 hour, with 61,000 left; 1 minute.
			long day = l / (24 * 60 * 60 * 1000); //计算差多少天
			long hour = (l - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
			long min = (l - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000);
			System.out.println(day + "天" + hour + "小时" + min + "分");
		} catch (Exception e) {
		}
	}

	public static String getCurrencySymbol(String type) {
		// Unknown codes return an empty string, and a null type throws. HKD uses the full-width
		// dollar sign so it differs from USD's "$".
		String symbol = "";
		if (type.equals("USD")) {//美元
			symbol = "$";
		} else if (type.equals("CNY")) {//人民币
			symbol = "￥";
		} else if (type.equals("JPY")) {//日元
			symbol = "円";
		} else if (type.equals("EUR")) {//欧元
			symbol = "€";
		} else if (type.equals("KRW")) {//韩元
			symbol = "₩";
		} else if (type.equals("HKD")) {//港币
			symbol = "＄";
		}
		return symbol;
	}

	/**
	 * 判断是否需要登录并跳转到登录界面
	 */
	public static boolean requireLogin(Context context) {
		// An empty stored user id counts as logged out. In that case the sign-in screen opens with
		// request code 1, so the calling Activity can react in onActivityResult, and false is
		// returned.
		boolean isLogin = true; // 已经登录
		if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
			Intent intent = new Intent(context, SigninActivity.class);
			((Activity) context).startActivityForResult(intent, 1);
			isLogin = false; // 未登录
		}
		return isLogin;
	}

	/**
	 * 判断是否需要登录并跳转到登录界面
	 */
	public static boolean requireLoginForResult(Context context, int requestCode) {
		// Same check, but the caller picks the request code, so one screen can tell several login
		// prompts apart.
		if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
			Intent intent = new Intent(context, SigninActivity.class);
			((Activity) context).startActivityForResult(intent, requestCode);
			return false;
		}
		return true;
	}

	/**
	 * 根据 / 切分url并取得末尾数据.
	 */
	public static String getLastPathSegment(String path) {
		// "a/b/c.jpg" gives "c.jpg". split drops trailing empty pieces, so "a/b/" gives "b".
		String[] strs = path.split("/");
		return strs[strs.length - 1];
	}

	public static boolean isNotEmpty(List<?> list) {
		// Null counts as empty, so callers need no separate null check.
		if (list != null && list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String trimAfterBang(String url) {
		try {
			// Keeps the text before the first '!': "x.jpg!thumb" gives "x.jpg", and a string
			// without '!' is unchanged. A null url throws inside the try and comes back as null.
			url = url.split("!")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static int scaleTo720(int size, int width) {
		// Integer math multiplies before dividing, so precision is not lost early: 217 on a 1080
		// px screen gives 234360 / 720 = 325.
		return size * width / 720;
	}
	
	/**
	 * Bitmap转换为byte[]
	 * @param bitmap 位图对象
	 * @return  Byte数组
	 */
	public static byte[] bitmapToPngBytes(final Bitmap bitmap) {
		ByteArrayOutputStream out;
		out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] buffers = out.toByteArray();
		return buffers;
	}

	public static ArrayList<Commodities> removeInvalidCommodities(final ArrayList<Commodities> commoditiesList) {
		if (isNotEmpty(commoditiesList)) {
			// Items with a null user are removed in place. Stepping i back after each removal
			// rechecks the item that slid into slot i. For example, [A, B(no user), C(no user), D]
			// becomes [A, D]. The same list object is returned.
			for (int i = 0; i < commoditiesList.size(); i++) {
				if (commoditiesList.get(i).getUser() == null) {
					commoditiesList.remove(i);
					i--;
				}
			}
		}
		return commoditiesList;
	}

	public static List<CommentsItems> removeInvalidComments(final List<CommentsItems> commentsList) {
		if (isNotEmpty(commentsList)) {
			// Same in-place removal as removeInvalidCommodities, here for comments with a null
			// user.
			for (int i = 0; i < commentsList.size(); i++) {
				if (commentsList.get(i).getUser() == null) {
					commentsList.remove(i);
					i--;
				}
			}
		}
		return commentsList;
	}

	public static List<SubComments> removeInvalidSubComments(final List<SubComments> subCommentsList) {
		if (isNotEmpty(subCommentsList)) {
			// Same in-place removal for sub-comments with a null user.
			for (int i = 0; i < subCommentsList.size(); i++) {
				if (subCommentsList.get(i).getUser() == null) {
					subCommentsList.remove(i);
					i--;
				}
			}
		}
		return subCommentsList;
	}
	
	public static final byte[] readStreamToBytes(InputStream in)
			throws IOException {
		// Copies in 100-byte reads until read returns 0 or -1. The stream is not closed here.
		int count = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[100];
		while ((count = in.read(data, 0, 100)) > 0) {
			bos.write(data, 0, count);
		}
		return bos.toByteArray();
	}
	
	/**
	 * 将originalBitmap压缩到小于512KB
	 * @param originalBitmap
	 * @return  inputstream
	 */
	public static InputStreamBean compressBitmapUnder512K(Bitmap originalBitmap) {
		// The first encode, at quality 100, happens before the loop. A bitmap that already encodes
		// under 512 KiB is returned at full quality.
		int compressLevel = 100;
		
		InputStreamBean inputStreamBean = new InputStreamBean();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The loop continues while the output is at least 512 KiB (524288 bytes), lowering JPEG
		// quality by 10 each pass: 100, 90, 80 and so on down to 0, where it stops whatever the
		// size. The stream is reset first so each pass holds only one encoding.
		while (baos.toByteArray().length / 1024.0 >= 512.0 && compressLevel > 0) {
			baos.reset();
			compressLevel -= 10;
			originalBitmap.compress(Bitmap.CompressFormat.JPEG, compressLevel, baos);
		}
		
		// The stream and the length both come from the final encoding, and the length is in bytes.
		inputStreamBean.setInputStream(new ByteArrayInputStream(baos.toByteArray()));
		inputStreamBean.setLength(baos.toByteArray().length);
		return inputStreamBean;
	}

	/**
	 * 过滤特殊字符
	 * @param str  过滤特殊字符的String
	 * @return  过滤好的String
	 */
	public static String removeSpecialChars(final String str) {
		// A character class: each single char in it is deleted, covering ASCII and full-width
		// punctuation. Spaces are then removed separately. For example, "a!b c@d" gives "abcd".
		String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern pattern = Pattern.compile(regEx);

		Matcher matcher = pattern.matcher(str);

		return matcher.replaceAll("").replaceAll(" ", "");
	}

	/**
	 * 设置Jpush别名（userId）
	 * @param appContext  上下文对象
	 */
	public static void setJpushAlias(final Context appContext) {
		// Registers the user id stored at call time as the push alias, so it should run after the
		// id is saved. The callback only logs the response code.
		JPushInterface.setAlias(appContext, SharedPrefs.getUserId(appContext), new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Log.i("JPush", "Jpush status: " + responseCode);
			}
		});
	}

	/**
	 * 去除URL中的特殊字符
	 * @param url  目标URL
	 * @return  去除特殊字符后的URL
	 */
	public static String stripUrlUnsafeChars(String url) {

		try {
			// Each listed char is removed wherever it appears: "a/b_(c)" gives "abc". A null url
			// throws on the first replace and comes back as null.
			url = url.replace("/", "");
			url = url.replace("'", "");
			url = url.replace("[", "");
			url = url.replace("]", "");
			url = url.replace("%", "");
			url = url.replace("&", "");
			url = url.replace("_", "");
			url = url.replace("(", "");
			url = url.replace(")", "");
			return url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Banner点击统计并跳转
	 * @param context  上下文对象
	 * @param bannerList  Banner列表
	 * @param position  Banner位置
	 */
	public static void handleBannerClick(Context context, List<Banner> bannerList, int position) {
		Map<String, String> map = new HashMap<String, String>();
		// The analytics id is the banner's ref, or its link when ref is empty. The event is logged
		// before the switch, so a click is counted even when nothing opens, such as type 0 with an
		// empty link or an unhandled ref_type.
		if (!StringUtils.isEmpty(bannerList.get(position).getRef())) {
			map.put("mt_id", bannerList.get(position).getRef());
		} else {
			map.put("mt_id", bannerList.get(position).getLink());
		}
		MobclickAgent.onEvent(context, "click_banner_link", map);
		// ref_type picks the target: 0 opens the link in WebViewActivity with flag 1; 1 opens
		// HuoDongDetailActivity, 2 GongLueDetailActivity and 3 CommoditiesInfoActivity, each given
		// the ref; 5 and 6 open SearchResultActivity. Any other value, such as 4, does nothing.
		switch (bannerList.get(position).getRef_type()) {
		case 0: {
			if (!StringUtils.isEmpty(bannerList.get(position).getLink())) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", bannerList.get(position).getLink());
				intent.putExtra("flag", 1);
				context.startActivity(intent);
			}
			break;
		}
		case 1: {
			Intent intent = new Intent(context, HuoDongDetailActivity.class);
			intent.putExtra("huodongId", bannerList.get(position).getRef());
			context.startActivity(intent);
			break;
		}
		case 2: {
			Intent intent = new Intent(context, GongLueDetailActivity.class);
			intent.putExtra("gongLueId", bannerList.get(position).getRef());
			context.startActivity(intent);
			break;
		}
		case 3: {
			Intent intent = new Intent(context, CommoditiesInfoActivity.class);
			intent.putExtra("commoditiesId", bannerList.get(position).getRef());
			context.startActivity(intent);
			break;
		}
		case 5:
			// This intent is declared without braces, so it is in scope for the whole switch body,
			// and case 6 reuses it by plain assignment. The "tag/" and "keyword/" extras are the
			// two search types.
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("keyword", bannerList.get(position).getRef());
			intent.putExtra("type", "tag/");
			context.startActivity(intent);
			break;
		case 6:
			intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("keyword", bannerList.get(position).getRef());
			intent.putExtra("type", "keyword/");
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * 	统计Banner点击并跳转（不处理搜索类型）
	 * @param context  上下文对象
	 * @param bannerList  Banner列表
	 * @param position  Banner位置
	 * @param flag  标识位/弃置
	 */
	public static void handleBannerClickLimited(Context context, List<Banner> bannerList, int position, int flag) {
		Map<String, String> map = new HashMap<String, String>();
		// Same logging and navigation as handleBannerClick, but only types 0 to 3 open a screen.
		// Search banners, types 5 and 6, are logged and open nothing.
		if (!StringUtils.isEmpty(bannerList.get(position).getRef())) {
			map.put("mt_id", bannerList.get(position).getRef());
		} else {
			map.put("mt_id", bannerList.get(position).getLink());
		}
		MobclickAgent.onEvent(context, "click_banner_link", map);
		switch (bannerList.get(position).getRef_type()) {
		case 0: {
			if (!StringUtils.isEmpty(bannerList.get(position).getLink())) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", bannerList.get(position).getLink());
				intent.putExtra("flag", 1);
				context.startActivity(intent);
			}
			break;
		}
		case 1: {
			Intent intent = new Intent(context, HuoDongDetailActivity.class);
			intent.putExtra("huodongId", bannerList.get(position).getRef());
			context.startActivity(intent);
			break;
		}
		case 2: {
			Intent intent = new Intent(context, GongLueDetailActivity.class);
			intent.putExtra("gongLueId", bannerList.get(position).getRef());
			context.startActivity(intent);
			break;
		}
		case 3: {
			Intent intent = new Intent(context, CommoditiesInfoActivity.class);
			intent.putExtra("commoditiesId", bannerList.get(position).getRef());
			context.startActivity(intent);
			break;
		}
		}
	}
	
	/**
	 * UrlEncode编码
	 * @param str  待编码字符串
	 * @return  编码后字符串
	 */
	public static String urlEncode(String str) {
		String encodeUrl = "";
		try {
			// Form encoding turns a space into '+'. The next line changes those to %20, while a
			// literal '+' is already %2B and stays as it is. For example, "a b+c" gives
			// "a%20b%2Bc".
			encodeUrl = URLEncoder.encode(str, "UTF-8");
			encodeUrl = encodeUrl.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeUrl;
	}
}
