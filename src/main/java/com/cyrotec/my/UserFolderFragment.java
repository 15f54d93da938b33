/*
 * Shows a user's favorite folders in a grid and, when that user is the logged-in one, lets them
 * create folders through a dialog. The folder list, owner id and host type come from the fragment
 * arguments. For the owner, grid cell 0 is the new-folder cell and later cells map to folders
 * shifted by one. Confirming the dialog checks the name against existing titles and posts it.
 * handler then appends the returned folder, redraws and sends the new count to the host activity's
 * handler.
 */
package com.cyrotec.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.R;
import com.cyrotec.bean.Favorites;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * @Description:我的收藏中的收藏夹
 */
public class UserFolderFragment extends BaseFragment implements OnClickListener {
	private GridView gr_collection;
	private FavoritesAdapter adapter;
	private List<Favorites> folders;
	private Dialog dialog;
	private TextView tv_cancel, tv_ok;
	private EditText et_name;
	private ImageView iv_foider;
	/**
	 * Message codes for handler: REFRESH redraws and reports the count, FAVORITES_NEW parses a
	 * create-folder reply.
	 */
	private final int REFRESH = 1;
	private final int FAVORITES_NEW = 2;
	private String userID;
	/**
	 * True when userID equals the saved user id; passed to FavoritesAdapter and checked on each
	 * click to decide whether position 0 is the new-folder cell.
	 */
	private boolean isShow;
	/**
	 * Host kind from the arguments; 1 makes REFRESH cast the host to UserActivity.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must hold userFolders, userID and type, since initData calls equals on
		// userID and the click handler indexes folders.
		folders = (List<Favorites>) getArguments().getSerializable("userFolders");
		userID = getArguments().getString("userID");
		type = getArguments().getInt("type");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View initView() {
		return View.inflate(getActivity(), R.layout.fragment_my_collection, null);
	}

	/**
	 * Replaces the list read by the click handler, hasDefaultFolder and onClick, and hands it to
	 * the adapter; the adapter must already exist, so initData has to have run.
	 */
	public void setNotify(List<Favorites> folders) {
		this.folders = folders;
		adapter.setFavorites(folders);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initData() {
		isShow = userID.equals(SharedPrefs.getUserId(getActivity()));
		adapter = new FavoritesAdapter(getActivity(), folders, isShow);
		gr_collection = (GridView) view.findViewById(R.id.gr_collection);
		iv_foider = (ImageView) view.findViewById(R.id.iv_foider);
		gr_collection.setAdapter(adapter);
		gr_collection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断是否是自己
				if (isShow) {
					// 第一个条目为新建文件夹
					if (position == 0) {
						// Confirming the dialog posts without checking the network again, so the
						// check is made here before the dialog opens.
						if (!CommonUtils.isNetworkAvailable(getActivity())) {
							CommonUtils.showNetworkErrorToast(getActivity());
						} else{
							showNewFolder();
						}
					} else {
						// 跳转文件夹详情页
						Intent intent = new Intent(getActivity(), UserFolderInfoActivity.class);
						// The new-folder cell shifts positions by one. For example, tapping
						// position 2 opens folders.get(1).
						intent.putExtra("folderId", folders.get(position - 1).getId());
						intent.putExtra("folder", folders.get(position - 1));
						// isDefauit tells the detail screen whether any folder is titled 默认; the
						// other-user branch omits it.
						intent.putExtra("isDefauit", hasDefaultFolder());
						startActivity(intent);
					}
				} else {
					// 跳转文件夹详情页
					Intent intent = new Intent(getActivity(), UserFolderInfoActivity.class);
					// Without the new-folder cell, positions map straight to folders.
					intent.putExtra("folderId", folders.get(position).getId());
					intent.putExtra("folder", folders.get(position));
					startActivity(intent);
				}
			}
		});

	}

	/** 是否存在默认文件 */
	private boolean hasDefaultFolder() {
		// Stops at the first folder whose title equals 默认 exactly; an empty list gives false.
		boolean found = false;
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i).getT().equals("默认")) {
				found = true;
				break;
			}
		}
		return found;
	}

	/** 新建对话框 */
	private void showNewFolder() {
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.dialog_newfolder);
		tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		et_name = (EditText) dialog.findViewById(R.id.et_name);
		tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		// With no folders yet the name field is prefilled with 默认, so the first folder is created
		// under that title unless the user edits it.
		if (folders.size() == 0) {
			et_name.setText("默认");
		}
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 新建文件夹 */
	private void favoritesNew() {
		// Posts the name as t with the owner's uid and the saved token; the reply returns under
		// FAVORITES_NEW.
		RequestParams requestParams = new RequestParams(ApiUrls.favoritesUrl + ApiUrls.newSortValue);
		requestParams.addBodyParameter("t", et_name.getText().toString().trim());
		requestParams.addBodyParameter("uid", userID);
		requestParams.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(getActivity()));
		RequestHelper.postRequest(handler, requestParams, FAVORITES_NEW, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			String name = et_name.getText().toString().trim();
			// A duplicate closes the dialog with a toast and sends nothing. Entering 默认 when a 默认
			// folder exists gives favorites_only; any other repeated title gives favorites_true.
			for (int i = 0; i < folders.size(); i++) {
				if (name.equals("默认") && folders.get(i).getT().equals("默认")) {
					dialog.dismiss();
					CommonUtils.showToast(getActivity(), getResources().getString(R.string.favorites_only));
					return;
				} else if (name.equals(folders.get(i).getT())) {
					dialog.dismiss();
					CommonUtils.showToast(getActivity(), getResources().getString(R.string.favorites_true));
					return;
				}
			}
			// The trimmed name must be longer than one character: ab is sent, while a single
			// character only shows the prompt toast. The dialog closes in both cases.
			if (et_name.getText().toString().trim() != null && et_name.getText().toString().trim().length() > 1) {
				favoritesNew();
			} else {
				CommonUtils.showToast(getActivity(), "请输入文件夹名字");
			}
			dialog.dismiss();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the raw JSON reply; REFRESH messages posted by this handler carry no
			// data.
			String data = (String) msg.obj;
			super.handleMessage(msg);
			switch (msg.what) {
			// Redraws the grid, then sends what=2 with the folder count in arg1 to the host's
			// handler. The cast follows type (1: UserActivity); a MyActivity host is told too, and a
			// fragment whose user has left (no activity) or another host tells no one.
			case REFRESH:
				adapter.notifyDataSetChanged();
				Message message = new Message();
				message.what = 2;
				message.arg1 = folders.size();
				Handler handler = null;
				if (type == 1 && getActivity() != null) {
					handler = ((UserActivity) getActivity()).handler;
				} else if (getActivity() instanceof MyActivity) {
					handler = ((MyActivity) getActivity()).handler;
				}
				if (handler != null) {
					handler.sendMessage(message);
				}
				break;
			case FAVORITES_NEW:
				try {
					JSONObject json = new JSONObject(data);
					// A JSON parse error is only printed, leaving folders unchanged.
					int code = (Integer) json.get("status");
					if (code == AppConstants.HTTP_OK) {
						// Builds the folder from the returned item's is_open, id, t and user
						// fields and appends it to folders.
						Favorites folder = new Favorites();
						JSONObject item = (JSONObject) json.get("item");
						folder.setIs_open(item.getBoolean("is_open"));
						folder.setId(item.getString("id"));
						folder.setT(item.getString("t"));
						folder.setUser(item.getString("user"));
						folders.add(folder);
						// Qualified because the local handler declared in the REFRESH case stays
						// in scope for the rest of the switch and shadows the field.
						UserFolderFragment.this.handler.sendEmptyMessage(REFRESH);
					} else {
						Toast.makeText(getActivity(), "添加失败失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
