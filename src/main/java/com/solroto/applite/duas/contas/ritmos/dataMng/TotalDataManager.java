/*
 * Keeps one process-wide cache of cloned apps, their per-app notification settings, update-prompt
 * records and hidden photos. Each list is loaded lazily from a JSON file on external storage and
 * written back with Gson after changes. Access goes through getInstance. readListInstalledApp
 * calls checkNeedUpdatePackage, which reads the update-prompt list through isAppError, so
 * readInfoAskUpdate should load first. readAppNotiInfo only adds entries for apps already in
 * listInstalledApp. onDestroy empties the lists and drops the shared instance, so the next
 * getInstance starts from nothing.
 */
package com.solroto.applite.duas.contas.ritmos.dataMng;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.solroto.applite.duas.contas.ritmos.constants.IClonarAppContants;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoAlbumObject;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;
import com.solroto.applite.duas.contas.ritmos.models.AppData;
import com.solroto.applite.duas.contas.ritmos.models.AppInfo;
import com.solroto.applite.duas.contas.ritmos.models.InfoAskUpdate;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;
import com.solroto.applite.duas.contas.ritmos.models.PreInstallAppData;
import com.solroto.applite.duas.contas.ritmos.models.noti.AppNotiInfo;
import com.solroto.applite.duas.contas.ritmos.setting.ISettingConstants;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.DBAppUtils;
import com.solroto.applite.duas.contas.ritmos.utils.DBLog;
import com.solroto.applite.duas.contas.ritmos.utils.IOUtils;
import com.solroto.applite.duas.contas.ritmos.utils.PackageAppDataStorage;
import com.dbmulti.app.client.core.DBMultiAppCore;
import com.dbmulti.app.client.ipc.DBNotificationManager;
import com.dbmulti.app.client.ipc.DBPackageManager;
import com.dbmulti.app.remote.InstallResult;
import com.dbmulti.app.remote.InstalledAppInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the two constant interfaces so the LIST_FILER_* arrays can be used here without
 * qualification.
 */
public class TotalDataManager implements IClonarAppContants, ISettingConstants {
    /**
     * Shared instance, created on first getInstance call and reset to null by onDestroy.
     */
    private static TotalDataManager totalDataManager;
    public static final String TAG = TotalDataManager.class.getSimpleName();
    private ImageLoaderConfiguration config;
    private PhotoAlbumObject albumObject;
    private ArrayList<PhotoAlbumObject> listAlbum;
    private PhotoObject photoObject;

    /**
     * Apps shown to the user: PackageAppData for launchable clones, plus PreInstallAppData
     * placeholders. It stays null until readListInstalledApp runs, and the add and remove methods
     * do nothing while it is null.
     */
    private ArrayList<AppData> listInstalledApp;
    /**
     * Per-package notification settings, persisted as JSON in app_datas.dat inside the
     * getDirectoryCached directory.
     */
    private ArrayList<AppNotiInfo> listAppNotiInfos;
    /**
     * Update-prompt records per package, persisted in app_info_ask_update.dat. A record with its
     * installed-error flag set makes isAppError true for that package.
     */
    private ArrayList<InfoAskUpdate> listInfoAskUpdates;
    /**
     * Hidden photos, persisted in hidden_photos.dat under the getDirectoryTempImgCache directory.
     */
    private ArrayList<PhotoObject> listHiddenPhotoObjects;

    private boolean isInHomeTab = false;

    public static TotalDataManager getInstance() {
        if (totalDataManager == null) {
            totalDataManager = new TotalDataManager();
        }
        return totalDataManager;
    }

    private TotalDataManager() {
    }

