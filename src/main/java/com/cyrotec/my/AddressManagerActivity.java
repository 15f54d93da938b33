/*
 * Lists the user's delivery addresses and lets one of them be made the default. Each onResume
 * sends a GET for the whole list, so the list is refreshed again after returning from the add or
 * edit screen. Replies reach dataHandler with msg.what set to the request code. The refresh reply
 * replaces addresses and builds or refreshes AddressAdapter, whose rows read addresses by
 * position. Tapping a row's default area sends a POST for that address. canEdit blocks further
 * taps until the reply or a failure arrives, and a successful reply moves the returned address to
 * the top.
 */
package com.cyrotec.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.Addresses;
import com.cyrotec.bean.AddressesBean;
import com.cyrotec.bean.AddressesManager;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.NoNetView;

import org.xutils.http.RequestParams;

/**
 * 收货地址管理
 */
public class AddressManagerActivity extends BaseActivity implements View.OnClickListener {
    private GeneralReturn generalReturn;//titles
    private ListView addressListView;//地址listview
    private Button addButton;//添加地址button
    private AddressesManager addresses;//记录地址数据
    private AddressAdapter addressAdapter;//地址适配器
    private NoNetView noNetView;
    private ImageView emptyImage;//空地址提示
    private Gson gson;//json解析对象


    /**
     * These codes come back as msg.what and share one switch with the AppConstants codes, so their
     * values must differ from those.
     */
    private final int requestSetDefault = 6;//设置默认地址
    private final int requestRefresh = 5;//前端刷新
    private final int requestSave = 7;

    /**
     * Shown by init when online and by the retry tap; dismissed when the refresh reply or
     * CODE_EMPTY arrives.
     */
    private Dialog loadingDialog;
    /**
     * Cleared when a set-default request is sent. It is set back to true when its reply arrives,
     * or when the request fails (404).
     */
    private boolean canEdit =true;//监听设置默认地址

    /**
     * Created on the activity's main thread, so every branch below runs there and may touch the
     * views directly.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj carries the reply body as a String; the CODE_EMPTY and CODE_NOT_FOUND
            // branches do not read it.
            String jsonData = (String) msg.obj;
            switch (msg.what) {
                case AppConstants.CODE_EMPTY:
                    // The no-network view appears only when no list has been loaded yet, so a
                    // failed request leaves an already shown list in place.
                    if (addresses == null || addresses.getItems() == null) {
                        if(loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        noNetView.setVisibility(View.VISIBLE);
                        noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    }
                    break;
//              设置默认地址的结果
                case requestSetDefault:
                    try {
                        // arg1 is the position that setDefaultAddress passed to
                        // postRequestWithArg.
                        int position = msg.arg1;
                        AddressesBean addressesBean = gson.fromJson(jsonData, AddressesBean.class);
                        // A refusal ({status, msg} without an item) is handled as a failed request.
                        if (addressesBean.getItem() == null) {
                            // Sends CODE_NOT_FOUND to this same handler, whose branch shows the
                            // failure toast and sets canEdit back to true.
                            sendEmptyMessage(AppConstants.CODE_NOT_FOUND);
                            break;
                        }
                        // The tapped address is replaced by the server's copy at index 0. With A,
                        // B, C and C tapped, C is removed, A and B are marked not default, and the
                        // returned C is inserted first, giving C, A, B.
                        addresses.getItems().remove(position);
//                        设置为默认后将其他地址也同时更改了，故要全部恢复成未默认
                        for (int i=0;i<addresses.getItems().size();i++){
                            addresses.getItems().get(i).setIs_default(false);
                        }
                        addresses.getItems().add(0,addressesBean.getItem());
                        addressAdapter.notifyDataSetChanged();
                        // Scrolls back to the top, where the new default now sits.
                        addressListView.setSelection(0);
                        canEdit = true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
//刷新数据
                case requestRefresh:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        // The whole list is replaced by the parsed reply; a reply that parses to
                        // null or has no item list changes no view.
                        addresses = gson.fromJson(jsonData, AddressesManager.class);
                        if (addresses != null && addresses.getItems() != null) {
                            // An empty list hides the ListView and shows the empty-address image
                            // instead.
                            if (addresses.getItems().size() == 0) {
                                addressListView.setVisibility(View.GONE);
                                emptyImage.setVisibility(View.VISIBLE);
                            } else {
                                noNetView.setVisibility(View.GONE);
                                addressListView.setVisibility(View.VISIBLE);
                                emptyImage.setVisibility(View.GONE);
                                // The adapter is created only once a non-empty list exists,
                                // because getCount reads addresses.getItems(); later replies only
                                // notify it.
                                if (addressAdapter == null) {
                                    addressAdapter = new AddressAdapter();
                                    addressListView.setAdapter(addressAdapter);
                                }else{
                                    addressAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AppConstants.CODE_NOT_FOUND:
                    // Reached on a failed request and on a refused set-default reply; re-enabling
                    // canEdit lets the user tap again.
                    CommonUtils.showToast(AddressManagerActivity.this, "操作失败");
                    canEdit = true;
                    break;
            }
        }
    };

    /*
    初始布置
     */
    @Override
    public void initLayout() {
        // Besides the back and add buttons, taps on the no-data image are routed to onClick as the
        // retry action.
        setContentView(R.layout.activity_addressmanager);
        generalReturn= (GeneralReturn) findViewById(R.id.generalreturn);
        addressListView = (ListView) findViewById(R.id.lv_manager);
        noNetView = (NoNetView) findViewById(R.id.ll_error);
        addButton = (Button) findViewById(R.id.bu_manager);
        emptyImage = (ImageView) findViewById(R.id.iv_address_no);
        generalReturn.getBack().setOnClickListener(this);
        addButton.setOnClickListener(this);
        noNetView.getImage_no_data().setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (addressAdapter != null) {
            loadAddresses(requestRefresh);
        }else {
            loadAddresses(requestRefresh);
        }
    }

