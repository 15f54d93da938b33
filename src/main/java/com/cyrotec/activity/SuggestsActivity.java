/*
 * Sends the typed feedback. A submit tap checks for text and a network, then posts the content and
 * the stored token to suggestsUrl through RequestHelper, with the button disabled until handler
 * gets the reply. A reply with status HTTP_OK thanks the user and closes the screen. Any other
 * status, a reply that cannot be parsed, or CODE_NOT_FOUND shows a failure toast and keeps the
 * text for another try.
 */
package com.cyrotec.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.Status;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

import org.xutils.http.RequestParams;

/**
 * 意见反馈: sends the typed text to the server with the user's token.
 */
public class SuggestsActivity extends BaseActivity implements View.OnClickListener {
	private final int SUGGEST = 1;
	private Context context;
	private GeneralReturn rg_title;
	private EditText et_suggest;
	private Button bu_submit;

	@Override
	public void initLayout() {
		context = this;
		setContentView(R.layout.activity_suggests);
		rg_title = (GeneralReturn) findViewById(R.id.rg_title);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		bu_submit = (Button) findViewById(R.id.bu_submit);
		rg_title.getTv_title().setText("意见反馈");
		rg_title.getBack().setOnClickListener(this);
		bu_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bu_submit:
			// Trimmed, so input made only of spaces counts as empty and is refused.
			String content = et_suggest.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				CommonUtils.showToast(context, "请输入您的意见");
				return;
			}
			if (!CommonUtils.isNetworkAvailable(context)) {
				CommonUtils.showToast(context, "当前没有网络");
				return;
			}
			RequestParams params = new RequestParams(ApiUrls.suggestsUrl);
			params.addBodyParameter("content", content);
			params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(context));
			// Blocks a second submit while the request runs; the handler re-enables it for every
			// reply.
			bu_submit.setEnabled(false);
			RequestHelper.postRequest(handler, params, SUGGEST, 2);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			bu_submit.setEnabled(true);
			switch (msg.what) {
			case SUGGEST:
				// Bad JSON or a missing reply body lands in the catch and is shown as a failed
				// submit.
				try {
					Status status = new Gson().fromJson((String) msg.obj, Status.class);
					if (status.getStatus() == AppConstants.HTTP_OK) {
						CommonUtils.showToast(context, "感谢您的反馈");
						finish();
					} else {
						CommonUtils.showToast(context, "提交失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(context, "提交失败");
				}
				break;
			case AppConstants.CODE_NOT_FOUND:
				CommonUtils.showToast(context, "提交失败，请检查网络");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
