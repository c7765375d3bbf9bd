package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dbmulti.app.client.core.DBMultiAppCore;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.utils.PackageAppDataStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh data manager, the device's apps and storage, and waiting for the
 * app's background work.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * The app's singletons outlive one test's application: start each test from empty ones, with
     * the device's storage mounted.
     */
    public static void reset() throws Exception {
        TotalDataManager.getInstance().onDestroy();
        Field mField = PackageAppDataStorage.class.getDeclaredField("instance");
        mField.setAccessible(true);
        mField.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Puts a launchable app on the device, with its APK at /data/app/PKG/base.apk.
     */
    public static void installDeviceApp(String pkg, String label, int versionCode) {
        PackageInfo mInfo = new PackageInfo();
        mInfo.packageName = pkg;
        mInfo.versionCode = versionCode;
        mInfo.applicationInfo = new ApplicationInfo();
        mInfo.applicationInfo.packageName = pkg;
        mInfo.applicationInfo.nonLocalizedLabel = label;
        mInfo.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mInfo);
        ComponentName mComponent = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mComponent);
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_MAIN);
        mFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mComponent, mFilter);
    }

    /**
     * Runs the main looper until the condition holds (background tasks post back to it).
     */
    public static void waitFor(BooleanSupplier mCondition) {
        long end = System.currentTimeMillis() + 10000;
        while (!mCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the app on the device and clones it into the engine, as the engine stand-in installs it.
     */
    public static void cloneDeviceApp(String pkg, String label) {
        installDeviceApp(pkg, label, 1);
        DBMultiAppCore.getInstance().installPackage("/data/app/" + pkg + "/base.apk", 0);
    }

    /**
     * Opens the app as the launcher does (no lock): Unlock -> Splash (loads the data) -> home.
     */
    public static MainActivity startHome() {
        Context mApp = RuntimeEnvironment.getApplication();
        UnlockActivity mUnlock = start(UnlockActivity.class,
                mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        SplashActivity mSplash = startNext(mUnlock, SplashActivity.class);
        waitFor(mSplash::isFinishing);
        return startNext(mSplash, MainActivity.class);
    }

    /** The file's text; "" while it cannot be read. */
    public static String readText(File mFile) {
        try {
            return new String(Files.readAllBytes(mFile.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    public static <T extends Activity> T start(Class<T> mClass, Intent mIntent) {
        return Robolectric.buildActivity(mClass, mIntent).setup().get();
    }

    /**
     * Starts the activity that the given one asked for, after checking it is the expected one.
     */
    public static <T extends Activity> T startNext(Activity mFrom, Class<T> mExpected) {
        Intent mIntent = shadowOf(mFrom).getNextStartedActivity();
        assertNotNull("nothing started from " + mFrom, mIntent);
        assertEquals(mExpected.getName(), mIntent.getComponent().getClassName());
        return start(mExpected, mIntent);
    }

    /**
     * The texts of the visible text views under the view, in layout order.
     */
    public static List<String> visibleTexts(View mView) {
        List<String> mTexts = new ArrayList<>();
        collect(mView, mTexts);
        return mTexts;
    }

    private static void collect(View mView, List<String> mTexts) {
        if (mView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (mView instanceof TextView && ((TextView) mView).getText().length() > 0) {
            mTexts.add(((TextView) mView).getText().toString());
        }
        if (mView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) mView).getChildCount(); i++) {
                collect(((ViewGroup) mView).getChildAt(i), mTexts);
            }
        }
    }
}
