/*
 * Replaces part of the vendor's upgrade library (not available): the request values that
 * UpdateUtils takes from its caller and UpdateThread sends to the update server.
 */
package com.talletia.mifavor.upgrade;

public class UpdateParam {
    public static String IMSI;
    public static String IMEI;
    public static String UPDATE_CHANNEL;
    public static String APP_NAME_OTHER;
    public static String PKG_NAME_OTHER;
    public static String VERSION_OTHER;
    public static boolean FOR_TEST;
    public static boolean ASSOCIATION_UPGRADE;
    public static int VERSION_CODE_OTHER;
}
