/*
 * Checks the notification settings screen, reached from home, which lists each clone with an Allow
 * or Block status. Blocking a clone through its row's popup must update that row, the engine's
 * per-package flag in DBNotificationManager and the app_datas.dat file. A freshly read
 * TotalDataManager must then push the stored flag back to the engine. With no clones, the
 * empty-result text shows instead of rows.
 */
package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.dbmulti.app.client.ipc.DBNotificationManager;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.models.noti.AppNotiInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private SettingNotificationActivity openFromHome() {
        MainActivity mMain = AppTestSupport.openHomeFromLauncher();
        mMain.findViewById(R.id.btn_notification).performClick();
        return AppTestSupport.startNext(mMain, SettingNotificationActivity.class);
    }

    /** The status text shown in the row of the named clone. */
    private static String statusOf(ListView mList, String name) {
        List<String> mTexts = AppTestSupport.visibleTexts(mList);
        // Each row contributes its name and then its status to visibleTexts, so the status is the
        // text after the name. An absent name gives an index of -1, which returns the first text.
        return mTexts.get(mTexts.indexOf(name) + 1);
    }

    @Test
    public void blockingACloneIsHandedToTheEngineAndKept() {
        AppTestSupport.cloneDeviceApp("com.example.one", "One");
        AppTestSupport.cloneDeviceApp("com.example.two", "Two");
        ListView mList = openFromHome().findViewById(R.id.list_datas);
        // Two clones give two rows.
        AppTestSupport.waitFor(() -> mList.getChildCount() == 2);
        assertEquals("Allow Allow", statusOf(mList, "One") + " " + statusOf(mList, "Two"));

        // Halving the index of the name gives its row, because each row adds two texts; for [One,
        // Allow, Two, Allow], "Two" sits at index 2, which is row 1.
        mList.getChildAt(AppTestSupport.visibleTexts(mList).indexOf("Two") / 2).findViewById(R.id.layout_status).performClick();
        PopupMenu mPopup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the block item, as tapping that item would.
        shadowOf(mPopup).getOnMenuItemClickListener().onMenuItemClick(mPopup.getMenu().findItem(R.id.action_block));
        File mFile = new File(TotalDataManager.getInstance().getDirectoryCached(), "app_datas.dat");
        // Waits until the stored file holds the blocked flag, since the write finishes later than
        // the tap.
        AppTestSupport.waitFor(() -> AppTestSupport.readText(mFile).contains("false"));
        assertEquals("Allow Block", statusOf(mList, "One") + " " + statusOf(mList, "Two"));
        assertFalse(DBNotificationManager.getInstance().areNotificationsEnabledForPackage("com.example.two", 0));
        assertTrue(DBNotificationManager.getInstance().areNotificationsEnabledForPackage("com.example.one", 0));

        // read again from app_datas.dat by a fresh manager: it hands the stored flag to the engine
        TotalDataManager.getInstance().onDestroy();
        // Turning the engine flag back on means the final assertion passes only if reading the
        // file sets it off again.
        DBNotificationManager.getInstance().setNotificationsEnabledForPackage("com.example.two", true, 0);
        TotalDataManager.getInstance().readAppNotiInfo(RuntimeEnvironment.getApplication());
        // After the re-read, "com.example.two" must be the only entry with notifications disabled.
        assertEquals(Collections.singletonList("com.example.two"), TotalDataManager.getInstance().getListAppNotiInfos()
                .stream().filter(i -> !i.isEnableNotification()).map(AppNotiInfo::getPackageName).collect(Collectors.toList()));
        assertFalse(DBNotificationManager.getInstance().areNotificationsEnabledForPackage("com.example.two", 0));
    }

    @Test
    public void withNoCloneTheNoResultTextShows() {
        SettingNotificationActivity mScreen = openFromHome();
        View mNoResult = mScreen.findViewById(R.id.tv_no_result);
        AppTestSupport.waitFor(() -> mNoResult.getVisibility() == View.VISIBLE);
        // An empty result also means the list has no rows.
        assertEquals(0, ((ListView) mScreen.findViewById(R.id.list_datas)).getChildCount());
    }
}
