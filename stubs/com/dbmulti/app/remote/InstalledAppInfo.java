/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * a package it holds: name, APK path, application info.
 */
package com.dbmulti.app.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dbmulti.app.client.ipc.DBPackageManager;

public class InstalledAppInfo {
    public String packageName;
    public String apkPath;

    public InstalledAppInfo(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    /** As DBPackageManager answers it: the host's, else the APK's; null when the user lacks it. */
    public ApplicationInfo getApplicationInfo(int userId) {
        PackageInfo pi = DBPackageManager.get().getPackageInfo(packageName, 0, userId);
        return pi == null ? null : pi.applicationInfo;
    }
}
