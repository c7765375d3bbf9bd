package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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
        assertEquals(6, mRows.getChildCount());
        mRows.getChildAt(1).performClick();
        assertEquals("fb", shadowOf(mMain).getNextStartedActivity().getData().getScheme());
        mRows.getChildAt(2).performClick();
        Intent mShare = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mShare.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + mMain.getPackageName()));
        mRows.getChildAt(3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + mMain.getPackageName(),
                shadowOf(mMain).getNextStartedActivity().getDataString());
        mRows.getChildAt(4).performClick();
        assertTrue(shadowOf(mMain).getNextStartedActivity().getDataString().contains("/developer?id="));

        mRows.getChildAt(5).performClick();
        AppTestSupport.waitFor(() -> mMain.findViewById(R.id.tv_version) != null);
        assertEquals("Clonar App version 1.0", ((TextView) mMain.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("About us", mMain.getSupportActionBar().getTitle());
        assertFalse(mMain.findViewById(R.id.grid_datas).isShown());

        assertTrue(mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppTestSupport.waitFor(() -> mMain.findViewById(R.id.tv_version) == null);
        assertTrue(mMain.findViewById(R.id.grid_datas).isShown());
        assertEquals("Clonar App", mMain.getSupportActionBar().getTitle());
        assertFalse(mMain.isFinishing());
    }

    @Test
    public void passwordItemShowsTheStoredTypeAndOpensItsSettings() {
        SettingManager.setPassType(mMain, 2);
        mMain.onOptionsItemSelected(new RoboMenuItem(R.id.action_password));
        MaterialDialog mDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, mDialog.findViewById(R.id.icon_check1).getVisibility());
        assertEquals(View.VISIBLE, mDialog.findViewById(R.id.icon_check2).getVisibility());
        mDialog.findViewById(R.id.btn_calculator).performClick();
        assertFalse(mDialog.isShowing());
        assertEquals(SettingPasswordCalActivity.class.getName(),
                shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() {
        KeyEvent mBack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mMain.onKeyDown(KeyEvent.KEYCODE_BACK, mBack);
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(mMain.isFinishing());
        mMain.onKeyDown(KeyEvent.KEYCODE_BACK, mBack);
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void ratePromptShowsFromTheSecondOpen() {
        assertNull(ShadowDialog.getLatestDialog());
        mMain = AppTestSupport.openHomeFromLauncher();
        MaterialDialog mDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate us", mDialog.getTitleView().getText().toString());
        mDialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + mMain.getPackageName(),
                shadowOf(mMain).getNextStartedActivity().getDataString());
    }
}
