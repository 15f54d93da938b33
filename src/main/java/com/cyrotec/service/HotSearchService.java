/*
 * Requests the hot search list, adding the stored token when a user id is stored, and replaces the
 * stored hot searches with the reply before stopping. requestHotSearch counts its calls in
 * retryCount and stops the service on the fourth. The handler calls it again when a reply holds no
 * hots or on CODE_NOT_FOUND, so at most three requests go out. A non-empty list is kept in
 * hotSearches and written by saveHotSearches on a worker thread, which then stops the service.
 */
package com.cyrotec.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.bean.HotSearchBean;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class HotSearchService extends Service {
    
    private Context context;
    private ArrayList<HotSearch> hotSearches;
    private DatabaseHelper store;
    /**
     * Counts calls to requestHotSearch, successful or not, and is never reset while the service
     * lives.
     */
    private int retryCount = 0;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        this.context = this;
        store = CyroTecDao.getDatabaseHelper(context);
        
        super.onCreate();
        requestHotSearch();
    }
    
    private void requestHotSearch() {
        retryCount++;
        // Trace: the first call makes it 1 and sends a request, the third makes it 3 and sends
        // one, the fourth makes it 4 and stops the service.
        if (retryCount < 4) {
            // When offline nothing is sent and no further attempt is scheduled from here.
            if (CommonUtils.isNetworkAvailable(context)) {
                String token = SharedPrefs.getToken(context);
                
                // 请求搜索热词列表
                if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
                    fetchUrl(ApiUrls.searchHotsUrl + "50");
                } else {
                    // 有登录用户
                    fetchUrl(ApiUrls.searchHotsUrl + "50" + ApiUrls.accessTokenQuery + token);
                }
            }
        } else {
            // 重试两次仍然不能拿到，就放弃，关闭服务
            stopSelf();
        }
    }
    
    private void fetchUrl(String url) {
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(handler, params, 1, 2);
    }
    
    // 消息处理
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            case 1:
                // 1、获取搜索热词列表
                try {
                    String json = (String) msg.obj;
                    if (json == null || json.length() < 0) {
                        requestHotSearch();
                    }
                    HotSearchBean bean = new Gson().fromJson(json, HotSearchBean.class);
                    // A null bean or an empty hots list counts as a failed attempt and tries
                    // again, while an exception in parsing stops the service without another try.
                    if (bean == null || !CommonUtils.isNotEmpty(bean.getHots())) {
                        requestHotSearch();
                    } else {
                        // 热词列表不为空时，保存热词
                        hotSearches = bean.getHots();
                        saveHotSearches();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
                break;
                
            case AppConstants.CODE_NOT_FOUND:
                // 失败继续请求
                requestHotSearch();
                break;
            }
        };
    };
    
    /**
     * 将拿到的热词存进数据库
     */
    private void saveHotSearches() {
        new Thread() {
            public void run() {
                try {
                    // Old rows are cleared before the insert so the table holds only the latest
                    // list; stopSelf follows the write on this same thread.
                    CyroTecDao.clearHotSearches(store);
                    CyroTecDao.insertHotSearches(store, hotSearches);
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
