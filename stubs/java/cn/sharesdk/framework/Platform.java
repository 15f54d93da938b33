// Stand-in for ShareSDK's Platform: authorize() never goes to the network. The profile comes only
// from what the run supplies in the system property "cyrotec.oauth.<name in lower case>" (qq,
// sinaweibo, wechat): either the path of a file or the text itself, holding a JSON object or
// java.util.Properties lines (keys as in PlatformDb.fill). Without the property the sign-in answers
// cancelled; unreadable input answers an error. Answers come on the caller's thread.
package cn.sharesdk.framework;

import android.content.Context;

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

public abstract class Platform {

    /** The action code ShareSDK reports for an authorization. */
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        Map<String, String> profile;
        try {
            profile = readProfile("cyrotec.oauth." + name.toLowerCase(Locale.ROOT));
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, ACTION_AUTHORIZING, e);
            }
            return;
        }
        if (profile == null) {
            if (listener != null) {
                listener.onCancel(this, ACTION_AUTHORIZING);
            }
            return;
        }
        db.fill(profile);
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>(profile));
        }
    }

    private static Map<String, String> readProfile(String property) throws Exception {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        File file = new File(value.trim());
        String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : value;
        Map<String, String> profile = new HashMap<String, String>();
        if (text.trim().startsWith("{")) {
            JSONObject json = new JSONObject(text.trim());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                profile.put(key, json.isNull(key) ? null : String.valueOf(json.get(key)));
            }
        } else {
            Properties properties = new Properties();
            properties.load(new StringReader(text));
            for (String key : properties.stringPropertyNames()) {
                profile.put(key, properties.getProperty(key));
            }
        }
        if (profile.isEmpty()) {
            throw new IOException("empty profile in " + property);
        }
        return profile;
    }
}
