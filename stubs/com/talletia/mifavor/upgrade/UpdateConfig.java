/*
 * Replaces part of the vendor's upgrade library (not available): the config class that names the
 * update server. The address is a setting, the system property "filer.update.url"; by default it
 * points at the local update server (LocalUpdateServer) on this machine.
 */
package com.talletia.mifavor.upgrade;

public class UpdateConfig {
    public static final String URL_PROPERTY = "filer.update.url";

    public static String sApkCheckUrl = System.getProperty(URL_PROPERTY,
            "http://127.0.0.1:" + LocalUpdateServer.DEFAULT_PORT + LocalUpdateServer.CHECK_PATH);
}
