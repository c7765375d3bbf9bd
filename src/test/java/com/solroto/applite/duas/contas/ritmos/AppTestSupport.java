package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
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
     * Opens the app as its launcher entry does: UnlockActivity, SplashActivity, then the home screen.
     */
    public static MainActivity openHomeFromLauncher() {
        SplashActivity mSplash = startNext(launch(), SplashActivity.class);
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
     * Taps the laid-out cell of the grid that shows the text.
     */
    public static void tapCell(ViewGroup mGrid, String mText) {
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            if (visibleTexts(mGrid.getChildAt(i)).contains(mText)) {
                mGrid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(mText + " not in " + visibleTexts(mGrid));
    }

    /**
     * The texts of the visible text views under the view, in layout order.
     */
    public static List<String> visibleTexts(View mView) {
        List<String> mTexts = new ArrayList<>();
        collect(mView, mTexts);
        return mTexts;
    }

    /**
     * Opens the app's enabled launcher entry.
     */
    public static UnlockActivity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(UnlockActivity.class, RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /**
     * Draws the dots (row * 3 + column, e.g. "0125") on the screen's pattern view in one drag;
     * returns the screen's visible texts after it.
     */
    public static List<String> draw(Activity mActivity, String mDots) {
        PatternLockView mView = mActivity.findViewById(R.id.pattern_lock_view);
        for (int i = 0; i <= mDots.length(); i++) {
            int dot = mDots.charAt(Math.min(i, mDots.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < mDots.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mView.getDotCenterX(dot % 3), mView.getDotCenterY(dot / 3), 0));
        }
        return visibleTexts(mActivity.findViewById(android.R.id.content));
    }

    /**
     * The enabled states (PackageManager.COMPONENT_ENABLED_STATE_*) of the launcher entries
     * LauncherApp and LauncherCalculator.
     */
    public static List<Integer> launcherStates() {
        PackageManager mManager = RuntimeEnvironment.getApplication().getPackageManager();
        List<Integer> mStates = new ArrayList<>();
        for (String alias : new String[]{".LauncherApp", ".LauncherCalculator"}) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            mStates.add(mManager.getComponentEnabledSetting(new ComponentName(pkg, pkg + alias)));
        }
        return mStates;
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
