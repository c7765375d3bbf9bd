/*
 * Pairs a clone's package and name with a notification switch that defaults to on. The icon is
 * fetched from the engine's user-0 install record whenever loadData runs, including once in the
 * constructor.
 */
package com.solroto.applite.duas.contas.ritmos.models.noti;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.dbmulti.app.client.core.DBMultiAppCore;
import com.dbmulti.app.remote.InstalledAppInfo;

/**
 * Whether a clone may post notifications; kept in app_datas.dat. The icon is not stored: loadData
 * reads it again.
 */
public class AppNotiInfo {
    private String packageName;
    private String name;
    private boolean isEnableNotification = true;
    private transient Drawable icon;

    public AppNotiInfo(Context mContext, String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
        loadData(mContext);
    }

    public void loadData(Context mContext) {
        try {
            // Only user 0 is asked. A package the engine lacks, or one without ApplicationInfo,
            // leaves the icon as it was.
            InstalledAppInfo mInfo = DBMultiAppCore.getInstance().getInstalledAppInfo(packageName, 0);
            ApplicationInfo mAppInfo = mInfo != null ? mInfo.getApplicationInfo(0) : null;
            if (mAppInfo != null) {
                icon = mAppInfo.loadIcon(mContext.getPackageManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    public boolean isEnableNotification() {
        return isEnableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        isEnableNotification = enableNotification;
    }
}
