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
        Intent mStart = shadowOf(mApp).getNextStartedService();
        assertEquals(pkg + ".action.ACTION_FLOAT_SERVICE", mStart.getAction());
        ServiceController<QuickTouchService> mController = Robolectric.buildService(QuickTouchService.class, mStart)
                .create().startCommand(0, 1);
        QuickTouchService mService = mController.get();
        window(ImageView.class).performClick();
        HomeFloatView mPanel = window(HomeFloatView.class);
        List<String> mNames = new ArrayList<>();
        String mFirstPkg = null;
        for (AppData mData : TotalDataManager.getInstance().getListInstalledApp()) {
            if (mData instanceof PackageAppData && mNames.size() < 4) {
                mNames.add(mData.getName());
                mFirstPkg = mFirstPkg == null ? mData.getPackageName() : mFirstPkg;
            }
        }
        // the first four clones of the five, and Home
        List<String> mTexts = AppTestSupport.visibleTexts(mPanel);
        assertEquals(mTexts.toString(), 5, mTexts.size());
        assertTrue(mTexts.toString(), mTexts.containsAll(mNames) && mTexts.contains("Home"));
        mPanel.findViewById(R.id.btn_app1).performClick();
        Intent mOpen = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), mOpen.getComponent().getClassName());
        assertEquals(mFirstPkg, mOpen.getStringExtra("KEY_PACKAGE_NAME"));

        // Stop in the notification broadcasts to QuickTouchReceiver, which asks the service to stop
        shadowOf(mService).getLastForegroundNotification().contentView.apply(mApp, new FrameLayout(mApp)).findViewById(R.id.btn_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mStop = shadowOf(mApp).getNextStartedService();
        assertEquals(pkg + ".action.ACTION_STOP", mStop.getAction());
        mController.withIntent(mStop).startCommand(0, 2);
        assertFalse(SettingManager.getEnableQuickTouch(mApp));
        assertTrue(shadowOf(mService).isStoppedBySelf());
        assertNull(window(ImageView.class));
        assertNull(window(HomeFloatView.class));

        // on again, then off: the service is stopped
        mRow.performClick();
        assertEquals(pkg + ".action.ACTION_FLOAT_SERVICE", shadowOf(mApp).getNextStartedService().getAction());
        mRow.performClick();
        assertFalse(mSwitch.isChecked());
        assertEquals(QuickTouchService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());

        // with a lock set, quick touch stays off
        SettingManager.setPassType(mApp, 2);
        mRow.performClick();
        assertFalse(mSwitch.isChecked() || SettingManager.getEnableQuickTouch(mApp));
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
