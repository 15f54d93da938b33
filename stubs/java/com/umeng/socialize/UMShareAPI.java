// Stand-in for UMeng share's UMShareAPI: sign-in and profile never go to the network. The data
// comes only from what the run supplies in the system property "cyrotec.oauth.<platform in lower
// case>" (sina, weixin, qq): either the path of a file or the text itself, holding a JSON object or
// java.util.Properties lines with the keys the platform would send (e.g. uid, screen_name,
// profile_image_url, gender, location for Sina). Without the property the request answers
// cancelled; unreadable input answers an error. Answers come on the caller's thread.
// isInstall asks the PackageManager for the platform's client app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class UMShareAPI {

    /** UMeng's action codes for an authorization and for a profile request. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(clientPackage(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform client is started for a sign-in here, so no result comes back to hand on.
    }

    private static String clientPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "com.tencent.mm";
            case QQ:
                return "com.tencent.mobileqq";
            case SINA:
            default:
                return "com.sina.weibo";
        }
    }

    private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Map<String, String> data;
        try {
            data = readData("cyrotec.oauth." + platform.name().toLowerCase(Locale.ROOT));
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, action, e);
            }
            return;
        }
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onCancel(platform, action);
        } else {
            listener.onComplete(platform, action, data);
        }
    }

    private static Map<String, String> readData(String property) throws Exception {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        File file = new File(value.trim());
        String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : value;
        Map<String, String> data = new HashMap<String, String>();
        if (text.trim().startsWith("{")) {
            JSONObject json = new JSONObject(text.trim());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, json.isNull(key) ? null : String.valueOf(json.get(key)));
            }
        } else {
            Properties properties = new Properties();
            properties.load(new StringReader(text));
            for (String key : properties.stringPropertyNames()) {
                data.put(key, properties.getProperty(key));
            }
        }
        if (data.isEmpty()) {
            throw new IOException("empty profile in " + property);
        }
        return data;
    }
}
