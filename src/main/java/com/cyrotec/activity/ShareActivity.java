/*
 * Reads the share link, title, text and optional picture from the intent extras in onCreate, then
 * waits for a platform tap. WeChat and QQ are checked for an installed client first; Sina Weibo is
 * shared without that check. Each tap builds one ShareAction, and shareListener closes the panel
 * only on success, so after an error or a cancel the user can pick again.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享: a bottom panel to pick WeChat, QQ or Sina Weibo; the link "html" is shared with its
 * "title", "content" and optional "thumb_url" picture. "flag" 1 is the recommend-the-app share.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
	private Context context;
	private String html, content, title, thumbUrl;
	private UMShareAPI mShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_share);
		mShareAPI = UMShareAPI.get(this);
		Bundle bundle = getIntent().getExtras();
		// Stays 0 when there are no extras, so the title reads 分享到 and html stays null, which
		// makes every share attempt stop early with a failure toast.
		int flag = 0;
		if (bundle != null) {
			html = bundle.getString("html");
			content = bundle.getString("content");
			title = bundle.getString("title");
			thumbUrl = bundle.getString("thumb_url");
			flag = bundle.getInt("flag", 0);
		}
		TextView tv_share_title = (TextView) findViewById(R.id.tv_share_title);
		tv_share_title.setText(flag == 1 ? "推荐给好友" : "分享到");
		// Tapping rl_share closes the panel the same way tv_cancel does.
		findViewById(R.id.rl_share).setOnClickListener(this);
		findViewById(R.id.tv_wechat).setOnClickListener(this);
		findViewById(R.id.tv_qq).setOnClickListener(this);
		findViewById(R.id.tv_sina).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wechat:
			if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
				share(SHARE_MEDIA.WEIXIN);
			} else {
				CommonUtils.showToast(context, "您还未安装微信客户端");
			}
			break;
		case R.id.tv_qq:
			if (mShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
				share(SHARE_MEDIA.QQ);
			} else {
				CommonUtils.showToast(context, "您还未安装QQ客户端");
			}
			break;
		case R.id.tv_sina:
			share(SHARE_MEDIA.SINA);
			break;
		case R.id.rl_share:
		case R.id.tv_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void share(SHARE_MEDIA platform) {
		// Without a link there is nothing to share, so no ShareAction is built.
		if (StringUtils.isEmpty(html)) {
			CommonUtils.showToast(context, "分享失败");
			return;
		}
		ShareAction action = new ShareAction(this).setPlatform(platform).setCallback(shareListener)
				.withTitle(title).withText(content).withTargetUrl(html);
		// The picture is optional; when thumb_url is empty, the share carries only the title, the
		// text and the link.
		if (!StringUtils.isEmpty(thumbUrl)) {
			action.withMedia(new UMImage(this, thumbUrl));
		}
		action.share();
	}

	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			CommonUtils.showToast(context, "分享成功");
			finish();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			CommonUtils.showToast(context, "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			CommonUtils.showToast(context, "分享取消");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The platform share flows return through this activity's results, and UMShareAPI needs
		// them to deliver the outcome to shareListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
