/*
 * Checks that the launcher intent points at the LauncherApp entry and that opening the home screen
 * shows the "Clonar App" title, a grid of seven items and the texts of its features and suggested
 * apps.
 */
package com.solroto.applite.duas.contas.ritmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void launcherEntryOpensHomeWithFeaturesAndSuggestedApps() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent mLaunch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The launcher entry is a class name under the app's package, separate from MainActivity.
        assertEquals(pkg + ".LauncherApp", mLaunch.getComponent().getClassName());
        MainActivity mMain = AppTestSupport.openHomeFromLauncher();

        assertEquals("Clonar App", mMain.getSupportActionBar().getTitle());
        RecyclerView mGrid = mMain.findViewById(R.id.grid_datas);
        // the header with the four features, then the six suggested apps (no clone yet)
        assertEquals(7, mGrid.getAdapter().getItemCount());
        List<String> mTexts = AppTestSupport.visibleTexts(mGrid);
        assertTrue(mTexts.toString(), mTexts.containsAll(java.util.Arrays.asList(
                "Add app", "Private photo", "Notification", "Quick touch", "Facebook", "WhatsApp")));
    }
}
