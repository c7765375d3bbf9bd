/*
 * Captures a package's name, label, icon, version code and APK path once, in the constructor, from
 * PackageManager. The fields are final, so later changes to the package don't show here.
 */
package com.solroto.applite.duas.contas.ritmos.models;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An app installed on the device: what is cloned from.
 */
public class AppInfo {
    private final String packageName;
    private final String name;
    private final Drawable icon;
    private final int versionCode;
    private final String path;

    public AppInfo(PackageManager mManager, PackageInfo mInfo) {
        packageName = mInfo.packageName;
        // Needs a non-null applicationInfo; DBAppUtils.getAppInfo catches the resulting failure
        // and returns null.
        name = String.valueOf(mInfo.applicationInfo.loadLabel(mManager));
        icon = mInfo.applicationInfo.loadIcon(mManager);
        versionCode = mInfo.versionCode;
        path = mInfo.applicationInfo.sourceDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The APK the engine installs the clone from.
     */
    public String getPath() {
        return path;
    }
}
