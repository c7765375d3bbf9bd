/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * the info of a package it holds for a user, from the host's package manager, else from its APK,
 * at the version the engine installed.
 */
package com.dbmulti.app.client.ipc;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dbmulti.app.client.core.DBMultiAppCore;

public class DBPackageManager {
    private static final DBPackageManager sInstance = new DBPackageManager();

    public static DBPackageManager get() {
        return sInstance;
    }

    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        DBMultiAppCore core = DBMultiAppCore.getInstance();
        if (!core.isAppInstalledAsUser(userId, pkg)) {
            return null;
        }
        PackageManager pm = core.getContext().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            String apkPath = core.getInstalledAppInfo(pkg, 0).apkPath;
            pi = pm.getPackageArchiveInfo(apkPath, flags);
            if (pi != null && pi.applicationInfo != null) {
                pi.applicationInfo.sourceDir = apkPath;
                pi.applicationInfo.publicSourceDir = apkPath;
            }
        }
        if (pi != null) {
            pi.versionCode = core.getInstalledVersionCode(pkg);
        }
        return pi;
    }
}
