/*
 * Shows one favorites folder passed in as a serialized Favorites extra: its name, a cover
 * thumbnail, a visibility switch and a two-column grid of its commodities. The owner can enter
 * edit mode, which reveals per-item delete icons, a folder delete button and an editable name.
 * Item and folder deletes go through requestDelete, whose xUtils DELETE callback posts a Message
 * to the shared handler; the handler parses the JSON status and either drops the item and
 * refreshes the adapter or closes the screen. Name and visibility changes are posted through
 * RequestHelper with the same handler, and the adapter reads the folder's commodity list directly,
 * so that list is the state all of them share.
 */
package com.cyrotec.my;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.Favorites;
import com.cyrotec.bean.Folder;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.SwitchView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserFolderInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView folderEmptyImage;
	/**
	 * Screen width in pixels, used in getView to size each grid cell as a square.
	 */
	private int screenWidth;
	private  CommodityAdapter adapter;
	private ImageView thumbnailImage;
	private ImageView deleteButton;
	private TextView editButton;
	private EditText folderNameEdit;
	private TextView showStatusText;
	private GeneralReturn titleBar;
	private Folder folder;
	private GridView commodityGrid;
	private String folderId;
	private Boolean isOwner;
	private String pageName = "UserFolderInfoActivity";
	/**
	 * Message.what codes passed to requestDelete and RequestHelper.postRequest and matched in the
	 * handler's switch.
	 */
	private final int MSG_FAILED = 0;
	private final int MSG_IDLE = 1;
	private final int MSG_DELETE_ITEM = 2;
	private final int MSG_DELETE_FOLDER = 3;
	private final int MSG_UPDATE_NAME = 4;
	/**
	 * True while the screen is out of edit mode; onClick flips it on each tap of the edit button.
	 */
	private boolean notEditing = true;
	private ImageView coverImage;
	/**
	 * Read from the launching intent; when true, renaming this folder to "默认" is refused in
	 * onClick.
	 */
	private boolean isDefault;
	private SwitchView visibilitySwitch;
	private boolean isOpen;
	
    @Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing: onPageStart here is paired with onPageEnd in onPause under the same
		// pageName.
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
	@Override
	public void initLayout() {
		// Reads the folder extras, wires every listener and chooses between grid and empty image;
		// folderId comes from the Favorites extra and is reused in every request URL built later.
		setContentView(R.layout.activity_user_folder_info);
		screenWidth = CommonUtils.getScreenWidth(UserFolderInfoActivity.this);
		titleBar = (GeneralReturn) findViewById(R.id.rg_title);
		folderEmptyImage=(ImageView)findViewById(R.id.iv_foider);
		thumbnailImage = (ImageView) findViewById(R.id.iv_user_folder_info);
		deleteButton = (ImageView) findViewById(R.id.iv_user_folder_info_delete);
		editButton = (TextView) findViewById(R.id.tv_setting);
		showStatusText = (TextView) findViewById(R.id.tv_is_show);
		folderNameEdit = (EditText) findViewById(R.id.et_folder_name);
		commodityGrid = (GridView) findViewById(R.id.gr_folder);
		titleBar.getBack().setOnClickListener(this);
		Intent intent = getIntent();
		titleBar.getTv_title().setText("收藏夹");
		folder = new Folder();
		folder.setItem((Favorites)intent.getSerializableExtra("folder"));
		// The caller must put this extra under exactly the key "isDefauit"; if it is absent the
		// value is false.
		isDefault = intent.getBooleanExtra("isDefauit", false);
		folderId=folder.getItem().getId();
		visibilitySwitch=(SwitchView)findViewById(R.id.view_switch);
		visibilitySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn() {
				// Without network no request is sent and the switch is set back to off.
				if (!CommonUtils.isNetworkAvailable(UserFolderInfoActivity.this)) {
					CommonUtils.showNetworkErrorToast(UserFolderInfoActivity.this);
					visibilitySwitch.setState(false);
					return;
				}
				// URL is favoritesUrl + folder id + isOpenPath; the access token travels as a body
				// parameter, not a query.
				RequestParams params = new RequestParams(ApiUrls.favoritesUrl +folder.getItem().getId()+ApiUrls.isOpenPath);
				params.addBodyParameter("is_open","true");
				params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(UserFolderInfoActivity.this));
				RequestHelper.postRequest(handler, params, MSG_UPDATE_NAME, MSG_DELETE_FOLDER);
				visibilitySwitch.setState(true);
			}
			@Override
			public void toggleToOff() {
				if (!CommonUtils.isNetworkAvailable(UserFolderInfoActivity.this)) {
					CommonUtils.showNetworkErrorToast(UserFolderInfoActivity.this);
					visibilitySwitch.setState(true);
					return;
				}
				RequestParams params = new RequestParams(ApiUrls.favoritesUrl +folder.getItem().getId()+ApiUrls.isOpenPath);
				params.addBodyParameter("is_open","false");
				params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(UserFolderInfoActivity.this));
				RequestHelper.postRequest(handler, params, MSG_UPDATE_NAME, MSG_DELETE_FOLDER);
				visibilitySwitch.setState(false);
			}
		});
		// Ownership is the stored user id equal to the folder's user field; the switch and edit
		// button are made visible here only for the owner.
		isOwner=SharedPrefs.getUserId(UserFolderInfoActivity.this).equals(folder.getItem().getUser());
		if(isOwner){
			visibilitySwitch.setVisibility(View.VISIBLE);
			visibilitySwitch.setState(isOpen);
			editButton.setVisibility(View.VISIBLE);
		}
		isOpen=folder.getItem().is_open();
		visibilitySwitch.setState(isOpen);
		adapter = new CommodityAdapter(UserFolderInfoActivity.this);
		// The cover uses the first photo of the last commodity, e.g. with 3 commodities index 2 is
		// read.
		if (folder.getItem().getCommodities() != null && folder.getItem().getCommodities().size() > 0) {
			int lastIndex = folder.getItem().getCommodities().size() - 1;
			String icon = folder.getItem().getCommodities().get(lastIndex).getPhotos().get(0).getThumb();
			ImageLoader.getInstance().displayImage(icon, thumbnailImage, CommonUtils.buildImageOptions(R.drawable.default_fav, false));
			// The adapter is attached only when the list is non-empty.
			commodityGrid.setAdapter(adapter);
			folderNameEdit.setFocusable(false);
	        folderNameEdit.setFocusableInTouchMode(false);
		} else {
			folderNameEdit.setFocusable(false);
	        folderNameEdit.setFocusableInTouchMode(false);
			// Empty folder: the grid is hidden and the empty-folder image shown instead.
			commodityGrid.setVisibility(View.GONE);
			folderEmptyImage.setVisibility(View.VISIBLE);
		}
		
		// The name field starts unfocusable in both branches and only becomes editable in edit
		// mode.
		folderNameEdit.setText(folder.getItem().getT());
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		// Tapping a cell opens the commodity details, passing that commodity's id.
		commodityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserFolderInfoActivity.this, CommoditiesInfoActivity.class);
				intent.putExtra("commoditiesId", folder.getItem().getCommodities().get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Binds the folder's commodity list to the grid; getCount reads its live size, so a removal
	 * followed by notifyDataSetChanged shrinks the grid. editMode decides whether each cell shows
	 * its delete icon.
	 */
	public class CommodityAdapter extends BaseAdapter {
		private boolean editMode;
		private Context context;
		
		public boolean isEditMode() {
			return editMode;
		}
		
		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
		}
		
		public CommodityAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return folder.getItem().getCommodities().size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A new cell is inflated only when no recycled view is offered; its child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = View.inflate(context, R.layout.item_user_folder_info, null);
				
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
				holder.zanText = (TextView) convertView.findViewById(R.id.tv_num);
				holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
				
				
				convertView.setTag(holder);				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty title is set to "" so a recycled cell does not keep the previous row's
			// title.
			if (!StringUtils.isEmpty(folder.getItem().getCommodities().get(position).getT())) {
				holder.titleText.setText(folder.getItem().getCommodities().get(position).getT());
			} else {
				holder.titleText.setText("");
			}
			
			if (!StringUtils.isEmpty(folder.getItem().getCommodities().get(position).getP())) {				
				if (!StringUtils.isEmpty(folder.getItem().getCommodities().get(position).getCurrency())) {
					String currencySymbol = CommonUtils.getCurrencySymbol(folder.getItem().getCommodities().get(position).getCurrency());
					
					// "円" goes after the number with a space, other symbols before it: price
					// "1200" gives "1200 円", and if the symbol is "$" and price "12", "$12".
					if (currencySymbol.equals("円")) {
						holder.priceText.setText(folder.getItem().getCommodities().get(position).getP() + " " + currencySymbol);
					} else {
						holder.priceText.setText(currencySymbol + folder.getItem().getCommodities().get(position).getP());
					}
				} else {
					holder.priceText.setText(folder.getItem().getCommodities().get(position).getP());
				}
			} else {
				holder.priceText.setText("");
			}
			// Visibility is set in both directions on every bind because recycled cells may carry
			// the other state.
			if (!editMode) {
				holder.deleteView.setVisibility(View.GONE);
			}else{
				holder.deleteView.setVisibility(View.VISIBLE);
			}
			// Listeners are rebound on each bind so the captured position matches the row now
			// shown.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommoditiesInfoActivity.class);
					intent.putExtra("commoditiesId", folder.getItem().getCommodities().get(position).getId());
					startActivity(intent);
				}
			});

			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each request carries its own commodity, and the handler removes that one once
					// the server confirms.
					requestDelete(MSG_DELETE_ITEM, ApiUrls.favoritesUrl + folderId + ApiUrls.commoditiesPath + folder.getItem().getCommodities().get(position).getId(),
							folder.getItem().getCommodities().get(position));
				}
			});
			
			holder.zanText.setText(folder.getItem().getCommodities().get(position).getZans_count()+"");
			// Square side is (screenWidth − dp2px(20)) / 2; for a 1080 px screen where dp2px
			// returns 60, each image is 510 × 510.
			RelativeLayout.LayoutParams relayParams = new RelativeLayout.LayoutParams((screenWidth - CommonUtils.dp2px(context, 20.0f))/2,(screenWidth - CommonUtils.dp2px(context, 20.0f))/2);
			holder.imageView.setLayoutParams(relayParams);
			ImageLoader.getInstance().displayImage(folder.getItem().getCommodities().get(position).getPhotos().get(0).getThumb(), holder.imageView, CommonUtils.buildRoundedImageOptions(R.drawable.default_commodity, 0));
			
			return convertView;
		}	
	}
	
	/**
	 * Holds one cell's child views so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		private ImageView imageView;
		private TextView titleText;
		private TextView priceText;
		private TextView zanText;
		private ImageView deleteView;
		private RelativeLayout rowLayout;
	}
	
	// 删除请求
	private void requestDelete(final int what, String url, final Commodities item) {
		// Sends an HTTP DELETE with the access token appended as a query string; `what` and `item`
		// are captured for the callback's message.
		RequestParams params = new RequestParams(url + ApiUrls.accessTokenQuery + SharedPrefs.getToken(UserFolderInfoActivity.this));
		x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResult(result);
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			
			@Override
			public void onFinished() {
			}
			
			// A non-empty body is posted with the caller's `what` and the item in the message
			// bundle; an empty or null body posts MSG_FAILED instead.
			public void handleResult(String result) {
				Message msg = new Message();
				msg.what = what;
				msg.getData().putSerializable("item", item);
				
				if (result != null && result.length() > 0) {
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(MSG_FAILED);
				}
			}
		});
	}
	/**
	 * Created as an activity field, so it handles messages on the main thread, where the adapter
	 * and views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// obj is null for empty messages such as MSG_FAILED; a null reaching the JSON parse
			// throws and is caught.
			String result = (String) msg.obj;
			
			switch (msg.what) {
			case MSG_FAILED:
				CommonUtils.showToast(UserFolderInfoActivity.this, "获取数据失败");
				Toast.makeText(UserFolderInfoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
				
			case MSG_DELETE_ITEM:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					
					if (status == AppConstants.HTTP_OK) {
						// Only a status equal to HTTP_OK removes the bundled commodity from the
						// folder's list; the grid then rebinds from it.
						folder.getItem().getCommodities().remove(msg.getData().getSerializable("item"));
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_DELETE_FOLDER:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					
					if (status == AppConstants.HTTP_OK) {
						// The folder is gone on the server, so the screen closes.
						UserFolderInfoActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			UserFolderInfoActivity.this.finish();
			break;
			
		case R.id.iv_user_folder_info_delete:
			// A folder delete has no single commodity, so item is null.
			requestDelete(MSG_DELETE_FOLDER, ApiUrls.favoritesUrl + folderId, null);
			break;
			
		// `notEditing` true means the screen is not yet in edit mode and the button reads "编辑". Each
		// tap flips it, and both directions need the network.
		case R.id.tv_setting:// 完成按钮
			if (!CommonUtils.isNetworkAvailable(UserFolderInfoActivity.this)) {
				CommonUtils.showNetworkErrorToast(UserFolderInfoActivity.this);
				return;
			}
			
			if (notEditing) {
				// A folder titled "默认" keeps its delete button hidden and its name locked, though
				// item delete icons still appear.
				if (!folder.getItem().getT().equals("默认")) {
					deleteButton.setVisibility(View.VISIBLE);
					folderNameEdit.setFocusable(true);
					folderNameEdit.setFocusableInTouchMode(true);
				}
				
				// The mode flips only when an adapter exists.
				if (adapter != null) {
					adapter.setEditMode(true);
					adapter.notifyDataSetChanged();
					
					notEditing = false;
					editButton.setText("完成");
				}
			} else {
				deleteButton.setVisibility(View.GONE);
				
				adapter.setEditMode(false);
				adapter.notifyDataSetChanged();			
				
				notEditing = true;
				folderNameEdit.setFocusable(false);
				folderNameEdit.setFocusableInTouchMode(false);
				editButton.setText("编辑");
				
				// An unchanged trimmed name sends nothing.
				if (!folderNameEdit.getText().toString().trim().equals(folder.getItem().getT())) {
					// The default folder's name is reserved: the edit is refused with a toast and
					// the field reverts to the stored title.
					if (isDefault && folderNameEdit.getText().toString().trim().equals("默认")) {
						Toast.makeText(UserFolderInfoActivity.this, "默认收藏夹已存在", Toast.LENGTH_SHORT).show();
						folderNameEdit.setText(folder.getItem().getT());
					} else {
						// The local title takes the new name, so later comparisons use it.
						folder.getItem().setT(folderNameEdit.getText().toString().trim());
						// POSTs the trimmed name to favoritesUrl + folderId + "/name" with the
						// token in the body.
						RequestParams params = new RequestParams(ApiUrls.favoritesUrl +folderId+"/name");
						params.addBodyParameter("name",folderNameEdit.getText().toString().trim());
						params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(UserFolderInfoActivity.this));
						RequestHelper.postRequest(handler, params, MSG_UPDATE_NAME, MSG_DELETE_FOLDER);
						break;
					}
				}
			}
			break;

		default:
			break;
		}
	}	
}