    /**
     * Builds the image loader configuration only while config is null, so repeated calls do not
     * initialise ImageLoader again. Cached images are capped at 400x400 in memory and on disk,
     * named by an MD5 of their URI, and processed FIFO. The disk cache limit is 50*1024*1024 =
     * 52,428,800 bytes.
     */
    public void initImageLoader(Context mContext) {
        if (config == null) {
            config = new ImageLoaderConfiguration.Builder(mContext)
                    .memoryCacheExtraOptions(400, 400)
                    .diskCacheExtraOptions(400, 400, null)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .imageDownloader(new DBImageLoader(mContext)).diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO)
                    .writeDebugLogs().build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Clears and nulls four of the lists, then drops the shared instance so the next getInstance
     * builds a fresh object with every field empty. A caller still holding the old reference keeps
     * listInfoAskUpdates and the photo/album fields as they were.
     */
    public void onDestroy() {
        config = null;
        if (listAlbum != null) {
            listAlbum.clear();
            listAlbum = null;
        }
        if (listInstalledApp != null) {
            listInstalledApp.clear();
            listInstalledApp = null;
        }
        if (listHiddenPhotoObjects != null) {
            listHiddenPhotoObjects.clear();
            listHiddenPhotoObjects = null;
        }
        if (listAppNotiInfos != null) {
            listAppNotiInfos.clear();
            listAppNotiInfos = null;
        }
        totalDataManager = null;
    }

    /**
     * Returns the app's data directory on external storage, creating it when missing. It returns
     * null when hasSDcard is false or any step throws. Callers treat null as "read and write
     * nothing".
     */
    public File getDirectoryCached() {
        File cachePath = null;
        try {
            if (ApplicationUtils.hasSDcard()) {
                cachePath = new File(Environment.getExternalStorageDirectory(), "clonarapp_lite");
                if (!cachePath.exists()) {
                    cachePath.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachePath = null;
        }
        return cachePath;
    }

    /**
     * Same pattern as getDirectoryCached, but creates a hidden root directory and a hidden
     * subdirectory inside it, and returns the inner one. It is null when there is no card or on
     * any exception.
     */
    public File getDirectoryTempImgCache() {
        File cachePath = null;
        try {
            if (ApplicationUtils.hasSDcard()) {
                File mRootFile = new File(Environment.getExternalStorageDirectory(), ".clonar_pi_lite");
                if (!mRootFile.exists()) {
                    mRootFile.mkdirs();
                }
                cachePath = new File(mRootFile, ".abcxyz");
                if (!cachePath.exists()) {
                    cachePath.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachePath = null;
        }
        return cachePath;
    }

    public ArrayList<AppData> getListInstalledApp() {
        return listInstalledApp;
    }

    /**
     * Brings a clone in line with the app installed on the device, then prunes the in-memory
     * lists. It returns true after a successful reinstall, or when a forced removal or error state
     * removed entries from the lists. It returns false otherwise, including on any exception.
     */
    public boolean checkNeedUpdatePackage(Context mContext, String packageName, boolean isRemove) {
        try {
            // A package already flagged with a failed install is skipped, so the reinstall is not
            // retried on every call.
            if (isAppError(packageName)) {
                return false;
            }
            int mUserId = DBAppUtils.getNewestUserId(packageName);
            PackageInfo mInstall = DBPackageManager.get().getPackageInfo(packageName, 0, mUserId);
            // A version of 0 stands for "not present", for both the clone and the device copy.
            int mOldVersionCode = 0;
            int mOriginalVersionCode = 0;
            if (mInstall != null) {
                mOldVersionCode = mInstall.versionCode;
            }
            AppInfo mOriginalApp = DBAppUtils.getAppInfo(mContext, packageName);
            if (mOriginalApp != null) {
                //original install
                mOriginalVersionCode = mOriginalApp.getVersionCode();
            }
            boolean isForce = false;
            int[] mListUsers = null;
            try {
                mListUsers = DBMultiAppCore.getInstance().getPackageInstalledUsers(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A clone present in two or more virtual users, for example users 0 and 1, is removed
            // from all of them. isForce then holds whether that removal succeeded.
            if (mListUsers != null && mListUsers.length >= 2) {
                isForce = DBAppUtils.removeVirtualAppForAllUser(packageName);
            } else {
                // With one user, the clone is removed when it is newer than the device copy, for
                // example clone 120 against device 110. If the device copy is missing its version
                // is 0, so any existing clone is removed. It is also removed when neither copy
                // exists and the caller asked for removal through isRemove.
                if (mOldVersionCode > mOriginalVersionCode || (mOldVersionCode == 0 && mOriginalVersionCode == 0 && isRemove)) {
                    isForce = DBAppUtils.removeVirtualApp(packageName, mUserId);
                }
            }
            InfoAskUpdate mInfoAskUpdate = getInfoAskUpdate(packageName);
            // Reinstalls from the device copy when the clone is older (for example clone 100,
            // device 110), or when a removal just happened and a clone had existed. The && binds
            // tighter than ||, so the second condition is isForce together with mOldVersionCode >
            // 0.
            if ((mOldVersionCode > 0 && mOldVersionCode < mOriginalVersionCode) || isForce && mOldVersionCode > 0) {
                InstallResult mData = DBAppUtils.addVirtualApp(mOriginalApp);
                if (mData != null && mData.isSuccess) {
                    // preOpt runs only when package data could be acquired, and its failure does
                    // not affect the result.
                    PackageAppData mPackageData = PackageAppDataStorage.getInstance().acquire(mContext, packageName);
                    if (mPackageData != null) {
                        try {
                            DBMultiAppCore.getInstance().preOpt(packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A successful reinstall clears any earlier error flag and persists the prompt
                    // records.
                    if (mInfoAskUpdate != null) {
                        mInfoAskUpdate.setInstalledError(false);
                        saveAskUpdateDatas();
                    }
                    // mData is known to be non-null here, so this returns mData.isSuccess, which
                    // is true in this branch.
                    return mData != null ? mData.isSuccess : false;
                } else {
                    // A failed reinstall flags the package. Later calls then return false at the
                    // top, and this call falls through to the cleanup below.
                    if (mInfoAskUpdate != null) {
                        mInfoAskUpdate.setInstalledError(true);
                        saveAskUpdateDatas();
                    }
                }
            }
            // Reached after a forced removal that was not followed by a successful reinstall, or
            // when the package is flagged as failed. Only the first matching PackageAppData is
            // removed. Every matching notification entry is removed, with a save after each
            // removal.
            if (isForce || isAppError(packageName)) {
                boolean mPkgRemoved = false;
                if (listInstalledApp != null && listInstalledApp.size() > 0) {
                    Iterator<AppData> mInterator = listInstalledApp.iterator();
                    while (mInterator.hasNext()) {
                        AppData mAppData = mInterator.next();
                        if (mAppData instanceof PackageAppData) {
                            if (mAppData.getPackageName().equalsIgnoreCase(packageName)) {
                                mInterator.remove();
                                mPkgRemoved = true;
                                break;
                            }
                        }
                    }
                }
                if (listAppNotiInfos != null && listAppNotiInfos.size() > 0) {
                    Iterator<AppNotiInfo> mInterator = listAppNotiInfos.iterator();
                    while (mInterator.hasNext()) {
                        AppNotiInfo mAppData = mInterator.next();
                        if (mAppData.getPackageName().equalsIgnoreCase(packageName)) {
                            mInterator.remove();
                            saveNotiDatas();
                            mPkgRemoved = true;
                        }
                    }
                }
                try {
                    // Broadcasts a list-update action, namespaced by this app's package name, so
                    // listening screens refresh. Sending failures are only logged.
                    Intent mIntent = new Intent(mContext.getPackageName() + ".action.ACTION_BROADCAST_APPLICATION");
                    mIntent.putExtra("KEY_ACTION", ".action.ACTION_UPDATE_LIST");
                    mContext.sendBroadcast(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // True only if something was actually removed from one of the two lists.
                return mPkgRemoved;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the list only when it is null or empty, so a populated list is never rebuilt here.
     * Each clone in user 0 first goes through checkNeedUpdatePackage, which may reinstall or
     * remove it. Only launchable packages that are not in LIST_FILER_LAUNCHER are considered.
     */
    public void readListInstalledApp(Context mContext) {
        try {
            if (listInstalledApp == null || listInstalledApp.size() <= 0) {
                listInstalledApp = new ArrayList<AppData>();
                List<InstalledAppInfo> infos = DBMultiAppCore.getInstance().getInstalledApps(0);
                if (infos != null && infos.size() > 0) {
                    for (InstalledAppInfo info : infos) {
                        checkNeedUpdatePackage(mContext, info.packageName, false);
                        if (DBMultiAppCore.getInstance().isPackageLaunchable(info.packageName)) {
                            boolean isSystemApp = false;
                            for (String mData : LIST_FILER_LAUNCHER) {
                                if (mData.equalsIgnoreCase(info.packageName)) {
                                    isSystemApp = true;
                                    break;
                                }
                            }
                            if (!isSystemApp) {
                                // A clone is listed only if it is installed for user 0 and not
                                // error-flagged. The notification flag is still copied onto the
                                // data object even when it is left out.
                                PackageAppData data = new PackageAppData(mContext, info);
                                if (DBMultiAppCore.getInstance().isAppInstalledAsUser(0, info.packageName) && !isAppError(info.packageName)) {
                                    listInstalledApp.add(data);
                                }
                                updateListNotification(data);
                            }
                        }
                    }
                }
                // With fewer than 6 entries, a placeholder is appended for every system app in
                // LIST_FILER_PKG_SYSTEM_APPS that is not yet cloned, with no cap at 6. For
                // example, 4 clones plus 3 uncloned system apps gives 7 entries. The name and icon
                // arrays are read at the same index, so they must be at least as long as the
                // package array.
                if (listInstalledApp.size() < 6) {
                    for (int i = 0, size = LIST_FILER_PKG_SYSTEM_APPS.length; i < size; i++) {
                        String pgk = LIST_FILER_PKG_SYSTEM_APPS[i];
                        if (!DBMultiAppCore.getInstance().isAppInstalled(pgk)) {
                            String name = LIST_FILER_NAME_SYSTEM_APPS[i];
                            Drawable icon = mContext.getResources().getDrawable(LIST_FILER_ICON_RES_SYSTEM_APPS[i]);
                            PreInstallAppData mPreInstallAppData = new PreInstallAppData(mContext, pgk, name, icon);
                            listInstalledApp.add(mPreInstallAppData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when notification settings are already loaded. Otherwise it loads them from
     * disk, drops entries whose package is no longer cloned, and pushes each kept entry's enable
     * flag to the notification manager for user 0. It then adds a default entry for each listed
     * app that has none, and saves if anything was removed or added.
     */
    public void readAppNotiInfo(Context mContext) {
        boolean isNeedSave = false;
        try {
            if (listAppNotiInfos == null || listAppNotiInfos.size() <= 0) {
                File mFileCache = getDirectoryCached();
                if (mFileCache != null) {
                    File mFileData = new File(mFileCache, "app_datas.dat");
                    if (mFileData.exists() && mFileData.isFile()) {
                        try {
                            FileInputStream mFileInputStream = new FileInputStream(mFileData);
                            listAppNotiInfos = JsonParsingUtils.parsingAppNotiInfo(mFileInputStream);
                            if (listAppNotiInfos != null && listAppNotiInfos.size() > 0) {
                                Iterator<AppNotiInfo> mIterator = listAppNotiInfos.iterator();
                                while (mIterator.hasNext()) {
                                    AppNotiInfo mAppNotiInfo = mIterator.next();
                                    if (!DBMultiAppCore.getInstance().isAppInstalled(mAppNotiInfo.getPackageName())) {
                                        mIterator.remove();
                                        isNeedSave = true;
                                    } else {
                                        mAppNotiInfo.loadData(mContext);
                                        DBNotificationManager.getInstance().setNotificationsEnabledForPackage(mAppNotiInfo.getPackageName(), mAppNotiInfo.isEnableNotification(), 0);
                                    }
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Guarantees a non-null list from here on, even when the file was missing or unreadable.
        if (listAppNotiInfos == null) {
            listAppNotiInfos = new ArrayList<AppNotiInfo>();
        }
        if (listInstalledApp != null && listInstalledApp.size() > 0) {
            boolean isNeedAdd = false;
            for (AppData mAppData : listInstalledApp) {
                isNeedAdd = true;
                for (AppNotiInfo mAppNotiInfo : listAppNotiInfos) {
                    if (mAppNotiInfo.getPackageName().equalsIgnoreCase(mAppData.getPackageName())) {
                        isNeedAdd = false;
                        break;
                    }
                }
                // Placeholders are skipped because they were only added for packages that are not
                // installed, so isAppInstalled is false for them.
                if (isNeedAdd && DBMultiAppCore.getInstance().isAppInstalled(mAppData.getPackageName())) {
                    AppNotiInfo mAppNotiInfo = new AppNotiInfo(mContext, mAppData.getPackageName(), mAppData.getName());
                    listAppNotiInfos.add(mAppNotiInfo);
                    isNeedSave = true;
                }
            }
            // The save sits inside the installed-apps branch. With no listed apps, entries pruned
            // above are dropped in memory only.
            if (isNeedSave) {
                saveNotiDatas();
            }
        }
    }

    /**
     * Loads update-prompt records only when none are in memory. A missing file, a null parse
     * result or an exception all leave an empty, non-null list.
     */
    public void readInfoAskUpdate() {
        try {
            if (listInfoAskUpdates == null || listInfoAskUpdates.size() <= 0) {
                File mFileCache = getDirectoryCached();
                if (mFileCache != null) {
                    File mFileData = new File(mFileCache, "app_info_ask_update.dat");
                    if (mFileData.exists() && mFileData.isFile()) {
                        try {
                            FileInputStream mFileInputStream = new FileInputStream(mFileData);
                            listInfoAskUpdates = JsonParsingUtils.parsingInfoAskUpdate(mFileInputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listInfoAskUpdates == null) {
            listInfoAskUpdates = new ArrayList<InfoAskUpdate>();
        }
    }

    /**
     * Copies the stored enable flag onto a PackageAppData from the first entry with the same
     * package. It does nothing if notification settings have not been loaded yet.
     */
    private void updateListNotification(AppData appData) {
        if (listAppNotiInfos != null && listAppNotiInfos.size() > 0) {
            for (AppNotiInfo appNotiInfo : listAppNotiInfos) {
                if (appNotiInfo.getPackageName().equalsIgnoreCase(appData.getPackageName())) {
                    if (appData instanceof PackageAppData) {
                        ((PackageAppData) appData).setEnableNotification(appNotiInfo.isEnableNotification());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Appends without checking for duplicates and persists the whole list at once. The call is
     * ignored until readAppNotiInfo has created the list.
     */
    public synchronized void addAppNotification(AppNotiInfo appData) {
        try {
            if (listAppNotiInfos != null && appData != null) {
                synchronized (listAppNotiInfos) {
                    listAppNotiInfos.add(appData);
                    saveNotiDatas();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when any prompt record already exists for the package. Otherwise it returns
     * true when the package is in LIST_FILER_PKG_ASK_UPDATE_APPS, compared case-insensitively, or
     * starts with the prefix below, compared case-sensitively.
     */
    public boolean isNeedAskBeforeClone(String pkg) {
        if (listInfoAskUpdates != null && listInfoAskUpdates.size() > 0) {
            for (InfoAskUpdate infoAskUpdate : listInfoAskUpdates) {
                if (infoAskUpdate.getPackageName().equalsIgnoreCase(pkg)) {
                    return false;
                }
            }
        }
        boolean isNeedAsk = false;
        for (String mStr : LIST_FILER_PKG_ASK_UPDATE_APPS) {
            if (mStr.equalsIgnoreCase(pkg)) {
                isNeedAsk = true;
                break;
            }
        }
        if (!isNeedAsk) {
            if (pkg.startsWith("com.google.android")) {
                isNeedAsk = true;
            }
        }
        return isNeedAsk;
    }

    /**
     * Loads records from disk first if they were never read, then appends and persists. There is
     * no duplicate check, and getInfoAskUpdate returns the first match only, so a later duplicate
     * for the same package is not seen there.
     */
    public synchronized void addAppInfoAskUpdate(InfoAskUpdate appData) {
        try {
            if (listInfoAskUpdates == null) {
                readInfoAskUpdate();
            }
            if (listInfoAskUpdates != null && appData != null) {
                synchronized (listInfoAskUpdates) {
                    listInfoAskUpdates.add(appData);
                    saveAskUpdateDatas();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive lookup of the first record for the package. It returns null when none
     * exists or the records are not loaded.
     */
    public InfoAskUpdate getInfoAskUpdate(String packageName) {
        if (listInfoAskUpdates != null && listInfoAskUpdates.size() > 0) {
            for (InfoAskUpdate infoAskUpdate : listInfoAskUpdates) {
                if (infoAskUpdate.getPackageName().equalsIgnoreCase(packageName)) {
                    return infoAskUpdate;
                }
            }
        }
        return null;
    }

    /**
     * Scans every record for the package, not just the first, and is true if any of them carries
     * the installed-error flag.
     */
    public boolean isAppError(String packageName) {
        if (listInfoAskUpdates != null && listInfoAskUpdates.size() > 0) {
            for (InfoAskUpdate mInfoAskUpdate : listInfoAskUpdates) {
                if (mInfoAskUpdate.getPackageName().equalsIgnoreCase(packageName)) {
                    if (mInfoAskUpdate.isInstalledError()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces an entry with the same package at its existing position, keeping the order. For
     * example, adding B' to [A,B,C] removes index 1 and inserts there, giving [A,B',C]. A
     * PackageAppData is stored as a clone, so the caller's later changes to its object do not
     * reach the list.
     */
    public synchronized void addInstallApp(AppData appData) {
        try {
            if (listInstalledApp != null && appData != null) {
                synchronized (listInstalledApp) {
                    int index = -1;
                    if (listInstalledApp.size() > 0) {
                        for (AppData mAppData : listInstalledApp) {
                            if (mAppData.getPackageName().equalsIgnoreCase(appData.getPackageName())) {
                                index = listInstalledApp.indexOf(mAppData);
                                break;
                            }
                        }
                    }
                    if (index >= 0) {
                        listInstalledApp.remove(index);
                    }
                    if (appData instanceof PackageAppData) {
                        appData = ((PackageAppData) appData).cloneObject();
                    }
                    if (index >= 0) {
                        listInstalledApp.add(index, appData);
                    } else {
                        listInstalledApp.add(appData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry matching the package from the installed list and from the
     * notification list. It returns true if either removal happened. The notification file is not
     * rewritten here, so callers must call saveNotiDatas to persist the change.
     */
    public synchronized boolean removeApp(AppData appData) {
        boolean isSuccess = false;
        if (listInstalledApp != null && listInstalledApp.size() > 0) {
            synchronized (listInstalledApp) {
                Iterator<AppData> mIterator = listInstalledApp.iterator();
                while (mIterator.hasNext()) {
                    AppData mAppData = mIterator.next();
                    if (mAppData.getPackageName().equalsIgnoreCase(appData.getPackageName())) {
                        mIterator.remove();
                        isSuccess = true;
                        break;
                    }
                }
            }
        }
        if (listAppNotiInfos != null && listAppNotiInfos.size() > 0) {
            synchronized (listAppNotiInfos) {
                Iterator<AppNotiInfo> mIterator = listAppNotiInfos.iterator();
                while (mIterator.hasNext()) {
                    AppNotiInfo mAppData = mIterator.next();
                    if (mAppData.getPackageName().equalsIgnoreCase(appData.getPackageName())) {
                        mIterator.remove();
                        isSuccess = true;
                        break;
                    }
                }
            }
        }
        return isSuccess;
    }

    public PhotoAlbumObject getAlbumObject() {
        return albumObject;
    }

    public void setAlbumObject(PhotoAlbumObject albumObject) {
        this.albumObject = albumObject;
    }

    public ArrayList<PhotoAlbumObject> getListAlbum() {
        return listAlbum;
    }

    public void setListAlbum(ArrayList<PhotoAlbumObject> listAlbum) {
        this.listAlbum = listAlbum;
    }

    /**
     * Runs once, guarded by the pre-install setting: it deletes both persisted data files and then
     * sets the flag. The flag is set even when the directory is unavailable. Calling this after
     * the read methods would leave the old data in memory.
     */
    public void checkDeleteCache(Context mContext) {
        if (!SettingManager.getPreInstall(mContext)) {
            File mRootFile = getDirectoryCached();
            if (mRootFile != null) {
                try {
                    File mFileApps = new File(mRootFile, "app_datas.dat");
                    mFileApps.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    File mFileAskApps = new File(mRootFile, "app_info_ask_update.dat");
                    mFileAskApps.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SettingManager.setPreInstall(mContext, true);
        }
    }

    /**
     * Loads hidden photos only when none are in memory. When it runs, the list ends up non-null
     * even if the file is missing or the parse returns null.
     */
    public void readEncryptPhotoCached() {
        if (listHiddenPhotoObjects == null || listHiddenPhotoObjects.size() <= 0) {
            File mFileCache = getDirectoryTempImgCache();
            if (mFileCache != null) {
                File mFileData = new File(mFileCache, "hidden_photos.dat");
                if (mFileData.exists() && mFileData.isFile()) {
                    try {
                        FileInputStream mFileInputStream = new FileInputStream(mFileData);
                        listHiddenPhotoObjects = JsonParsingUtils.parsingListPhotoObjects(mFileInputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (listHiddenPhotoObjects == null) {
                listHiddenPhotoObjects = new ArrayList<PhotoObject>();
            }
        }
    }

    /**
     * Writes "[]" when the list is null or empty, so the next read yields an empty list. Nothing
     * is written when the directory is unavailable.
     */
    public synchronized void saveEncryptPhotoCached() {
        File mFile = getDirectoryTempImgCache();
        if (mFile != null) {
            String data = "[]";
            if (listHiddenPhotoObjects != null && listHiddenPhotoObjects.size() > 0) {
                Gson mGson = new GsonBuilder().create();
                Type listType = new TypeToken<ArrayList<PhotoObject>>() {
                }.getType();
                data = mGson.toJson(listHiddenPhotoObjects, listType);
            }
            // Rewrites the whole file with the current list.
            IOUtils.writeString(mFile.getAbsolutePath(), "hidden_photos.dat", data);
        }
    }

    /**
     * Stores a clone of the photo and creates the list on first use. The change is kept in memory
     * only until saveEncryptPhotoCached runs.
     */
    public synchronized void addPhotoToHiddenList(PhotoObject photoObject) {
        if (listHiddenPhotoObjects == null) {
            listHiddenPhotoObjects = new ArrayList<PhotoObject>();
        }
        synchronized (listHiddenPhotoObjects) {
            listHiddenPhotoObjects.add(photoObject.cloneObject());
        }
    }

    /**
     * Removes only the first photo with the given id and reports whether one was found. Like
     * adding, it is not persisted here.
     */
    public synchronized boolean removePhotoToHiddenList(long id) {
        if (listHiddenPhotoObjects != null && listHiddenPhotoObjects.size() > 0) {
            synchronized (listHiddenPhotoObjects) {
                Iterator<PhotoObject> mIterator = listHiddenPhotoObjects.iterator();
                while (mIterator.hasNext()) {
                    PhotoObject mPhotoObject = mIterator.next();
                    if (mPhotoObject.getId() == id) {
                        mIterator.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ArrayList<PhotoObject> getListHiddenPhotoObjects() {
        return listHiddenPhotoObjects;
    }

    public PhotoObject getPhotoObject() {
        return photoObject;
    }

    public void setPhotoObject(PhotoObject photoObject) {
        this.photoObject = photoObject;
    }

    public boolean isInHomeTab() {
        return isInHomeTab;
    }

    public void setInHomeTab(boolean inHomeTab) {
        isInHomeTab = inHomeTab;
    }

    public ArrayList<AppNotiInfo> getListAppNotiInfos() {
        return listAppNotiInfos;
    }

    /**
     * Serialises through a TypeToken so Gson records the element type, writing "[]" when there is
     * nothing to save. The full JSON is also written to the debug log.
     */
    public synchronized void saveNotiDatas() {
        File mFile = getDirectoryCached();
        if (mFile != null) {
            String data = "[]";
            if (listAppNotiInfos != null && listAppNotiInfos.size() > 0) {
                Gson mGson = new GsonBuilder().create();
                Type listType = new TypeToken<ArrayList<AppNotiInfo>>() {
                }.getType();
                data = mGson.toJson(listAppNotiInfos, listType);
            }
            DBLog.d(TAG, "========>saveNotiDatas data=" + data);
            IOUtils.writeString(mFile.getAbsolutePath(), "app_datas.dat", data);
        }
    }

    /**
     * Same scheme as saveNotiDatas, for the update-prompt records. readInfoAskUpdate parses this
     * file back.
     */
    public synchronized void saveAskUpdateDatas() {
        File mFile = getDirectoryCached();
        if (mFile != null) {
            String data = "[]";
            if (listInfoAskUpdates != null && listInfoAskUpdates.size() > 0) {
                Gson mGson = new GsonBuilder().create();
                Type listType = new TypeToken<ArrayList<InfoAskUpdate>>() {
                }.getType();
                data = mGson.toJson(listInfoAskUpdates, listType);
            }
            DBLog.d(TAG, "========>saveAskUpdateDatas data=" + data);
            IOUtils.writeString(mFile.getAbsolutePath(), "app_info_ask_update.dat", data);
        }
    }
}
