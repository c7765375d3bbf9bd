/*
 * Builds a clone's cell from the engine's InstalledAppInfo. cloneObject copies it through the
 * private no-argument constructor.
 */
package com.solroto.applite.duas.contas.ritmos.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dbmulti.app.remote.InstalledAppInfo;

/**
 * A clone held by the engine, with its label and icon read from the cloned package.
 */
public class PackageAppData extends AppData {
    /**
     * New clones start with notifications on.
     */
    private boolean isEnableNotification = true;

    public PackageAppData(Context mContext, InstalledAppInfo info) {
        packageName = info.packageName;
        // The label falls back to the package name, and the icon stays null, when the engine has
        // no ApplicationInfo for user 0.
        name = info.packageName;
        ApplicationInfo mInfo = info.getApplicationInfo(0);
        if (mInfo != null) {
            PackageManager mManager = mContext.getPackageManager();
            name = String.valueOf(mInfo.loadLabel(mManager));
            icon = mInfo.loadIcon(mManager);
        }
    }

    private PackageAppData() {
    }

    public boolean isEnableNotification() {
        return isEnableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        isEnableNotification = enableNotification;
    }

    public PackageAppData cloneObject() {
        PackageAppData mData = new PackageAppData();
        mData.packageName = packageName;
        mData.name = name;
        // The copy shares the same Drawable object; every other field is a plain value or a
        // String.
        mData.icon = icon;
        mData.isFirstOpen = isFirstOpen;
        mData.numberNotification = numberNotification;
        mData.isEnableNotification = isEnableNotification;
        return mData;
    }
}
