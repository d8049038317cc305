/*
 * Replaces part of the vendor's upgrade library (not available): the update server's answer to
 * one check. Result codes: 0 no update, 1/2 update, -1 error, -2 network error, -3 data error.
 */
package com.talletia.mifavor.upgrade;

import java.util.Locale;

public class CheckResult {
    private final int resultCode;
    private String version;
    private int versionCode;
    private String downloadURL;
    private long apkSize;
    private String releaseNotes;
    private boolean forceUpdate;
    private String oneWordsAppDesc;
    private String md5;

    CheckResult(int resultCode) {
        this.resultCode = resultCode;
    }

    CheckResult(int resultCode, String version, int versionCode, String downloadURL, long apkSize,
            String releaseNotes, boolean forceUpdate, String oneWordsAppDesc, String md5) {
        this(resultCode);
        this.version = version;
        this.versionCode = versionCode;
        this.downloadURL = downloadURL;
        this.apkSize = apkSize;
        this.releaseNotes = releaseNotes;
        this.forceUpdate = forceUpdate;
        this.oneWordsAppDesc = oneWordsAppDesc;
        this.md5 = md5;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getApkSizeMB() {
        return String.format(Locale.US, "%.2f", apkSize / (1024f * 1024f));
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getOneWordsAppDesc() {
        return oneWordsAppDesc;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return "CheckResult{resultCode=" + resultCode + ", version=" + version + ", versionCode=" + versionCode + "}";
    }
}
