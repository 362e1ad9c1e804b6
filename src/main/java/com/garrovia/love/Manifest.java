/*
 * Exposes the app's custom push message permission name as a constant.
 */
package com.garrovia.love;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garrovia.love.permission.JPUSH_MESSAGE";
    }
}
