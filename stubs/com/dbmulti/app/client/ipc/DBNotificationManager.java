/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * keeps the notifications-enabled flag per package and user in its preferences (default on).
 */
package com.dbmulti.app.client.ipc;

import android.content.Context;
import android.content.SharedPreferences;

import com.dbmulti.app.client.core.DBMultiAppCore;

public class DBNotificationManager {
    private static final DBNotificationManager sInstance = new DBNotificationManager();

    public static DBNotificationManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return DBMultiAppCore.getInstance().getContext().getSharedPreferences("dbmulti_notifications", Context.MODE_PRIVATE);
    }

    public void setNotificationsEnabledForPackage(String pkg, boolean enable, int userId) {
        prefs().edit().putBoolean(pkg + "/" + userId, enable).commit();
    }

    public boolean areNotificationsEnabledForPackage(String pkg, int userId) {
        return prefs().getBoolean(pkg + "/" + userId, true);
    }
}
