/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.cyrotec;

public final class Permissions {
  public static final class JPushPermission {
    public static final String messagePermission = "com.cyrotec.permission.JPUSH_MESSAGE";
  }
}
