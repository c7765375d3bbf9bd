/*
 * Robolectric tests of the calculator cover. A code is set through the settings screen's
 * calculator, then used through the launcher entry that opens the calculator in place of the app,
 * and the cover is then turned off again. Activities are driven by hand: each started intent is
 * taken from its starter's shadow and started, and each finished activity's result reaches its
 * starter only through result().
 */
package com.solroto.applite.duas.contas.ritmos;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.view.SwitchView;
import com.ypy.calculator.CalculatorL;
import com.ypy.calculator.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorCoverTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Depth-first search for the first Button whose label matches exactly; it returns null if none
     * matches, so keys() then fails with a NullPointerException.
     */
    private static View key(View mView, String mLabel) {
        if (mView instanceof Button && ((Button) mView).getText().toString().equals(mLabel)) {
            return mView;
        }
        // The instanceof check in the loop condition keeps plain views from being cast.
        for (int i = 0; mView instanceof ViewGroup && i < ((ViewGroup) mView).getChildCount(); i++) {
            View mKey = key(((ViewGroup) mView).getChildAt(i), mLabel);
            if (mKey != null) {
                return mKey;
            }
        }
        return null;
    }

    /** Taps the keys by their labels (C is CLR); returns the display. */
    private static String keys(Activity mCalc, String mKeys) {
        for (char c : mKeys.toCharArray()) {
            // C stands for the CLR key, whose label is more than one character; every other
            // character is a key label as typed, with x for multiply.
            key(mCalc.getWindow().getDecorView(), c == 'C' ? "CLR" : String.valueOf(c)).performClick();
        }
        return ((TextView) mCalc.findViewById(R.id.display)).getText().toString();
    }

    /** Hands the finished child's result to the activity that started it. */
    private static void result(Activity mChild, Activity mParent) {
        // A child that has not finished has no result to deliver, so the test fails here instead.
        assertTrue(mChild.isFinishing());
        // The child's own intent tells the shadow which startActivityForResult request this result
        // answers.
        shadowOf(mParent).receiveResult(mChild.getIntent(), shadowOf(mChild).getResultCode(), shadowOf(mChild).getResultIntent());
    }

    /**
     * The launcher entry's calculator, where 99= only calculates; then the keys (null: back), and
     * the results handed back to the unlock screen.
     */
    private static UnlockActivity cover(String mKeys) {
        UnlockActivity mUnlock = AppTestSupport.launch();
        StartActivity mStart = AppTestSupport.startNext(mUnlock, StartActivity.class);
        // The launcher path opens mode 3 with the stored code, which the first test sets to 1234
        // before calling cover.
        assertEquals(3, mStart.getIntent().getIntExtra("KEY_MODE", 0));
        assertEquals("1234", mStart.getIntent().getStringExtra("KEY_PASSWORD"));
        CalculatorL mCalc = AppTestSupport.startNext(mStart, CalculatorL.class);
        // 99 is not the stored code, so in mode 3 it is only calculated and the calculator stays
        // open.
        assertEquals("99", keys(mCalc, "99="));
        assertFalse(mCalc.isFinishing());
        if (mKeys == null) {
            // The calculator then finishes with RESULT_CANCELED, and the start screen must finish
            // too, or result() fails.
            mCalc.onBackPressed();
        } else {
            keys(mCalc, mKeys);
        }
        // Results go back in the reverse order of the starts: calculator to start screen, then
        // start screen to unlock screen.
        result(mCalc, mStart);
        result(mStart, mUnlock);
        return mUnlock;
    }

    @Test
    public void coverSetsTheCodeUnlocksWithItAndCalculates() {
        MainActivity mMain = AppTestSupport.start(MainActivity.class, null);
        shadowOf(mMain).clickMenuItem(R.id.action_password);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_calculator).performClick();
        SettingPasswordCalActivity mSetting = AppTestSupport.startNext(mMain, SettingPasswordCalActivity.class);
        mSetting.findViewById(R.id.layout_setting_cover).performClick();
        StartActivity mStart = AppTestSupport.startNext(mSetting, StartActivity.class);
        CalculatorL mCalc = AppTestSupport.startNext(mStart, CalculatorL.class);
        // The product binds tighter than the sum: 12 + (3 x 4) = 24.
        assertEquals("24", keys(mCalc, "12+3x4="));
        assertEquals("Error", keys(mCalc, "7/0="));
        // After +, number() finds no digits before x, and parsing the empty text throws, which
        // shows the error.
        assertEquals("Error", keys(mCalc, "3+x="));
        // C clears the display; 1234= then finishes and returns 1234 as the new code.
        keys(mCalc, "C1234=");
        result(mCalc, mStart);
        result(mStart, mSetting);
        assertEquals(1, SettingManager.getPassType(mSetting));
        assertEquals("1234", SettingManager.getPasswordCal(mSetting));
        // Setting a code switches the pass type to 1, disables the app's own launcher entry and
        // enables the calculator entry, in that list order.
        assertEquals(asList(COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_ENABLED), AppTestSupport.launcherStates());
        assertTrue(((SwitchView) mSetting.findViewById(R.id.switch_cover)).isChecked());

        // the launcher entry opens the calculator in mode 3: back leaves, the code then = unlocks
        UnlockActivity mUnlock = cover(null);
        // Backing out of the calculator closes the unlock screen without opening anything.
        assertTrue(mUnlock.isFinishing());
        assertNull(shadowOf(mUnlock).getNextStartedActivity());
        // The right code lets the unlock screen go on to the splash screen.
        AppTestSupport.startNext(cover("1234="), SplashActivity.class);

        // the switch turns the cover off and gives the app its launcher entry back
        mSetting = AppTestSupport.start(SettingPasswordCalActivity.class, null);
        // A second tap on the same row turns the cover off, resets the pass type to 0 and swaps
        // the launcher entries back.
        mSetting.findViewById(R.id.layout_setting_cover).performClick();
        assertFalse(((SwitchView) mSetting.findViewById(R.id.switch_cover)).isChecked());
        assertEquals(0, SettingManager.getPassType(mSetting));
        assertEquals(asList(COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED), AppTestSupport.launcherStates());
    }
}
