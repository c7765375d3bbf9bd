/*
 * Drives MainActivity as a launcher opens it and checks where each control leads: the feature
 * buttons, the six drawer rows, the password menu dialog, the back key, the rate prompt and a
 * clone's grid cell. setUp resets shared test state and opens home once, so every test begins
 * after a first open; the rate prompt test depends on that count. Started intents are popped from
 * Robolectric's shadow queue one at a time, so each click is followed by reading its intent before
 * the next click.
 */
package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dbmulti.app.client.core.DBMultiAppCore;
import com.solroto.applite.duas.contas.ritmos.models.AppData;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        mMain = AppTestSupport.openHomeFromLauncher();
    }

    /**
     * Clicks the view and pops the intent it started; if nothing started the result is null, and
     * callers reading its component would throw.
     */
    private Intent clickAndNext(int id) {
        mMain.findViewById(id).performClick();
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void featureButtonsOpenTheirScreens() {
        assertEquals(GridAppActivity.class.getName(), clickAndNext(R.id.btn_add_app).getComponent().getClassName());
        assertEquals(PrivateAlbumActivity.class.getName(), clickAndNext(R.id.btn_private_photo).getComponent().getClassName());
        assertEquals(SettingNotificationActivity.class.getName(), clickAndNext(R.id.btn_notification).getComponent().getClassName());
        assertEquals(QuickTouchActivity.class.getName(), clickAndNext(R.id.btn_quick_touch).getComponent().getClassName());
    }

    @Test
    public void drawerRowsDoTheirCasesAndAboutUsGoesBackToTheGrid() {
        LinearLayout mRows = mMain.findViewById(R.id.layout_menu_left);
        // Row 0 is never clicked; rows 1 to 4 each start an activity, and row 5 switches the
        // screen inside the same activity.
        assertEquals(6, mRows.getChildCount());
        mRows.getChildAt(1).performClick();
        // Row 1 opens a URI with the "fb" scheme.
        assertEquals("fb", shadowOf(mMain).getNextStartedActivity().getData().getScheme());
        mRows.getChildAt(2).performClick();
        // Row 2 wraps a share intent in a chooser, so the text is read from the inner intent held
        // in EXTRA_INTENT.
        Intent mShare = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mShare.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + mMain.getPackageName()));
        mRows.getChildAt(3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + mMain.getPackageName(),
                shadowOf(mMain).getNextStartedActivity().getDataString());
        mRows.getChildAt(4).performClick();
        // Row 4 opens a developer page, matched by its path fragment only.
        assertTrue(shadowOf(mMain).getNextStartedActivity().getDataString().contains("/developer?id="));

        mRows.getChildAt(5).performClick();
        // About us replaces the grid inside MainActivity, so the test waits until its version view
        // exists.
        AppTestSupport.waitFor(() -> mMain.findViewById(R.id.tv_version) != null);
        assertEquals("Clonar App version 1.0", ((TextView) mMain.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("About us", mMain.getSupportActionBar().getTitle());
        assertFalse(mMain.findViewById(R.id.grid_datas).isShown());

        // Back while About us is shown is handled (returns true) by going back to the grid, not by
        // the leave warning or by finishing.
        assertTrue(mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppTestSupport.waitFor(() -> mMain.findViewById(R.id.tv_version) == null);
        assertTrue(mMain.findViewById(R.id.grid_datas).isShown());
        assertEquals("Clonar App", mMain.getSupportActionBar().getTitle());
        assertFalse(mMain.isFinishing());
    }

    @Test
    public void passwordItemShowsTheStoredTypeAndOpensItsSettings() {
        // Pass type 2 must show the second check icon and hide the first.
        SettingManager.setPassType(mMain, 2);
        mMain.onOptionsItemSelected(new RoboMenuItem(R.id.action_password));
        MaterialDialog mDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, mDialog.findViewById(R.id.icon_check1).getVisibility());
        assertEquals(View.VISIBLE, mDialog.findViewById(R.id.icon_check2).getVisibility());
        // The calculator button both dismisses the dialog and opens the calculator password
        // settings.
        mDialog.findViewById(R.id.btn_calculator).performClick();
        assertFalse(mDialog.isShowing());
        assertEquals(SettingPasswordCalActivity.class.getName(),
                shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() {
        KeyEvent mBack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Nothing advances time between the two presses, so the second press falls inside the
        // warning window and finishes the activity.
        mMain.onKeyDown(KeyEvent.KEYCODE_BACK, mBack);
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(mMain.isFinishing());
        mMain.onKeyDown(KeyEvent.KEYCODE_BACK, mBack);
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void ratePromptShowsFromTheSecondOpen() {
        // After the single open in setUp no dialog has been shown; the prompt appears only on the
        // second open.
        assertNull(ShadowDialog.getLatestDialog());
        mMain = AppTestSupport.openHomeFromLauncher();
        MaterialDialog mDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate us", mDialog.getTitleView().getText().toString());
        // The positive action leads to this package's store page.
        mDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + mMain.getPackageName(),
                shadowOf(mMain).getNextStartedActivity().getDataString());
    }

    @Test
    public void cloneCellRaisesItsBadgeAndALongPressRemovesTheClone() {
        AppTestSupport.installDeviceApp("com.example.mail", "Mail", 1);
        DBMultiAppCore.getInstance().installPackage("/data/app/com.example.mail/base.apk", 0);
        // The data manager is destroyed before home opens again, so the new screen loads a list
        // that includes the new clone.
        mMain.mTotalMng.onDestroy();
        mMain = AppTestSupport.openHomeFromLauncher();
        RecyclerView mGrid = mMain.findViewById(R.id.grid_datas);
        // Child 1 is the first cell after the header, here the clone.
        assertEquals("Mail", ((TextView) mGrid.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());

        Intent mNotification = new Intent(mMain.getPackageName() + ".action.ACTION_BROADCAST_APPLICATION");
        // A broadcast carrying the clone's package name under KEY_PACKAGE_NAME raises that cell's
        // badge to "1".
        mMain.sendBroadcast(mNotification.putExtra("KEY_PACKAGE_NAME", "com.example.mail"));
        AppTestSupport.waitFor(() -> mGrid.getChildAt(1).findViewById(R.id.tv_number_notification).isShown());
        assertEquals("1", ((TextView) mGrid.getChildAt(1).findViewById(R.id.tv_number_notification)).getText().toString());

        assertEquals(8, mGrid.getAdapter().getItemCount());
        // A long press is handled (returns true) and opens a confirmation dialog whose positive
        // action removes the clone.
        assertTrue(mGrid.getChildAt(1).performLongClick());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // the header, the clone and the six suggested apps, then without the clone
        assertEquals(7, mGrid.getAdapter().getItemCount());
        // The clone must be gone from the engine and also from the manager's installed list.
        assertFalse(DBMultiAppCore.getInstance().isAppInstalled("com.example.mail"));
        for (AppData mData : mMain.mTotalMng.getListInstalledApp()) {
            assertFalse(mData.getPackageName().equals("com.example.mail"));
        }
    }
}
