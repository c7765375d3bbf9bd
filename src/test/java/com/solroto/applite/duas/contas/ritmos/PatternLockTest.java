/*
 * Walks the pattern lock through its whole life in one test: setting it from the home menu,
 * confirming it, unlocking at launch, changing it and turning it off. draw returns the prompt
 * texts the screen shows for each drawing, so each step is checked by the messages it produces.
 * The pattern is stored only after a matching confirmation, and launcherStates shows the two
 * launcher entries switching once the lock is on.
 */
package com.solroto.applite.duas.contas.ritmos;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static com.solroto.applite.duas.contas.ritmos.AppTestSupport.draw;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    private static final String WRONG = "Wrong pattern, try again", CONFIRM = "Confirm your pattern";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void patternIsSetConfirmedUnlocksChangedAndTurnedOff() {
        MainActivity mMain = AppTestSupport.start(MainActivity.class, null);
        shadowOf(mMain).clickMenuItem(R.id.action_password);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pattern).performClick();
        SettingPasswordPatternActivity mSetting = AppTestSupport.startNext(mMain, SettingPasswordPatternActivity.class);
        // no pattern yet: the switch row opens the drawing
        mSetting.findViewById(R.id.layout_setting_pass).performClick();
        ChangePatternActivity mChange = AppTestSupport.startNext(mSetting, ChangePatternActivity.class);
        // A three-dot drawing is rejected.
        assertEquals(asList("Draw your pattern", WRONG), draw(mChange, "012"));
        // A four-dot drawing moves on to confirmation.
        assertEquals(asList(CONFIRM), draw(mChange, "0125"));
        assertEquals(asList(CONFIRM, WRONG), draw(mChange, "0367"));
        // After a mismatched confirmation nothing has been stored yet.
        assertEquals("", SettingManager.getPasswordPattern(mChange));
        draw(mChange, "0125");
        // The matching confirmation stores the pattern and sets pass type 2.
        assertEquals("0125", SettingManager.getPasswordPattern(mChange));
        assertEquals(2, SettingManager.getPassType(mChange));
        // Once the lock is set, the two launcher entries read as enabled and disabled in that
        // order.
        assertEquals(asList(COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED), AppTestSupport.launcherStates());
        // no security question yet: its screen comes next
        AppTestSupport.startNext(mChange, SettingSecurityActivity.class);

        // With the lock on, the launcher opens UnlockActivity; a wrong drawing shows the app title
        // and the error and starts nothing.
        UnlockActivity mUnlock = AppTestSupport.launch();
        assertEquals(asList("Clonar App", WRONG), draw(mUnlock, "0367"));
        assertNull(shadowOf(mUnlock).getNextStartedActivity());
        draw(mUnlock, "0125");
        // The right pattern continues to the splash screen.
        AppTestSupport.startNext(mUnlock, SplashActivity.class);

        // changing asks for the old pattern first
        mSetting = AppTestSupport.start(SettingPasswordPatternActivity.class, null);
        assertTrue(((SwitchView) mSetting.findViewById(R.id.switch_pattern)).isChecked());
        mSetting.findViewById(R.id.layout_change_pattern).performClick();
        mChange = AppTestSupport.startNext(mSetting, ChangePatternActivity.class);
        // Changing first asks to confirm the old pattern, so a different one is rejected.
        assertEquals(asList(CONFIRM, WRONG), draw(mChange, "0367"));
        // After the old pattern matches, the screen asks for the new pattern with the
        // minimum-length hint.
        assertEquals(asList("Draw your pattern", "Connect at least 4 dots"), draw(mChange, "0125"));
        draw(mChange, "0367");
        // The new pattern is drawn twice, once and then as its confirmation, before it replaces
        // the old one.
        draw(mChange, "0367");
        assertEquals("0367", SettingManager.getPasswordPattern(mChange));

        // the switch turns the lock off: the launcher entry goes straight on
        mSetting = AppTestSupport.start(SettingPasswordPatternActivity.class, null);
        // With the lock on, tapping the switch row turns it off instead of opening the drawing.
        mSetting.findViewById(R.id.layout_setting_pass).performClick();
        assertFalse(((SwitchView) mSetting.findViewById(R.id.switch_pattern)).isChecked());
        assertEquals(0, SettingManager.getPassType(mSetting));
        // With pass type 0, the launcher goes straight to the splash screen.
        AppTestSupport.startNext(AppTestSupport.launch(), SplashActivity.class);
    }
}
