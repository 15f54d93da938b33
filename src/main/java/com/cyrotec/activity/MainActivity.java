/*
 * Hosts the bottom tab bar: four tabs swap fragments inside fl_main, search opens SearchActivity,
 * and 我的 opens MyActivity after a sign-in check. Each page fragment is created on its first
 * selection and afterwards only hidden or shown, so a page keeps its state while another tab is in
 * front. onCreate also stores the screen size in static fields and, on a fresh start, opens the
 * detail screen for a pushed notification. onActivityResult handles the 我的 results and hands the
 * other activity-started results to the visible page.
 */
package com.cyrotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.choiceness.ChoicenessFragment;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.home.HomeFragment;
import com.cyrotec.home.ShouYeFragment;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.huodong.ZiXunFragment;
import com.cyrotec.my.MyActivity;
import com.cyrotec.search.SearchActivity;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StatusBarUtils;

/**
 * 主界面：底部标签栏。首页、攻略、精选、资讯是本界面中的页面，搜索与我的打开各自的界面。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static int screenWidth;
	public static int screenHeight;
	/** 旧版网页主界面的 WebView；本版没有网页主界面，保持为 null。 */
	public static WebView wb_show;

	private static final int REQUEST_MY = 4;
	private final int[] tabIds = { R.id.tab_shouye, R.id.tab_gonglue, R.id.tab_choiceness, R.id.tab_zixun };
	/**
	 * pages[i] belongs to tabIds[i]; a null slot means that page has not been created yet.
	 */
	private final Fragment[] pages = new Fragment[tabIds.length];
	/**
	 * Starts at -1, so the first showPage call has no page to hide or deselect.
	 */
	private int current = -1;
	private TextView tv_my_badge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setupStatusBar(this);
		setContentView(R.layout.activity_main);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.tab_search).setOnClickListener(this);
		findViewById(R.id.tab_my).setOnClickListener(this);
		tv_my_badge = (TextView) findViewById(R.id.tv_my_badge);
		showPage(0);
		// A recreated activity gets a saved state but the same intent, so this check keeps the
		// pushed detail screen from opening a second time.
		if (savedInstanceState == null) {
			openPushed(getIntent().getBundleExtra("bundle"));
		}
	}

	/** 应用未运行时点开的通知（MyReceiver 经启动页转来）：type 1 攻略、2 商品、3 活动，id 为其详情。 */
	private void openPushed(Bundle pushed) {
		if (pushed == null || pushed.getString("id") == null) {
			return;
		}
		String id = pushed.getString("id");
		switch (pushed.getInt("type")) {
		case 1:
			startActivity(new Intent(this, GongLueDetailActivity.class).putExtra("gongLueId", id));
			break;
		case 2:
			startActivity(new Intent(this, CommoditiesInfoActivity.class).putExtra("commoditiesId", id));
			break;
		case 3:
			startActivity(new Intent(this, HuoDongDetailActivity.class).putExtra("huodongId", id));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.tab_my:
			// 我的 needs a signed-in user: sign in first (result 10 under the same request), then open it.
			if (CommonUtils.requireLoginForResult(this, REQUEST_MY)) {
				startActivityForResult(new Intent(this, MyActivity.class), REQUEST_MY);
			}
			break;
		default:
			// Finds the clicked view's index in tabIds; for example, tab_choiceness is index 2 and
			// shows ChoicenessFragment.
			for (int i = 0; i < tabIds.length; i++) {
				if (tabIds[i] == v.getId()) {
					showPage(i);
				}
			}
		}
	}

	private void showPage(int index) {
		// Tapping the tab already shown does nothing, which also keeps its fragment from being
		// added twice.
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			transaction.hide(pages[current]);
			findViewById(tabIds[current]).setSelected(false);
		}
		if (pages[index] == null) {
			pages[index] = createPage(index);
			transaction.add(R.id.fl_main, pages[index]);
		} else {
			transaction.show(pages[index]);
		}
		transaction.commit();
		findViewById(tabIds[index]).setSelected(true);
		current = index;
	}

	private Fragment createPage(int index) {
		switch (index) {
		case 0:
			return new ShouYeFragment();
		case 1:
			return new HomeFragment();
		case 2:
			return new ChoicenessFragment();
		// Any index other than 0 to 2 falls here, so index 3 needs no case of its own.
		default:
			return new ZiXunFragment();
		}
	}

	/**
	 * 页面里的列表用 activity 发起请求（requestCode 不带 fragment 标记），结果交给发起它的当前页面。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 10 means sign-in succeeded, so 我的 opens now under the same request code.
		if (requestCode == REQUEST_MY && resultCode == 10) {
			startActivityForResult(new Intent(this, MyActivity.class), REQUEST_MY);
		} else if (requestCode == REQUEST_MY && resultCode == 4 && data != null) {
			String info = data.getStringExtra("info");
			boolean none = info == null || "0".equals(info);
			tv_my_badge.setText(none ? "" : info);
			tv_my_badge.setVisibility(none ? View.GONE : View.VISIBLE);
		} else if ((requestCode >> 16) == 0 && current >= 0) {
			pages[current].onActivityResult(requestCode, resultCode, data);
		}
	}
}
