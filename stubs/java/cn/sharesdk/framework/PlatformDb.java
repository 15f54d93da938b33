// Stand-in for ShareSDK's PlatformDb: the account a Platform holds after authorize(). It is filled
// only from the profile the run supplies (see Platform); before that every field is empty.
package cn.sharesdk.framework;

import java.util.Map;

public class PlatformDb {

    private final String platformName;
    private String userName;
    private String userIcon;
    private String userId;
    private String userGender;
    private String token;
    private String tokenSecret;
    private long expiresIn;
    private long expiresTime;
    private int platformVersion;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /**
     * Takes the account from a supplied profile. Keys are the getter names without "get"
     * (userName, userIcon, userId, userGender, token, tokenSecret, expiresIn in seconds,
     * expiresTime in ms, platformVersion); missing keys stay empty. Without expiresTime the
     * token expires expiresIn seconds from now.
     */
    void fill(Map<String, String> profile) {
        userName = profile.get("userName");
        userIcon = profile.get("userIcon");
        userId = profile.get("userId");
        userGender = profile.get("userGender");
        token = profile.get("token");
        tokenSecret = profile.get("tokenSecret");
        expiresIn = parseLong(profile.get("expiresIn"));
        expiresTime = profile.containsKey("expiresTime") ? parseLong(profile.get("expiresTime"))
                : System.currentTimeMillis() + expiresIn * 1000L;
        platformVersion = (int) parseLong(profile.get("platformVersion"));
    }

    private static long parseLong(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(value.trim());
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public int getPlatformVersion() {
        return platformVersion;
    }
}
