// Stand-in for ShareSDK's entry point: hands out the platforms the app signs in with. There is no
// app key or server to set up, and usage events are only written to the log.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        // Nothing to initialise: the stand-in keeps no state and talks to no server.
    }

    /** Answers null for a name that is not one of the platforms here, as the SDK does. */
    public static Platform getPlatform(Context context, String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(context);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        return null;
    }

    public static void logDemoEvent(int event, Platform platform) {
        Log.i("ShareSDK", "demo event " + event + " on " + (platform == null ? null : platform.getDb().getPlatformNname()));
    }
}
