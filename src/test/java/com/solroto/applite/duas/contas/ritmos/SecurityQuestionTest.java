/*
 * Covers the security question: from the pattern settings it opens SettingSecurityActivity,
 * rejects an empty answer, saves a listed question and then a question typed by the user, and
 * finally uses that answer in the unlock screen's forgot-password dialog to reach
 * ChangePatternActivity and set a new pattern. The helpers open, pick, save and forgot each do one
 * UI step and return the screen or text it ends on, so the test chains them. Every open() starts a
 * new settings screen, so each case begins with a fresh question field.
 */
package com.solroto.applite.duas.contas.ritmos;

import static com.solroto.applite.duas.contas.ritmos.AppTestSupport.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solroto.applite.duas.contas.ritmos.setting.ISettingConstants;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

// tall enough for the question field's drop-down to show all its rows
@Config(qualifiers = "h891dp")
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionTest {
    /**
     * Application context used for every preference read and write in the test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** The pattern settings' security row. */
    private static SettingSecurityActivity open() {
        SettingPasswordPatternActivity mSetting = AppTestSupport.start(SettingPasswordPatternActivity.class, null);
        mSetting.findViewById(R.id.layout_security).performClick();
        return AppTestSupport.startNext(mSetting, SettingSecurityActivity.class);
    }

    /** A tap on the question field, then on the drop-down's row at index. */
    private static SettingSecurityActivity pick(SettingSecurityActivity mSecurity, int index) {
        mSecurity.findViewById(R.id.edit_question).performClick();
        // Idling shows the drop-down before its list is read; getChildAt(index) only finds rows
        // that are laid out, which is why the screen height is raised.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().getChildAt(index).performClick();
        return mSecurity;
    }

    private static void save(SettingSecurityActivity mSecurity, String answer) {
        ((EditText) mSecurity.findViewById(R.id.edit_answer)).setText(answer);
        mSecurity.findViewById(R.id.btn_save).performClick();
    }

    /** Forgot password with the answer: returns the question the dialog showed. */
    private static String forgot(UnlockActivity mUnlock, String answer) {
        mUnlock.findViewById(R.id.tv_forgot_pass).performClick();
        MaterialDialog mDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) mDialog.findViewById(R.id.edit_answer)).setText(answer);
        mDialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The question is read from the dialog's view after the positive button, which is the text
        // the user was shown.
        return ((TextView) mDialog.findViewById(R.id.tv_question)).getText().toString();
    }

    @Test
    public void questionIsSavedAndItsAnswerResetsTheForgottenPattern() {
        SettingManager.setPassType(mContext, 2);
        SettingManager.setPasswordPattern(mContext, "0125");
        SettingSecurityActivity mSecurity = open();
        save(mSecurity, "");
        assertEquals("Answer can not be empty", ShadowToast.getTextOfLatestToast());
        // The empty save writes nothing: the preferences still hold only the two keys set at the
        // top of the test.
        assertEquals(new HashSet<>(Arrays.asList("pass_type", "password_pattern")),
                mContext.getSharedPreferences(ISettingConstants.PREF_NAME, 0).getAll().keySet());

        mSecurity = pick(open(), 1);
        assertEquals("In which city were you born?", ((TextView) mSecurity.findViewById(R.id.edit_question)).getText().toString());
        save(mSecurity, "Paris");
        assertEquals("Security question saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SettingManager.getSecurityQuestionIndex(mContext));
        assertEquals("Paris", SettingManager.getAnswerQuestion(mContext));
        // A successful save leads back to the pattern settings screen.
        AppTestSupport.startNext(mSecurity, SettingPasswordPatternActivity.class);

        // the last entry: the user's own question, typed in the field
        mSecurity = pick(open(), 4);
        TextView mField = mSecurity.findViewById(R.id.edit_question);
        // Picking the last entry, index 4, makes the field editable: focusable and with a key
        // listener, so text can be typed into it.
        assertTrue(mField.isFocusable() && mField.getKeyListener() != null);
        mField.setText("My pet?");
        save(mSecurity, "Rex");
        assertEquals(4, SettingManager.getSecurityQuestionIndex(mContext));
        assertEquals("My pet?", SettingManager.getSecurityQuestion(mContext));

        // the unlock screen's forgot password shows the question, never the answer
        UnlockActivity mUnlock = AppTestSupport.launch();
        // A wrong answer shows a toast and leaves the user on the unlock screen.
        assertEquals("My pet?", forgot(mUnlock, "Cat"));
        assertEquals("The answer is wrong", ShadowToast.getTextOfLatestToast());
        // "rex" is accepted although "Rex" was saved, so the check ignores letter case.
        forgot(mUnlock, "rex");
        ChangePatternActivity mChange = AppTestSupport.startNext(mUnlock, ChangePatternActivity.class);
        assertEquals(4, mChange.getIntent().getIntExtra("Types", -1));
        assertEquals("Reset password", mChange.getSupportActionBar().getTitle());
        // The same pattern is drawn twice, the second time confirming it; only after both is it
        // stored and the screen finished.
        draw(mChange, "0367");
        draw(mChange, "0367");
        assertEquals("0367", SettingManager.getPasswordPattern(mContext));
        assertTrue(mChange.isFinishing());
        // back on the unlock screen: the old pattern is refused, the new one unlocks
        assertTrue(draw(mUnlock, "0125").contains("Wrong pattern, try again"));
        draw(mUnlock, "0367");
        // The new pattern unlocks, which leads on to SplashActivity.
        AppTestSupport.startNext(mUnlock, SplashActivity.class);
    }
}
