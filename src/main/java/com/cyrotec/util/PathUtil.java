/*
 * Holds two server base addresses, both read from the same system property with the same default.
 */
package com.cyrotec.util;

/**
 * 服务路径
 */
public class PathUtil {
    public static String servicepath = System.getProperty("cyrotec.server", "http://m.shop.example");
   public static String mainpath = System.getProperty("cyrotec.server", "http://m.shop.example");
}
