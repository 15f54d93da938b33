/*
 * Holds the permission name string constant, grouped under a nested permission class.
 */
package com.cyrotec;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cyrotec.permission.JPUSH_MESSAGE";
    }
}
