/*
 * Collects a shipping address in a form and either creates it or updates an existing one with a
 * POST to the addresses endpoint, or removes it with a delete request. The integer intent extra
 * "type" picks the mode. In edit mode the passed Addresses object fills the form and is kept so
 * edits can be compared against it. Province, city and district codes come back from
 * GetCityActivity through onActivityResult. The street code is picked in a dialog that lists the
 * district's children from the local database, and every network reply reaches the handler keyed
 * by a message code.
 */
package com.cyrotec.my;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.activity.GetCityActivity;
import com.cyrotec.bean.Addresses;
import com.cyrotec.bean.CityInfo;
import com.cyrotec.bean.Status;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.PermissionsActivity;
import com.cyrotec.view.PermissionsChecker;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * The province, city, district and street fields hold the codes sent as request parameters, while
 * regionText and streetText hold only the names shown to the user.
 */
public class NewAddressActivity extends BaseActivity implements View.OnClickListener{
    private GeneralReturn                 generalReturn;
    private Button                        okButton;
    private EditText                      nameEdit, phoneEdit, addressEdit, zipEdit;
    private TextView                      regionText, streetText, okText, cancelText;
    private Dialog                        streetDialog;
    private RelativeLayout                regionLayout, streetLayout;
    private ListView                      streetList;
    private List<CityInfo>                streets;
    private int                           type;
    private String                        province, city, district,street;
    private Addresses                     address;
    private Gson                          gson;
    /**
     * A value of -1 means no row is chosen in the street dialog. The dialog's confirm button
     * ignores it, and a new region selection resets it to -1.
     */
    private int selectedStreetIndex = -1;
    /**
     * These codes go to RequestHelper as result codes and come back as Message.what values in the
     * handler's switch. Code 2 is the failure code for both the post and the delete requests.
     */
    private final int editResultCode = 5;
    private final int addResultCode = 6;
    private final int deleteResultCode = 7;
    private final int noneCode = 0;
    /**
     * The value stays empty when creating an address, so "id" is sent empty then. In edit mode it
     * comes from the passed address and is also appended to the delete URL.
     */
    private String addressId = "";
    private PermissionsChecker permissionsChecker;
    /**
     * This permission must be granted before the region picker or the street dialog opens. While
     * it is missing, PermissionsActivity is launched with request code 0 instead.
     */
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_new_address);
        generalReturn = (GeneralReturn) findViewById(R.id.generalreturn);
        okButton = (Button) findViewById(R.id.bu_ok);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addressEdit = (EditText) findViewById(R.id.et_address);
        zipEdit = (EditText) findViewById(R.id.et_zip);
        regionLayout = (RelativeLayout) findViewById(R.id.rl_region);
        streetLayout = (RelativeLayout) findViewById(R.id.rl_street);
        streetText = (TextView) findViewById(R.id.tv_street);
        regionText = (TextView) findViewById(R.id.tv_region);
        // Each field gets its own watcher, but all watchers run the same full-form check. Editing
        // any one field re-evaluates all five, and the street row is not watched, so a street is
        // optional.
        nameEdit.addTextChangedListener(new FormTextWatcher());
        phoneEdit.addTextChangedListener(new FormTextWatcher());
        addressEdit.addTextChangedListener(new FormTextWatcher());
        regionText.addTextChangedListener(new FormTextWatcher());
        zipEdit.addTextChangedListener(new FormTextWatcher());
        okButton.setOnClickListener(this);
        // The button starts disabled and only afterTextChanged enables it. In edit mode, the
        // setText calls in showAddress fire the watchers, so a fully loaded address enables it
        // straight away.
        okButton.setClickable(false);
        regionLayout.setOnClickListener(this);
        streetLayout.setOnClickListener(this);
        streetLayout.setOnClickListener(this);
        generalReturn.getBack().setOnClickListener(this);
        gson = new Gson();
        permissionsChecker = new PermissionsChecker(this);
    }



    @Override
    public void init() {
        Intent intent = getIntent();
        // 1 = edit an existing address, 2 = create a new one
        type = intent.getIntExtra("type", 0);
        if (type == 1) {
            // Edit mode requires the "address" extra, and its id becomes addressId for both the
            // update and the delete requests.
            address = (Addresses) intent.getSerializableExtra("address");
            addressId = address.getId();
            showAddress(address);
        } else if(type == 2){
            setNewTitle();
        }
        generalReturn.getBack().setOnClickListener(this);
    }

    /**
     * Switches the title bar to edit mode, where the right-hand title sends the delete request. It
     * then fills the form from the stored address, turning region codes into display names through
     * a database lookup.
     */
    private void showAddress(Addresses address) {
        generalReturn.getTv_title().setText("编辑收货地址");
        generalReturn.getTv_right_title().setText("删除");
        generalReturn.getTv_right_title().setVisibility(View.VISIBLE);
        generalReturn.getTv_right_title().setOnClickListener(this);
        province = address.getProvince();
        district = address.getDistrict();
        city = address.getCity();
        // A null or empty street is normalised to "" in both the field and the address object.
        // This lets isAddressUnchanged compare "" with "" instead of calling equals against null.
        if(StringUtils.isEmpty(address.getStreet())){
            street = "";
            address.setStreet("");
        }else{
            street = address.getStreet();
        }
        // For example, with an empty street and three names returned, all three are joined into
        // regionText. With a street and four names, the first three are joined and the fourth goes
        // to streetText.
        List<String> names = CyroTecDao.getCityNames(CyroTecDao.getDatabaseHelper(NewAddressActivity.this), province, city, district, street);
        int size = names.size();
        // the last name is the street, shown separately
        if (!StringUtils.isEmpty(street)) {
            size -=1;
        }
        String region = "";
        for (int i = 0; i < size; i++) {
            region += names.get(i);
        }
        regionText.setText(region);
        nameEdit.setText(address.getTo());
        phoneEdit.setText(address.getPhone());
        addressEdit.setText(address.getAddr());
        if(!StringUtils.isEmpty(address.getStreet())){
            // Because size was already reduced by one, names.get(size) is the final entry, which
            // is the street name.
            streetText.setText(names.get(size));
        }
        zipEdit.setText(address.getZip());
    }

    private void setNewTitle(){
        generalReturn.getTv_title().setText("新建收货地址");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bu_ok :
                if(!CommonUtils.isNetworkAvailable(this)){
                    CommonUtils.showNetworkErrorToast(this);
                    return;
                }
                // In edit mode an untouched form just closes the screen without any network call.
                if(type == 1 && isAddressUnchanged()){
                    finish();
                    return;
                }
                // Create and edit use the same endpoint and parameters. They differ only in the
                // extra is_default value and in which result code the handler receives.
                RequestParams params = new RequestParams(ApiUrls.addressesUrl);
                params.addParameter("id", addressId);
                params.addParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
                params.addParameter("user", SharedPrefs.getUserId(this));
                params.addParameter("province", province);
                params.addParameter("city", city);
                params.addParameter("district", district);
                params.addParameter("street", street);
                params.addParameter("zip", zipEdit.getText().toString().trim());
                params.addParameter("addr", addressEdit.getText().toString().trim());
                params.addParameter("to", nameEdit.getText().toString().trim());
                params.addParameter("phone", phoneEdit.getText().toString().trim());
                if(type == 1) {
                    // The loaded address's default flag is sent back unchanged, so editing does
                    // not alter it.
                    params.addParameter("is_default", ""+address.getIs_default());
                    submitRequest(params, editResultCode, 2);
                }else if(type == 2){
                    submitRequest(params, addResultCode, 2);
                }
                break;
            case R.id.rl_region:
                // Only request code 1 is handled in onActivityResult, so after the permission
                // screen returns, the user must tap the row again.
                if(permissionsChecker.lacksPermissions(storagePermissions)){
                    PermissionsActivity.startActivityForResult(this, 0 ,storagePermissions);
                }else{
                    startActivityForResult(new Intent(this, GetCityActivity.class), 1);
                }
                break;
            case R.id.rl_street:
                if(permissionsChecker.lacksPermissions(storagePermissions)){
                    PermissionsActivity.startActivityForResult(this, 0 ,storagePermissions);
                }else if(StringUtils.isEmpty(regionText.getText().toString())){
                    CommonUtils.showToast(this, "请先选择城市");
                }else{
                    showStreetDialog();
                }
                break;
            case R.id.tv_right_title:
                if(!CommonUtils.isNetworkAvailable(this)){
                    CommonUtils.showNetworkErrorToast(this);
                }else{
                    // The delete request carries everything in its URL: the base URL, then the
                    // address id, then the token query followed by the token.
                    RequestParams deleteParams = new RequestParams(ApiUrls.addressesUrl+addressId+ApiUrls.accessTokenQuery+SharedPrefs.getToken(this));
                    RequestHelper.deleteRequest(handler, deleteParams, deleteResultCode, 2);
                }
                break;
        }
    }

    /**
     * Returns true only when every region code and every form text matches the loaded address. Any
     * single difference makes the click send the update request.
     */
    private boolean isAddressUnchanged(){
        return province.equals(address.getProvince()) && city.equals(address.getCity()) && district.equals(address.getDistrict())
                && street.equals(address.getStreet()) && phoneEdit.getText().toString().trim().equals(address.getPhone()) && nameEdit.getText().toString().equals(address.getTo())
                && zipEdit.getText().toString().trim().equals(address.getZip()) && addressEdit.getText().toString().trim().equals(address.getAddr());
    }

    /**
     * Passes the handler, the success code and the failure code to RequestHelper.postRequest. The
     * handler's switch has cases for both codes.
     */
    private void submitRequest(RequestParams params, int resultCode, int failCode){
        RequestHelper.postRequest(handler, params, resultCode, failCode);
    }

    private void showStreetDialog() {
        // The list is loaded only when a district code exists. After a region change,
        // onActivityResult has nulled streets, so the list is reloaded for the new district.
        if(!StringUtils.isEmpty(district)){
            streets = CyroTecDao.getCitiesByParent(CyroTecDao.getDatabaseHelper(NewAddressActivity.this), district);
        }
        // With no streets available, the street row shows a placeholder text instead of opening
        // the dialog, and the street code is left as it was.
        if(!CommonUtils.isNotEmpty(streets)){
            CommonUtils.showToast(NewAddressActivity.this, "暂无街道信息");
            streetText.setText("暂无街道信息");
        }else {
            // A new dialog and adapter are built on every opening, both reading the shared streets
            // list and selectedStreetIndex.
            streetDialog = new Dialog(NewAddressActivity.this, R.style.dialog);
            streetDialog.setContentView(R.layout.dialog_street);
            okText = (TextView) streetDialog.findViewById(R.id.tv_ok);
            streetList = (ListView) streetDialog.findViewById(R.id.lv_street);
            okText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming without having tapped a row just closes the dialog and keeps the
                    // previous street.
                    if(selectedStreetIndex >= 0) {
                        streetText.setText(streets.get(selectedStreetIndex).getName());
                        // The code is what gets submitted, while the name is only displayed.
                        street = streets.get(selectedStreetIndex).getCode();
                    }
                    streetDialog.dismiss();
                }
            });
            cancelText = (TextView) streetDialog.findViewById(R.id.tv_cancel);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    streetDialog.dismiss();
                }
            });
            StreetAdapter adapter = new StreetAdapter();
            streetList.setAdapter(adapter);
            streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row only marks it, and the redraw moves the check icon. The choice
                    // is committed to street only when the dialog is confirmed.
                    selectedStreetIndex = position;
                    adapter.notifyDataSetChanged();
                }
            });
            streetDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the region picker, and result code 10 is the only result handled here.
        if(requestCode == 1 && resultCode == 10){
            Bundle extras = data.getExtras();
            if(extras != null){
                String name = extras.getString("cityName");
                // The street text is cleared along with the new region name because the old street
                // belongs to the old district.
                if(!StringUtils.isEmpty(name)) {
                    regionText.setText(name);
                    streetText.setText("");
                }
                // The extra is read inside the condition; a null or empty value becomes "" so
                // later equals calls and request parameters do not receive null.
                if(StringUtils.isEmpty(city = extras.getString("cityCode"))){
                    city = "";
                }else {
                    city = extras.getString("cityCode");
                }
                if(StringUtils.isEmpty(district = extras.getString("districtCode"))){
                    district = "";
                }else {
                    district = extras.getString("districtCode");
                }
                province = extras.getString("provinceCode");
                // Resetting the street code, the cached list and the selection stops a street from
                // the old district being submitted. It also makes the next dialog reload the list.
                street="";
                streets = null;
                selectedStreetIndex = -1;
            }
        }
    }

    /**
     * msg.obj is the reply body as a JSON string. Only the delete reply is parsed; add and edit
     * are treated as done based on the message code alone.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            String json = (String) msg.obj;
            switch (msg.what){
                case deleteResultCode:
                    try {
                        // If parsing throws, the exception is caught and printed, no toast is
                        // shown, and the screen stays open.
                        int status = gson.fromJson(json, Status.class).getStatus();
                        if(status == AppConstants.HTTP_OK){
                            CommonUtils.showToast(NewAddressActivity.this, "地址已删除");
                        }else{
                            CommonUtils.showToast(NewAddressActivity.this, "操作失败");
                        }
                        // The screen closes after a delete reply whether its status was OK or not.
                        finish();
                    }catch (Exception exception){
                        exception.printStackTrace();
                    }
                    break;
                case noneCode:
                    break;
                case addResultCode:
                    CommonUtils.showToast(NewAddressActivity.this, "新地址已添加");
                    finish();
                    break;
                case editResultCode:
                    CommonUtils.showToast(NewAddressActivity.this, "已修改");
                    finish();
                    break;
                // request failed
                case 2:
                    CommonUtils.showToast(NewAddressActivity.this,"操作失败");
                    finish();
                    break;
            }
        }
    };

    class FormTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only when region, address, name, phone and zip are all
            // non-empty. The gray background marks the disabled state, and the title colour marks
            // the enabled one.
            if(!isFilled(regionText) || !isFilled(addressEdit) || !isFilled(nameEdit) || !isFilled(phoneEdit) || !isFilled((zipEdit))){
                okButton.setClickable(false);
                okButton.setBackgroundColor(getResources().getColor(R.color.gray));
            }else{
                okButton.setClickable(true);
                okButton.setBackgroundColor(getResources().getColor(R.color.title_background));
            }
        }
    }

    private boolean isFilled(TextView view){
        return !StringUtils.isEmpty(view.getText().toString());
    }


    /**
     * Rows come from the shared streets list, which showStreetDialog ensures is non-empty before
     * creating this adapter.
     */
    class StreetAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return streets.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            StreetViewHolder holder;
            // Recycled rows reuse the holder stored in the view tag, so the child views are looked
            // up only once per inflated row.
            if(convertView == null){
                holder = new StreetViewHolder();
                convertView = LayoutInflater.from(NewAddressActivity.this).inflate(R.layout.item_street, null);
                holder.streetName = (TextView) convertView.findViewById(R.id.tv_street);
                holder.streetIcon = (ImageView) convertView.findViewById(R.id.iv_street);
                convertView.setTag(holder);
            }else{
                holder = (StreetViewHolder) convertView.getTag();
            }
            // Only the row at selectedStreetIndex gets the checked icon. Every other row is reset
            // to unchecked, because a recycled view may still show an old check.
            if(selectedStreetIndex == position){
                holder.streetIcon.setImageResource(R.drawable.report_check_yes);
            }else{
                holder.streetIcon.setImageResource(R.drawable.report_check_no);
            }
            holder.streetName.setText(streets.get(position).getName());
            return convertView;
        }
    }

    class StreetViewHolder{
        private TextView streetName;
        private ImageView streetIcon;
    }
}
