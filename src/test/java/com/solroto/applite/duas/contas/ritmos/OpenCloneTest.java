/*
 * Follows how a clone is opened, from a home grid cell or a floating-view shortcut, through
 * LoadingActivity, to the engine starting the clone's launch intent. When a pattern lock is set,
 * the unlock screen comes in between. setUp installs device app Alpha and its clone in the engine,
 * so each test starts with one clone, and assertLaunched is the shared end check.
 */
package com.solroto.applite.duas.contas.ritmos;

import static com.solroto.applite.duas.contas.ritmos.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dbmulti.app.client.core.DBMultiAppCore;
import com.solroto.applite.duas.contas.ritmos.delegate.DBTaskDescriptionDelegate;
import com.solroto.applite.duas.contas.ritmos.easytouch.HomeFloatView;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenCloneTest {
    private static final String ALPHA = "com.example.alpha";
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        reset();
        mApp = RuntimeEnvironment.getApplication();
        installDeviceApp(ALPHA, "Alpha", 1);
        DBMultiAppCore.getInstance().installPackage("/data/app/" + ALPHA + "/base.apk", 0);
    }

    /** After LoadingActivity's delay the engine has started the clone's launch intent. */
    private void assertLaunched(Activity mLoading) {
        // Runs the main looper 500 ms ahead to pass the loading delay; the launch intent is then
        // read from the application's shadow, not the activity's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent mLaunch = shadowOf(mApp).getNextStartedActivity();
        // The clone is launched at Alpha's own MainActivity component.
        assertEquals(new ComponentName(ALPHA, ALPHA + ".MainActivity"), mLaunch.getComponent());
        assertTrue(mLoading.isFinishing());
    }

    @Test
    public void aCloneTappedInTheHomeGridIsLaunchedByTheEngineThroughLoading() {
        MainActivity mMain = openHomeFromLauncher();
        tapCell(mMain.findViewById(R.id.grid_datas), "Alpha");
        LoadingActivity mLoading = startNext(mMain, LoadingActivity.class);
        assertTrue(visibleTexts(mLoading.findViewById(android.R.id.content)).contains("Alpha"));
        assertLaunched(mLoading);
        // the task description delegate that ClonarApplication set names the clone's user, once
        ActivityManager.TaskDescription mTask = DBMultiAppCore.getInstance().getLastTaskDescription();
        // The engine's last description carries the "[Owner] " prefix, and applying the delegate
        // again to that label leaves it unchanged.
        assertEquals("[Owner] Alpha", mTask.getLabel());
        assertEquals("[Owner] Alpha", new DBTaskDescriptionDelegate().getTaskDescription(mTask).getLabel());
        // a description with only a color has no label to prefix and stays as it is
        mTask = new ActivityManager.TaskDescription(null, null, 0xFF2196F3);
        // assertSame requires the very same object back, not an equal copy.
        assertSame(mTask, new DBTaskDescriptionDelegate().getTaskDescription(mTask));
    }

    @Test
    public void behindThePatternLockAShortcutOpensTheCloneOnlyAfterTheRightPattern() {
        // Pass type 2 is the pattern lock, as PatternLockTest shows after a pattern is set.
        SettingManager.setPassType(mApp, 2);
        SettingManager.setPasswordPattern(mApp, "0124");
        new HomeFloatView(mApp).openApp(ALPHA, 0);
        Intent mIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), mIntent.getComponent().getClassName());
        // The lock type reaches UnlockActivity through the "Types" extra.
        assertEquals(2, mIntent.getIntExtra("Types", 0));

        UnlockActivity mUnlock = start(UnlockActivity.class, mIntent);
        draw(mUnlock, "0125");
        // A wrong pattern starts nothing, and the lock stays.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        draw(mUnlock, "0124");
        assertLaunched(startNext(mUnlock, LoadingActivity.class));
    }

    @Test
    public void aPackageTheEngineDoesNotHoldStartsNothing() {
        MainActivity mMain = openHomeFromLauncher();
        // The clone is removed after home has listed it, so both the grid cell and the shortcut
        // refer to a package the engine no longer holds.
        DBMultiAppCore.getInstance().uninstallPackage(ALPHA);
        tapCell(mMain.findViewById(R.id.grid_datas), "Alpha");
        new HomeFloatView(mApp).openApp(ALPHA, 0);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
