package com.solroto.applite.duas.contas.ritmos.utils;

import android.content.Context;

import com.dbmulti.app.client.core.DBMultiAppCore;
import com.dbmulti.app.remote.InstalledAppInfo;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;

import java.util.HashMap;

/**
 * Keeps one PackageAppData per clone, so its label and icon are read from the package once.
 */
public class PackageAppDataStorage {
    private static PackageAppDataStorage instance;
    private final HashMap<String, PackageAppData> mPackageDatas = new HashMap<>();

    public static synchronized PackageAppDataStorage getInstance() {
        if (instance == null) {
            instance = new PackageAppDataStorage();
        }
        return instance;
    }

    /**
     * The clone's data, or null when the engine does not hold the package.
     */
    public synchronized PackageAppData acquire(Context mContext, String packageName) {
        PackageAppData mData = mPackageDatas.get(packageName);
        if (mData == null) {
            InstalledAppInfo mInfo = DBMultiAppCore.getInstance().getInstalledAppInfo(packageName, 0);
            if (mInfo != null) {
                mData = new PackageAppData(mContext, mInfo);
                mPackageDatas.put(packageName, mData);
            }
        }
        return mData;
    }
}
