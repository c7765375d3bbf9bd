/*
 * Checks how the app reacts to events from the clone engine and from the system. Install requests
 * sent to DBMultiAppCore are reported as toasts, a device app's removal broadcast reaches
 * AppInstalledReceiver, and an open home grid reloads when its clone goes. Each test starts from
 * AppTestSupport.reset() and a device app "Mail" at version code 1. Removals go through
 * removePackage, which calls the receiver directly and then waits on the DBListExcuteAction queue
 * before any assertion runs.
 */
package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dbmulti.app.client.core.DBMultiAppCore;
import com.dbmulti.app.client.ipc.DBPackageManager;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.DBListExcuteAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {
    private static final String PKG = "com.example.mail";
    /**
     * Resolves to "/data/app/com.example.mail/base.apk", the path that both requestInstall and
     * installPackage receive.
     */
    private static final String APK = "/data/app/" + PKG + "/base.apk";
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        mApp = RuntimeEnvironment.getApplication();
        // The device copy starts at version code 1, so the second test can raise it to 5 and
        // observe the clone catch up.
        AppTestSupport.installDeviceApp(PKG, "Mail", 1);
    }

    /** Sends the system's package-removed broadcast to the receiver and waits for its queued work. */
    private void removePackage(String pkg) {
        new AppInstalledReceiver().onReceive(mApp, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        // A marker action is queued after the broadcast; once it has run, the test treats the
        // receiver's earlier queued work as done.
        AtomicBoolean mDone = new AtomicBoolean();
        DBListExcuteAction.getInstance().queueAction(() -> mDone.set(true));
        AppTestSupport.waitFor(mDone::get);
    }

    @Test
    public void cloneRequestAndRemovalOfItsOriginal() {
        DBMultiAppCore.getInstance().requestInstall(APK);
        // One request produces two toasts: the "Installing" text is looked up among all toasts
        // shown, and the result text must be the latest.
        assertTrue(ShadowToast.showedToast("Installing " + APK));
        assertEquals(PKG + " installed", ShadowToast.getTextOfLatestToast());
        assertTrue(DBMultiAppCore.getInstance().isAppInstalled(PKG));

        MainActivity mMain = AppTestSupport.openHomeFromLauncher();
        RecyclerView mGrid = mMain.findViewById(R.id.grid_datas);
        // The grid's first child is its header, so a second child means the app cells have been
        // bound.
        AppTestSupport.waitFor(() -> mGrid.getChildCount() > 1);
        assertTrue(AppTestSupport.visibleTexts(mGrid).contains("Mail"));

        // the original app is removed from the device: the clone goes, and the open home reloads
        File mData = new File(TotalDataManager.getInstance().getDirectoryCached(), "app_datas.dat");
        // The clone must be persisted in app_datas.dat before the removal, so the later check
        // shows the removal erased it.
        assertTrue(AppTestSupport.readText(mData).contains(PKG));
        // The old adapter is kept to prove that the reload replaces the adapter rather than
        // updating it in place.
        RecyclerView.Adapter mOldAdapter = mGrid.getAdapter();
        // The package is dropped from Robolectric's package manager first, so the device no longer
        // holds it when the broadcast is handled.
        shadowOf(mApp.getPackageManager()).deletePackage(PKG);
        removePackage(PKG);
        assertFalse(DBMultiAppCore.getInstance().isAppInstalled(PKG));
        assertFalse(AppTestSupport.readText(mData).contains(PKG));
        assertNotSame(mOldAdapter, mGrid.getAdapter());
        // Lets the main looper lay out the new adapter's rows before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> mTexts = AppTestSupport.visibleTexts(mGrid);
        // The text list is the failure message; the suggested "Facebook" cell must stay while the
        // "Mail" cell goes.
        assertTrue(mTexts.toString(), mTexts.contains("Facebook") && !mTexts.contains("Mail"));
    }

    @Test
    public void aCloneOlderThanItsUpdatedOriginalIsInstalledAgainWhenHomeLoads() {
        // The clone is installed while the device copy is still at version code 1.
        DBMultiAppCore.getInstance().installPackage(APK, 0);
        AppTestSupport.installDeviceApp(PKG, "Mail", 5);
        // Raising the device copy to version 5 leaves the engine's clone at 1 until home opens.
        assertEquals(1, DBPackageManager.get().getPackageInfo(PKG, 0, 0).versionCode);
        MainActivity mMain = AppTestSupport.openHomeFromLauncher();
        // Opening home reinstalls the clone from the newer device copy.
        assertEquals(5, DBPackageManager.get().getPackageInfo(PKG, 0, 0).versionCode);
        RecyclerView mGrid = mMain.findViewById(R.id.grid_datas);
        AppTestSupport.waitFor(() -> mGrid.getChildCount() > 1);
        assertTrue(AppTestSupport.visibleTexts(mGrid).contains("Mail"));
    }

    @Test
    public void repeatedRequestUpdatesBadPathFailsOwnRemovalIgnored() {
        DBMultiAppCore.getInstance().requestInstall(APK);
        // A second request for the same path reports an update rather than a new install.
        DBMultiAppCore.getInstance().requestInstall(APK);
        assertEquals(PKG + " updated", ShadowToast.getTextOfLatestToast());
        DBMultiAppCore.getInstance().requestInstall("/data/app/none/base.apk");
        // A path with no package fails; the full toast text is the assertion message, so a failure
        // shows what was reported instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Install failed: "));

        // with quick touch on, a removal of another app asks the service to update its icons;
        // a removal of this app's own package does nothing
        SettingManager.setEnableQuickTouch(mApp, true);
        // Removing this app's own package must start no service, even with quick touch on.
        removePackage(mApp.getPackageName());
        assertNull(shadowOf(mApp).getNextStartedService());
        removePackage("com.example.other");
        // The service action is built from the app's own package name.
        assertEquals(mApp.getPackageName() + ".action.ACTION_UPDATE_LIST_ICON", shadowOf(mApp).getNextStartedService().getAction());
    }
}
