/*
 * Lazily creates one shared HttpUtils instance and, on every call to the getter, resets its
 * default HTTP cache expiry to 1.
 */
package com.cyrotec.utils;

import com.lidroid.xutils.HttpUtils;

public class CyroTecHttpUtils extends HttpUtils {

    private static CyroTecHttpUtils cyroTecHttpUtils;

    public static CyroTecHttpUtils getCyroTecHttpUtils() {
        if (cyroTecHttpUtils == null) {
            cyroTecHttpUtils = new CyroTecHttpUtils();
        }
        cyroTecHttpUtils.configDefaultHttpCacheExpiry(1);
        return cyroTecHttpUtils;
    }
}