    @Override
    public void init() {
        // The Gson instance and the loading dialog made here are both used by dataHandler when
        // replies arrive.
        gson = new Gson();
        loadingDialog = CommonUtils.createLoadingDialog(this);
        // Offline, the no-network view is shown at once and no dialog is opened.
        if (!CommonUtils.isNetworkAvailable(this)) {
            noNetView.setVisibility(View.VISIBLE);
            noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
        }else {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bu_manager:
                //添加按钮，改变type参数
                if (!CommonUtils.isNetworkAvailable(this)) {
                    CommonUtils.showNetworkErrorToast(this);
                    return;
                }
                // Type 2 opens NewAddressActivity without an address; the edit row opens it with
                // type 1 and the address.
                Intent intent = new Intent(this, NewAddressActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.image_no_data:

                if (!CommonUtils.isNetworkAvailable(AddressManagerActivity.this)) {
                    CommonUtils.showNetworkErrorToast(AddressManagerActivity.this);
                    return;
                }
                if (!CommonUtils.isNetworkAvailable(this)) {
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    return;
                }
                // Retry hides the no-network view and shows the dialog until the refresh reply
                // dismisses it.
                noNetView.setVisibility(View.GONE);
                loadingDialog.show();
                loadAddresses(requestRefresh);

                break;
        }

    }

    /**
     * 加载地址信息
     */
    private void loadAddresses(int whichRequest) {
        // The token is appended to the query string, and whichRequest comes back as msg.what in
        // dataHandler.
        RequestParams requestParams = new RequestParams(ApiUrls.addressesUrl + ApiUrls.accessTokenQuery + SharedPrefs.getToken(this));
        RequestHelper.getRequest(dataHandler, requestParams, whichRequest, 1);
    }


    /**
     * Holds the row views found once at inflation and kept as the row's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;
        private LinearLayout defaultLayout,editLayout;
        private ImageView defaultIcon;
    }

    /**
     * 地址适配器
     */
    class AddressAdapter extends BaseAdapter {
        /**
         * The count comes from addresses, so the adapter is only attached once that list exists.
         */
        @Override
        public int getCount() {
            return addresses.getItems().size();
        }

        /**
         * getItem and getItemId return fixed placeholders; rows read their data from addresses by
         * position.
         */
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
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(AddressManagerActivity.this).inflate(R.layout.item_address_manager, null);
                vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                vh.addressText = (TextView) convertView.findViewById(R.id.tv_address);
                vh.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
                vh.defaultLayout = (LinearLayout) convertView.findViewById(R.id.ll_default);
                vh.editLayout = (LinearLayout) convertView.findViewById(R.id.ll_editor);
                vh.defaultIcon = (ImageView) convertView.findViewById(R.id.iv_default);
                vh.addressText.setMaxLines(2);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Each field is set on every bind, to an empty string when missing, so a recycled row
            // never keeps text from its earlier address.
            if (!StringUtils.isEmpty(addresses.getItems().get(position).getPhone())){
                vh.phoneText.setText(addresses.getItems().get(position).getPhone());
            }else {
                vh.phoneText.setText("");
            }
            if (!StringUtils.isEmpty(addresses.getItems().get(position).getTo())){
                vh.nameText.setText(addresses.getItems().get(position).getTo());
            }else {
                vh.nameText.setText("");
            }
            if (!StringUtils.isEmpty(addresses.getItems().get(position).getDesc())){
                vh.addressText.setText(addresses.getItems().get(position).getDesc());
            }else {
                vh.addressText.setText("");
            }
            if (addresses.getItems().get(position).getIs_default()) {
                vh.defaultIcon.setImageResource(R.drawable.address_true);
            } else {
                vh.defaultIcon.setImageResource(R.drawable.address_false);
            }
//          设置默认地址
            vh.defaultLayout.setOnClickListener(new View.OnClickListener() {
                // Both listeners are set again on every bind with the final position, so a
                // recycled row acts on the address it now shows.
                @Override
                public void onClick(View v) {
                    // While a set-default request is pending, canEdit is false and taps are
                    // ignored without any message.
                    if (canEdit) {
                        if (!CommonUtils.isNetworkAvailable(AddressManagerActivity.this)) {
                            CommonUtils.showNetworkErrorToast(AddressManagerActivity.this);
                            return;
                        }
                        setDefaultAddress(position);
                    }
                }
            });
//            编辑地址
            vh.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressManagerActivity.this,NewAddressActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("address", addresses.getItems().get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Sends every field of the address back with is_default set to true. The token goes as a
         * body parameter here, not in the query string used by loadAddresses.
         */
        private void setDefaultAddress(int position) {
            RequestParams requestParams = new RequestParams(ApiUrls.addressesUrl);
            requestParams.addParameter("id", addresses.getItems().get(position).getId());
            requestParams.addParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(AddressManagerActivity.this));
            requestParams.addParameter("is_default", true);
            requestParams.addParameter("user", SharedPrefs.getUserId(AddressManagerActivity.this));
            requestParams.addParameter("province", addresses.getItems().get(position).getProvince());
            requestParams.addParameter("city", addresses.getItems().get(position).getCity());
            requestParams.addParameter("district", addresses.getItems().get(position).getDistrict());
            requestParams.addParameter("street", addresses.getItems().get(position).getStreet());
            requestParams.addParameter("zip", addresses.getItems().get(position).getZip());
            requestParams.addParameter("addr", addresses.getItems().get(position).getAddr());
            requestParams.addParameter("to", addresses.getItems().get(position).getTo());
            requestParams.addParameter("phone", addresses.getItems().get(position).getPhone());
            // Cleared before sending, so taps on any row wait for this request's reply.
            canEdit = false;
            // position travels with the request and returns as msg.arg1, which the reply branch
            // uses to find the row, so the list must keep its order until then.
            RequestHelper.postRequestWithArg(dataHandler, requestParams, requestSetDefault, 2, position);
        }
    }

}
