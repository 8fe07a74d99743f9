/*
 * Holds the app's custom permission name as a single string constant.
 */
package com.solmelix.yipark;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.solmelix.yipark.permission.JPUSH_MESSAGE";
    }
}
