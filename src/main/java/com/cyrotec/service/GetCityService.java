/*
 * Downloads a city list in the background, replaces the stored cities with it, then stops itself.
 * onCreate requests a descriptor whose URL suffix is the last saved city time. The handler's case
 * 1 parses that reply into a CityBean, keeps its date and file url in fields, and starts a file
 * download. The download callback posts the file back as case 2, which unzips the first entry into
 * the cache path and passes its text to parseCities, which writes the database on a worker thread.
 * The saved time changes only after that write; a null bean, an empty url, a download error or
 * empty unzipped text each end the service with stopSelf.
 */
package com.cyrotec.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.io.File;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetCityService extends Service {
    
    private Context context;
    private List<CityInfo> cities;
    private DatabaseHelper cityStore;
    private FileUtils cachePaths;
    /**
     * Set from the descriptor in case 1 and read by downloadCityFile, so the download can only
     * start after that parse.
     */
    private String url;
    /**
     * Held in memory until parseCities has written the cities, so a write that throws leaves the
     * previously saved time in place.
     */
    private String date;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        this.context = this;
        // The database helper and cache paths are set before requestCityList runs, because the
        // replies that arrive later use both.
        cityStore = CyroTecDao.getDatabaseHelper(context);
        cachePaths = new FileUtils();
        
        super.onCreate();
        // 请求城市列表Url
        requestCityList();
    }
    
    /**
     * 请求城市列表Url
     */
    private void requestCityList() {
        if (CommonUtils.isNetworkAvailable(context)) {
            String time = SharedPrefs.getCityTime(context);
            Log.e("====", "+++time+=" + time);
            // With no saved time the request uses the fixed suffix 19700101; otherwise a saved
            // value T gives regionUrlPrefix + T. When offline no request is made at all.
            if (StringUtils.isEmpty(time)) {
                fetchUrl(ApiUrls.regionUrlPrefix + "19700101");
            } else {
                fetchUrl(ApiUrls.regionUrlPrefix + time);
            }
        }
    }
    
    private void fetchUrl(String url) {
        Log.e("====", "+++url+=" + url);
        RequestParams params = new RequestParams(url);
        // Replies arrive at handler; case 1 below reads the JSON string that RequestHelper puts in
        // msg.obj.
        RequestHelper.getRequest(handler, params, 1, 2);
    }
    
    // 消息处理
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            
            case 1:
                // 1、获取城市列表Url
                try {
                    String json = (String) msg.obj;
                    if (json == null || json.length() < 0) {
                        stopSelf();
                    }
                    // The bean supplies both the date kept for later and the url of the zip file;
                    // a null bean or an empty url stops the service before any download.
                    CityBean cityBean = new Gson().fromJson(json, CityBean.class);
                    if (cityBean == null) {
                        stopSelf();
                        break;
                    }
                    // 城市列表时间，城市写入数据库后才保存
                    date = cityBean.getDate();
                    
                    url = cityBean.getUrl();
                    if (StringUtils.isEmpty(url)) {
                        stopSelf();
                        break;
                    }
                    // 下载城市文件
                    downloadCityFile();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
                break;
                
            case 2:
                // 2、读取城市信息
                try {
                    File zipFile = (File) msg.obj;
                    // Only the first zip entry is read, and parseCities expects its text to be a
                    // JSON array of CityInfo.
                    String content = ZipUtils.unzipFirstEntry(zipFile, cachePaths.getCachePath());
                    Log.e("++++", "==content===" + content);
                    if (!StringUtils.isEmpty(content)) {
                        parseCities(content);
                    } else {
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
                break;
                
            case AppConstants.CODE_NOT_FOUND:
                stopSelf();
                break;
            }
        }
    };
    
    /**
     * 下载城市文件
     */
    private void downloadCityFile() {
        RequestParams params = new RequestParams(url);
        // The file is saved under the same cache path that case 2 later unzips into.
        params.setSaveFilePath(cachePaths.getCachePath());
        x.http().get(params, new CommonCallback<File>() {
            
            @Override
            public void onCancelled(CancelledException cex) {
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopSelf();
            }
            
            @Override
            public void onFinished() {
            }
            
            @Override
            public void onSuccess(File file) {
                // A file from a successful download goes back through handler as what 2, so the
                // unzip runs on the handler's thread rather than inside the callback; a null file
                // stops the service.
                if (file != null) {
                    // 下载成功
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = file;
                    handler.sendMessage(msg);
                } else {
                    stopSelf();
                }
            }
        });
    }
    
    /**
     * 解析市
     * 
     * @param json
     */
    private void parseCities(final String json) {
        // Parsing and the database write run on a new thread so they stay off the handler's
        // thread; stopSelf is called from that thread when they finish or throw.
        new Thread() {
            public void run() {
                try {
                    // 反序列化为集合
                    cities = new Gson().fromJson(json, new TypeToken<List<CityInfo>>() {
                    }.getType());
                    // Cities are cleared and replaced only for a non-empty list, so an empty or
                    // null parse keeps the old rows, while the date below is still saved when
                    // present.
                    if (cities != null && cities.size() > 0) {
                        CyroTecDao.clearCities(cityStore);
                        CyroTecDao.insertCities(cityStore, cities);
                    }
                    // 保存城市列表时间
                    if (!StringUtils.isEmpty(date)) {
                        SharedPrefs.setCityTime(date, context);
                    }
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }.start();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
}
