/*
 * Robolectric tests of cloning device apps: picking an app from the add-app grid, the cloning
 * screen's progress and error paths, apps that need a confirm dialog before cloning, and clones
 * that outlive a restart. Each test starts from reset singletons with two launchable device apps
 * installed. Screens are started from the intent their starter recorded, and background work is
 * awaited by running the main looper until a condition holds.
 */
package com.solroto.applite.duas.contas.ritmos;

import static com.solroto.applite.duas.contas.ritmos.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dbmulti.app.client.core.DBMultiAppCore;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloneAppTest {
    private static final String ALPHA = "com.example.alpha";

    @Before
    public void setUp() throws Exception {
        reset();
        // The add-app grid is expected to list exactly these two apps.
        installDeviceApp(ALPHA, "Alpha", 1);
        installDeviceApp("com.example.beta", "Beta", 1);
    }

    private static RecyclerView listedApps(GridAppActivity mScreen) {
        RecyclerView mList = mScreen.findViewById(R.id.grid_datas);
        // The list fills from a background load, so the test waits until its first row is laid
        // out.
        waitFor(() -> mList.getChildCount() > 0);
        return mList;
    }

    /** Runs the cloning screen's 100 ms progress ticks until the condition holds. */
    private static void tickUntil(java.util.function.BooleanSupplier mCondition) {
        waitFor(() -> {
            // idleFor moves the looper clock on by 100 ms each round, which runs the screen's
            // delayed ticks; a plain idle would only run work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return mCondition.getAsBoolean();
        });
    }

    private static Intent cloning(String pkg) {
        // The cloning screen reads the package to clone from KEY_PACKAGE_NAME.
        return new Intent(RuntimeEnvironment.getApplication(), CloningActivity.class).putExtra("KEY_PACKAGE_NAME", pkg);
    }

    @Test
    public void addAppClonesTheTappedAppIntoTheHomeGrid() throws Exception {
        MainActivity mMain = openHomeFromLauncher();
        mMain.findViewById(R.id.btn_add_app).performClick();
        GridAppActivity mGrid = startNext(mMain, GridAppActivity.class);
        RecyclerView mList = listedApps(mGrid);
        assertEquals(Arrays.asList("Alpha", "Beta"), visibleTexts(mList));

        tapCell(mList, "Alpha");
        CloningActivity mCloning = startNext(mGrid, CloningActivity.class);
        // Cloning is over once the done icon is visible.
        tickUntil(() -> mCloning.findViewById(R.id.icon_done).getVisibility() == View.VISIBLE);
        // after the check icon's glyph: the name, the status and the two buttons
        assertEquals(Arrays.asList("Alpha", "Done", "Open", "Done"), visibleTexts(mCloning.findViewById(android.R.id.content)).subList(1, 5));
        mCloning.findViewById(R.id.btn_done).performClick();
        assertTrue(mCloning.isFinishing());

        // Lets the home screen handle the clone's return before its grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(mMain.findViewById(R.id.grid_datas)).contains("Alpha"));
        File mData = new File(Environment.getExternalStorageDirectory(), "clonarapp_lite/app_datas.dat");
        // The saved list is written off the main thread, so the test waits for the file; a new
        // clone is stored with notifications on.
        waitFor(() -> mData.exists());
        String mJson = new String(Files.readAllBytes(mData.toPath()), "UTF-8");
        assertTrue(mJson, mJson.contains("\"packageName\":\"" + ALPHA + "\"") && mJson.contains("\"isEnableNotification\":true"));
    }

    /** The engine's clones outlive a restart of the app. */
    @Test
    public void clonesOutliveARestartOfTheApp() throws Exception {
        // Clones directly into the engine, without the cloning screen.
        DBMultiAppCore.getInstance().installPackage("/data/app/com.example.beta/base.apk", 0);
        assertTrue(visibleTexts(openHomeFromLauncher().findViewById(R.id.grid_datas)).contains("Beta"));
        // reset drops the app's singletons but not the engine's installs, so the second home grid
        // must rebuild Beta from the engine.
        reset();
        assertTrue(visibleTexts(openHomeFromLauncher().findViewById(R.id.grid_datas)).contains("Beta"));
    }

    @Test
    public void askFirstAppsCloneOnlyAfterConfirmWhichIsRecorded() {
        // A package the app asks about before cloning.
        installDeviceApp("com.google.android.gm", "Gmail", 1);
        GridAppActivity mGrid = start(GridAppActivity.class, null);
        tapCell(listedApps(mGrid), "Gmail");
        // Tapping it opens a dialog, not the cloning screen.
        assertNull(shadowOf(mGrid).getNextStartedActivity());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("com.google.android.gm", startNext(mGrid, CloningActivity.class).getIntent().getStringExtra("KEY_PACKAGE_NAME"));
        // Confirming is recorded, so the app no longer asks before cloning this package.
        assertFalse(TotalDataManager.getInstance().isNeedAskBeforeClone("com.google.android.gm"));
    }

    @Test
    public void cloningWithoutAnAppOnTheDeviceClosesAtOnce() {
        // A missing extra and an unknown package both finish the screen during setup.
        assertTrue(start(CloningActivity.class, new Intent()).isFinishing());
        assertTrue(start(CloningActivity.class, cloning("com.example.none")).isFinishing());
    }

    @Test
    public void anAppTheEngineCannotInstallShowsTheErrorDialog() {
        // the app's APK can't be read: the engine finds no package behind its path
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(ALPHA).applicationInfo.sourceDir = null;
        CloningActivity mCloning = start(CloningActivity.class, cloning(ALPHA));
        // The error dialog comes after the progress ticks, not when the screen starts.
        tickUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(mCloning.getString(R.string.info_clone_app_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // A failed install leaves no clone in the engine.
        assertFalse(DBMultiAppCore.getInstance().isAppInstalled(ALPHA));
    }
}
