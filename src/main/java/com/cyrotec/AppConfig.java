/*
 * Compile-time build constants: package name, debug flag, version name and code, build type and
 * distribution channel.
 */
package com.cyrotec;

public final class AppConfig {
  public static final String packageName = "com.cyrotec";
  public static final boolean debug = false;
  public static final String versionName = "2.0.1";
  public static final int versionCode = 11;
  public static final String buildType = "release";
  public static final String channel = "yingyongbao";
}
