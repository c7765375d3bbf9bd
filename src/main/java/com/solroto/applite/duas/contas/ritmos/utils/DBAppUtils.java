/*
 * Turns PackageManager data into AppInfo objects and passes them to DBMultiAppCore.
 * getListLaunchableApps builds the pick list, addApp installs the chosen APK into the engine and
 * wraps the clone in an AddResult, and the remove methods uninstall clones by package and user.
 * getAppInfo is the PackageManager lookup that the list and other callers share.
 */
package com.solroto.applite.duas.contas.ritmos.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dbmulti.app.client.core.DBMultiAppCore;
import com.dbmulti.app.remote.InstallResult;
import com.solroto.applite.duas.contas.ritmos.constants.IClonarAppContants;
import com.solroto.applite.duas.contas.ritmos.models.AddResult;
import com.solroto.applite.duas.contas.ritmos.models.AppInfo;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The device's apps and the engine calls that clone and remove them.
 */
public class DBAppUtils implements IClonarAppContants {

    /**
     * The installed app, or null when the device does not have it.
     */
    public static AppInfo getAppInfo(Context mContext, String packageName) {
        try {
            PackageManager mManager = mContext.getPackageManager();
            return new AppInfo(mManager, mManager.getPackageInfo(packageName, 0));
        } catch (Exception e) {
            // Covers a missing package and an AppInfo constructor failure alike.
            return null;
        }
    }

    /**
     * The device's launchable apps by name, without this app and the launchers.
     */
    public static ArrayList<AppInfo> getListLaunchableApps(Context mContext) {
        ArrayList<AppInfo> mListApps = new ArrayList<>();
        // One list serves both as the exclusion list and as the set of packages already seen, so a
        // package with several launcher activities is added once.
        ArrayList<String> mListPkgs = new ArrayList<>(Arrays.asList(LIST_FILER_LAUNCHER));
        mListPkgs.add(mContext.getPackageName());
        Intent mIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo mInfo : mContext.getPackageManager().queryIntentActivities(mIntent, 0)) {
            String pkg = mInfo.activityInfo.packageName;
            if (!mListPkgs.contains(pkg)) {
                mListPkgs.add(pkg);
                AppInfo mAppInfo = getAppInfo(mContext, pkg);
                if (mAppInfo != null) {
                    mListApps.add(mAppInfo);
                }
            }
        }
        // Labels compare ignoring case, so amazon comes before Zoom.
        Collections.sort(mListApps, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return mListApps;
    }

    /**
     * Clones the app into the engine; a new clone is marked for its first open.
     */
    public static AddResult addApp(Context mContext, AppInfo mAppInfo) {
        InstallResult mResult = addVirtualApp(mAppInfo);
        PackageAppData mData = null;
        if (mResult != null && mResult.isSuccess) {
            // Only a successful install reaches PackageAppDataStorage; a failed or null result
            // leaves mData null and isAddSuccess false.
            mData = PackageAppDataStorage.getInstance().acquire(mContext, mResult.packageName);
            // An update of an existing clone keeps its first-open flag as it was.
            if (mData != null && !mResult.isUpdate) {
                mData.setFirstOpen(true);
            }
        }
        return new AddResult(mData);
    }

    /**
     * Installs the app's APK into the engine; null when there is no app (its original is gone).
     */
    public static InstallResult addVirtualApp(AppInfo mAppInfo) {
        if (mAppInfo == null) {
            return null;
        }
        return DBMultiAppCore.getInstance().installPackage(mAppInfo.getPath(), 0);
    }

    public static int getNewestUserId(String packageName) {
        int mUserId = 0;
        // The result is the highest user id the engine reports, or 0 when there are none: users
        // {0, 2, 1} give 2.
        int[] mUsers = DBMultiAppCore.getInstance().getPackageInstalledUsers(packageName);
        if (mUsers != null) {
            for (int user : mUsers) {
                mUserId = Math.max(mUserId, user);
            }
        }
        return mUserId;
    }

    public static boolean removeVirtualApp(String packageName, int userId) {
        return DBMultiAppCore.getInstance().uninstallPackageAsUser(packageName, userId);
    }

    public static boolean removeVirtualAppForAllUser(String packageName) {
        // FragmentHome calls this when the user confirms removal from the grid.
        return DBMultiAppCore.getInstance().uninstallPackage(packageName);
    }
}
