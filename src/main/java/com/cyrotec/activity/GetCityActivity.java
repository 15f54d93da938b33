/*
 * Lets the user drill down a region list by levels "1", "2" and "3" that is stored in a local
 * database, and downloads the data first when there are no level-1 rows. In init, an empty
 * database starts getCity, which asks for the region data since the last saved date. Handler case
 * 1 reads a date and a zip URL from the reply, and uploadFile downloads the zip. onSuccess passes
 * the file to handler case 2, which unzips it, parses a CityInfo list, inserts it and shows the
 * level-1 rows. Each row tap either opens the children of that row or, when the row is level 3 or
 * has no children, returns result code 10. The result carries the joined name and the codes
 * gathered along the way.
 */
package com.cyrotec.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrotec.R;
import com.cyrotec.bean.CityBean;
import com.cyrotec.bean.CityInfo;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.FileUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.utils.ZipUtils;
import com.cyrotec.view.GeneralReturn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetCityActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private GeneralReturn rg_title;
	private LinearLayout ll_city;
	private TextView tv_city;
	private ListView list;
	/**
	 * The adapter reads this field directly, so assigning a new list and calling
	 * notifyDataSetChanged switches the level on screen.
	 */
	private List<CityInfo> cityInfos;
	/**
	 * Each tapped row's name is appended without a separator, e.g. a province, then a city, then a
	 * district.
	 */
	private String cityName = "";
	private FileUtils fileUtils;
	private DatabaseHelper helper;// 数据库
	private ProgressDialog dialog;
	private ListAdapter adapter;
	/**
	 * These are filled only as rows of the matching level are tapped; any level never tapped stays
	 * null in the result bundle.
	 */
	private String provinceCode;
	private String cityCode;
	private String districtCode;
	private String date;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					// A null reply goes to the else branch; an empty or malformed one gives a null
					// bean or an exception, and every one of these paths closes the dialog.
					if (result != null && result.length() >= 0) {
						Gson gson = new Gson();
						CityBean bean = gson.fromJson(result, CityBean.class);
						if (bean == null) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							break;
						} else {
							// The date is kept here and stored only once the downloaded rows are in
							// the database, so a failed download asks for the full data again.
							date = bean.getDate();
							String url = bean.getUrl();
							if (!StringUtils.isEmpty(url)) {
								uploadFile(url);
							} else {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					} else {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
			case 2:
				// The dialog is dismissed before unzipping, so a later parse exception cannot
				// leave it open.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {

					File zipFile = (File) msg.obj;
					// The returned string is parsed below as the JSON text of a CityInfo list.
					String result = ZipUtils.unzipFirstEntry(zipFile,
							fileUtils.getFilePath());
					Log.e("++++", "==content===" + result);
					if (!StringUtils.isEmpty(result)) {

						Gson gson = new Gson();
						List<CityInfo> inf = gson.fromJson(result,
								new TypeToken<List<CityInfo>>() {
								}.getType());
						if (inf != null && inf.size() > 0) {
							// An exception during insert skips the date save, and the catch below
							// swallows it.
							CyroTecDao.insertCities(helper, inf);
							if (!StringUtils.isEmpty(date)) {
								SharedPrefs.setCityTime(date, context);
							}
							// Level-1 rows are read back from the database rather than taken from
							// the parsed list, so the screen shows what was stored.
							cityInfos = CyroTecDao.getCitiesByLevel(helper, "1");
							adapter = new ListAdapter();
							list.setAdapter(adapter);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// A not-found reply only closes the dialog.
			case AppConstants.CODE_NOT_FOUND:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;

			}
		}
	};

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_getcity);
		context = this;
		rg_title = (GeneralReturn) findViewById(R.id.rg_title);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		tv_city = (TextView) findViewById(R.id.tv_city);
		list = (ListView) findViewById(R.id.list);
		rg_title.getTv_title().setText("选择地址");
		rg_title.getBack().setOnClickListener(this);

	}

	@Override
	public void init() {
		super.init();
		cityInfos = new ArrayList<CityInfo>();
		helper = CyroTecDao.getDatabaseHelper(context);
		dialog = CommonUtils.createProgressDialog(context);
		fileUtils = new FileUtils();
		// This replaces the empty list made above; a null result takes the download path as well.
		cityInfos = CyroTecDao.getCitiesByLevel(helper, "1");
		if (cityInfos == null || cityInfos.size() == 0) {// 去获取城市数据
			dialog.show();
			getCity();

		} else {
			adapter = new ListAdapter();
			list.setAdapter(adapter);
		}
	}

	// 请求接口获取城市数据
	private void getCity() {
		if (CommonUtils.isNetworkAvailable(context)) {
			// The date of the last import is appended to the prefix; with none saved, the fixed
			// value 19700101 is used instead.
			String SP_DATE = SharedPrefs.getCityTime(context);
			String last = "";
			if (StringUtils.isEmpty(SP_DATE)) {
				last = ApiUrls.regionUrlPrefix + "19700101";

			} else {
				last = ApiUrls.regionUrlPrefix + SP_DATE;
			}
			getCityData(last);
		} else if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void getCityData(String url) {
		RequestParams params = new RequestParams(url);
		RequestHelper.getRequest(handler, params, 1, 2);

	}

	private void uploadFile(String url) {
		RequestParams params = new RequestParams(url);
		// The download is saved under the same path that handler case 2 unzips into.
		params.setSaveFilePath(fileUtils.getFilePath());
		x.http().get(params, new CommonCallback<File>() {

			@Override
			public void onCancelled(CancelledException e) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed download only closes the dialog; nothing is retried.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(File result) {
				// The file goes through the handler as message 2, so unzipping and the list update
				// run in case 2.
				if (result != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; the click listener indexes cityInfos by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to reuse; a reused view gets its
			// TextView back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_getcity, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (!StringUtils.isEmpty(cityInfos.get(position).getName())) {
				holder.tv_name.setText(cityInfos.get(position).getName());
			}

			// A new listener is attached on every bind, so it captures the current position and
			// reads cityInfos at click time.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(cityInfos.get(position).getLevel())) {
						// Level "3" is treated as the final choice: the district code is recorded,
						// the name appended, and code 10 returned with the activity's own intent.
						if (cityInfos.get(position).getLevel().equals("3")) {
							districtCode = cityInfos.get(position).getCode();
							cityName += cityInfos.get(position).getName();
							Intent intent = getIntent();
							Bundle b = new Bundle();
							b.putString("cityName", cityName);
							b.putString("provinceCode", provinceCode);
							b.putString("cityCode", cityCode);
							b.putString("districtCode", districtCode);
							intent.putExtras(b);
							setResult(10, intent);
							finish();
						} else {
							// Only levels "1" and "2" record a code here; rows of any other level
							// record none.
							if (cityInfos.get(position).getLevel().equals("1")) {
								provinceCode = cityInfos.get(position)
										.getCode();
							} else if (cityInfos.get(position).getLevel()
									.equals("2")) {
								cityCode = cityInfos.get(position).getCode();
							}

							List<CityInfo> cityinfos = CyroTecDao
									.getCitiesByParent(helper,
											cityInfos.get(position).getCode());
							Log.e("----", "====" + cityinfos);
							// A row with no child rows ends the selection at that row, e.g.
							// tapping a level-2 row with no level-3 rows returns a null
							// districtCode.
							if (cityinfos.size() == 0) {
								cityName += cityInfos.get(position).getName();
								Intent intent = getIntent();
								Bundle b = new Bundle();
								b.putString("cityName", cityName);
								b.putString("provinceCode", provinceCode);
								b.putString("cityCode", cityCode);
								b.putString("districtCode", districtCode);
								intent.putExtras(b);
								setResult(10, intent);
								finish();
							} else {
								// The tapped name goes in the header and its children replace the
								// list.
								ll_city.setVisibility(View.VISIBLE);
								tv_city.setText(cityInfos.get(position)
										.getName());
								cityName += cityInfos.get(position).getName();
								cityInfos = cityinfos;
								notifyDataSetChanged();
							}
						}

					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the row's TextView so reused views skip findViewById.
	 */
	class ViewHolder {
		TextView tv_name;
	}
}
