/*
 * Drives the quick-touch feature end to end: the home screen's button opens QuickTouchActivity,
 * whose row flips the switch and asks for QuickTouchService with the float-service action.
 * Robolectric only records started services, so the test builds each service itself from the
 * recorded intent and feeds it later intents through the same controller. Overlay windows are read
 * back from the shadow window manager, so each check sees only what the service has added and not
 * yet removed. The steps run in order: open the panel and launch a clone, destroy and restart,
 * stop from the notification, toggle off, and finally launch through the pattern lock.
 */
package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.easytouch.HomeFloatView;
import com.solroto.applite.duas.contas.ritmos.easytouch.QuickTouchService;
import com.solroto.applite.duas.contas.ritmos.models.AppData;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickTouchTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** The overlay window of the given class, or null. */
    private static <T> T window(Class<T> mClass) {
        WindowManager mManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Views are checked in the order the shadow reports them, and the first instance of the
        // class wins.
        for (View mView : ((ShadowWindowManagerImpl) shadowOf(mManager)).getViews()) {
            if (mClass.isInstance(mView)) {
                return mClass.cast(mView);
            }
        }
        return null;
    }

    @Test
    public void switchStartsIconWhosePanelOpensClonesAndStopEndsIt() {
        Application mApp = RuntimeEnvironment.getApplication();
        String pkg = mApp.getPackageName();
        // Five clones against a panel that, by the size check below, holds four clone entries plus
        // Home, so one clone must be left out.
        for (int i = 1; i <= 5; i++) {
            AppTestSupport.cloneDeviceApp("com.example.app" + i, "App " + i);
        }
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity mMain = AppTestSupport.openHomeFromLauncher();
        mMain.findViewById(R.id.btn_quick_touch).performClick();
        QuickTouchActivity mScreen = AppTestSupport.startNext(mMain, QuickTouchActivity.class);
        View mRow = mScreen.findViewById(R.id.layout_setting_quick_touch);
        SwitchView mSwitch = mScreen.findViewById(R.id.switch_pattern);

        mRow.performClick();
        assertTrue(mSwitch.isChecked());
        // Each getNextStartedService call takes the oldest recorded intent off the queue, so later
        // calls only see services started after this one.
        Intent mStart = shadowOf(mApp).getNextStartedService();
        assertEquals(pkg + ".action.ACTION_FLOAT_SERVICE", mStart.getAction());
        // The arguments are flags 0 and start id 1; later deliveries use ids 2 and 3.
        ServiceController<QuickTouchService> mController = Robolectric.buildService(QuickTouchService.class, mStart)
                .create().startCommand(0, 1);
        QuickTouchService mService = mController.get();
        // The ImageView overlay is the floating icon, and tapping it is what adds the
        // HomeFloatView panel looked up next.
        window(ImageView.class).performClick();
        HomeFloatView mPanel = window(HomeFloatView.class);
        List<String> mNames = new ArrayList<>();
        String mFirstPkg = null;
        // Expected panel contents come from the installed-app list: the first four PackageAppData
        // entries in list order, and mFirstPkg keeps only the first one's package, which btn_app1
        // must launch.
        for (AppData mData : TotalDataManager.getInstance().getListInstalledApp()) {
            if (mData instanceof PackageAppData && mNames.size() < 4) {
                mNames.add(mData.getName());
                mFirstPkg = mFirstPkg == null ? mData.getPackageName() : mFirstPkg;
            }
        }
        // the first four clones of the five, and Home
        List<String> mTexts = AppTestSupport.visibleTexts(mPanel);
        // The text list is passed as the failure message so a mismatch prints what the panel
        // actually showed.
        assertEquals(mTexts.toString(), 5, mTexts.size());
        assertTrue(mTexts.toString(), mTexts.containsAll(mNames) && mTexts.contains("Home"));
        mPanel.findViewById(R.id.btn_app1).performClick();
        Intent mOpen = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), mOpen.getComponent().getClassName());
        assertEquals(mFirstPkg, mOpen.getStringExtra("KEY_PACKAGE_NAME"));

        // destroyed while still on: its windows go and it starts again, to add the only icon
        mController.destroy();
        assertNull(window(ImageView.class));
        assertNull(window(HomeFloatView.class));
        // The restart is recorded as a new service start, which the test must again build and run
        // by hand.
        mStart = shadowOf(mApp).getNextStartedService();
        assertEquals(pkg + ".action.ACTION_FLOAT_SERVICE", mStart.getAction());
        mController = Robolectric.buildService(QuickTouchService.class, mStart).create().startCommand(0, 1);
        mService = mController.get();

        // Stop in the notification broadcasts to QuickTouchReceiver, which asks the service to stop
        shadowOf(mService).getLastForegroundNotification().contentView.apply(mApp, new FrameLayout(mApp)).findViewById(R.id.btn_stop).performClick();
        // Idling the main looper delivers the broadcast, and only then has the receiver recorded
        // the stop request read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mStop = shadowOf(mApp).getNextStartedService();
        assertEquals(pkg + ".action.ACTION_STOP", mStop.getAction());
        // The stop intent goes to the same controller as start id 2, so stopSelf is recorded on
        // the shadow checked next.
        mController.withIntent(mStop).startCommand(0, 2);
        assertFalse(SettingManager.getEnableQuickTouch(mApp));
        assertTrue(shadowOf(mService).isStoppedBySelf());
        assertNull(window(ImageView.class));
        assertNull(window(HomeFloatView.class));

        // on again, then off: the service is stopped
        mRow.performClick();
        // The row toggles: the first tap switches on and starts the service, and the second
        // switches off and records a stopped service.
        assertEquals(pkg + ".action.ACTION_FLOAT_SERVICE", shadowOf(mApp).getNextStartedService().getAction());
        mRow.performClick();
        assertFalse(mSwitch.isChecked());
        assertEquals(QuickTouchService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());

        // with a pattern set the switch still starts it; with the home screen not open, a panel
        // clone goes through the pattern to LoadingActivity and the engine's launch
        SettingManager.setPassType(mApp, 2);
        // The pass type matches the "Types" extra checked on the unlock intent below.
        SettingManager.setPasswordPattern(mApp, "0124");
        mRow.performClick();
        assertTrue(mSwitch.isChecked());
        mStart = shadowOf(mApp).getNextStartedService();
        assertEquals(pkg + ".action.ACTION_FLOAT_SERVICE", mStart.getAction());
        // A fresh controller with start id 3; it is not kept because only its windows are used
        // afterwards.
        Robolectric.buildService(QuickTouchService.class, mStart).create().startCommand(0, 3);
        TotalDataManager.getInstance().setInHomeTab(false);
        window(ImageView.class).performClick();
        window(HomeFloatView.class).findViewById(R.id.btn_app1).performClick();
        Intent mUnlockIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), mUnlockIntent.getComponent().getClassName());
        assertEquals(2, mUnlockIntent.getIntExtra("Types", 0));
        UnlockActivity mUnlock = AppTestSupport.start(UnlockActivity.class, mUnlockIntent);
        // A drawing that differs from the stored pattern starts nothing, which the null next line
        // confirms.
        AppTestSupport.draw(mUnlock, "0125");
        assertNull(shadowOf(mApp).getNextStartedActivity());
        AppTestSupport.draw(mUnlock, "0124");
        AppTestSupport.startNext(mUnlock, LoadingActivity.class);
        // Half a second of main-looper time lets the delayed launch run; the activity it starts
        // carries the first clone's package.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(mFirstPkg, shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
    }
}
