/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt).
 * This one process plays every engine process. A clone is a record in the engine's own
 * SharedPreferences (package -> "userIds;versionCode;apkPath", the version it was installed at),
 * so it outlives app restarts; launching one starts the host's launch intent for that package.
 */
package com.dbmulti.app.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dbmulti.app.client.hook.delegate.ComponentDelegate;
import com.dbmulti.app.client.hook.delegate.PhoneInfoDelegate;
import com.dbmulti.app.client.hook.delegate.TaskDescriptionDelegate;
import com.dbmulti.app.remote.InstallResult;
import com.dbmulti.app.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBMultiAppCore {
    private static final DBMultiAppCore sInstance = new DBMultiAppCore();

    private Context mContext;
    private ComponentDelegate mComponentDelegate;
    private PhoneInfoDelegate mPhoneInfoDelegate;
    private TaskDescriptionDelegate mTaskDescriptionDelegate;
    private AppRequestListener mAppRequestListener;
    private CrashHandler mCrashHandler;
    private final Set<String> mVisibleOutsidePackages = new HashSet<>();
    private ActivityManager.TaskDescription mLastTaskDescription;

    public interface VirtualInitializer {
        void onMainProcess();
        void onVirtualProcess();
        void onServerProcess();
    }

    public interface AppRequestListener {
        void onRequestInstall(String path);
        void onRequestUninstall(String pkg);
    }

    public interface CrashHandler {
        void handleUncaughtException(Thread thread, Throwable throwable);
    }

    public static DBMultiAppCore getInstance() {
        return sInstance;
    }

    /** The records are read from this context's preferences whenever asked. */
    public void startup(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** This one process plays every engine process: runs each one's setup in turn. */
    public void initialize(VirtualInitializer initializer) {
        initializer.onMainProcess();
        initializer.onVirtualProcess();
        initializer.onServerProcess();
    }

    public void setComponentDelegate(ComponentDelegate delegate) {
        mComponentDelegate = delegate;
    }

    public void setPhoneInfoDelegate(PhoneInfoDelegate delegate) {
        mPhoneInfoDelegate = delegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        mTaskDescriptionDelegate = delegate;
    }

    public void setAppRequestListener(AppRequestListener listener) {
        mAppRequestListener = listener;
    }

    public void addVisibleOutsidePackage(String pkg) {
        mVisibleOutsidePackages.add(pkg);
    }

    public void setCrashHandler(CrashHandler handler) {
        mCrashHandler = handler;
    }

    /** A clone asks to install an APK: goes to the request listener. */
    public void requestInstall(String apkPath) {
        if (mAppRequestListener != null) {
            mAppRequestListener.onRequestInstall(apkPath);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("dbmulti_engine", Context.MODE_PRIVATE);
    }

    private String record(String pkg) {
        return pkg == null ? null : prefs().getString(pkg, null);
    }

    private PackageInfo findPackage(String apkPath) throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            if (apkPath.equals(ai.sourceDir)) {
                return pm.getPackageInfo(ai.packageName, 0);
            }
        }
        return pm.getPackageArchiveInfo(apkPath, 0);
    }

    /** Records the package behind apkPath, at its version, as installed for user 0. */
    public InstallResult installPackage(String apkPath, int flags) {
        InstallResult res = new InstallResult();
        PackageInfo pi = null;
        try {
            pi = findPackage(apkPath);
        } catch (Exception e) {
            // no readable package behind the path
        }
        if (pi == null) {
            res.error = "No package found at " + apkPath;
            return res;
        }
        res.packageName = pi.packageName;
        String r = record(res.packageName);
        res.isUpdate = r != null;
        String users = r == null ? "0" : r.substring(0, r.indexOf(';'));
        if (r != null && !isAppInstalledAsUser(0, res.packageName)) {
            users = "0," + users;
        }
        res.isSuccess = prefs().edit().putString(res.packageName, users + ";" + pi.versionCode + ";" + apkPath).commit();
        return res;
    }

    public void preOpt(String pkg) throws Exception {
        // nothing to do: the stand-in runs no clone code
    }

    public List<InstalledAppInfo> getInstalledApps(int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (String pkg : prefs().getAll().keySet()) {
            list.add(getInstalledAppInfo(pkg, flags));
        }
        return list;
    }

    public InstalledAppInfo getInstalledAppInfo(String pkg, int flags) {
        String r = record(pkg);
        return r == null ? null : new InstalledAppInfo(pkg, r.split(";", 3)[2]);
    }

    /** The versionCode of the package when it was last installed. */
    public int getInstalledVersionCode(String pkg) {
        return Integer.parseInt(record(pkg).split(";", 3)[1]);
    }

    public boolean isAppInstalled(String pkg) {
        return record(pkg) != null;
    }

    public int[] getPackageInstalledUsers(String pkg) {
        String r = record(pkg);
        String[] ids = r == null ? new String[0] : r.substring(0, r.indexOf(';')).split(",");
        int[] users = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            users[i] = Integer.parseInt(ids[i]);
        }
        return users;
    }

    public boolean isAppInstalledAsUser(int userId, String pkg) {
        for (int user : getPackageInstalledUsers(pkg)) {
            if (user == userId) {
                return true;
            }
        }
        return false;
    }

    /** A held package the host can launch. */
    public boolean isPackageLaunchable(String pkg) {
        return isAppInstalled(pkg) && mContext.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public Intent getLaunchIntent(String pkg, int userId) {
        return isAppInstalledAsUser(userId, pkg) ? mContext.getPackageManager().getLaunchIntentForPackage(pkg) : null;
    }

    public boolean uninstallPackageAsUser(String pkg, int userId) {
        if (!isAppInstalledAsUser(userId, pkg)) {
            return false;
        }
        StringBuilder users = new StringBuilder();
        for (int user : getPackageInstalledUsers(pkg)) {
            if (user != userId) {
                users.append(users.length() > 0 ? "," : "").append(user);
            }
        }
        SharedPreferences.Editor editor = prefs().edit();
        String r = record(pkg);
        return (users.length() == 0 ? editor.remove(pkg)
                : editor.putString(pkg, users + r.substring(r.indexOf(';')))).commit();
    }

    public boolean uninstallPackage(String pkg) {
        return isAppInstalled(pkg) && prefs().edit().remove(pkg).commit();
    }

    /**
     * Starts a clone's launch intent in a new task, if the engine holds its package for the user;
     * the clone's task description goes through the task description delegate first. A failure
     * goes to the crash handler.
     */
    public boolean launchApp(Intent intent, int userId) {
        String pkg = intent == null ? null
                : intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!isAppInstalledAsUser(userId, pkg)) {
            return false;
        }
        try {
            if (mTaskDescriptionDelegate != null) {
                ApplicationInfo ai = getInstalledAppInfo(pkg, 0).getApplicationInfo(userId);
                String label = ai == null ? pkg : String.valueOf(ai.loadLabel(mContext.getPackageManager()));
                mLastTaskDescription = mTaskDescriptionDelegate.getTaskDescription(new ActivityManager.TaskDescription(label));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (mCrashHandler != null) {
                mCrashHandler.handleUncaughtException(Thread.currentThread(), e);
            }
            return false;
        }
    }

    public ActivityManager.TaskDescription getLastTaskDescription() {
        return mLastTaskDescription;
    }
}
