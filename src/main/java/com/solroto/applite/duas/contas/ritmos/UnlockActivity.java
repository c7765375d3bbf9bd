/*
 * Gates entry behind the stored lock type. Type 2 shows a pattern grid on this screen, type 1
 * hands off to StartActivity and waits for request code 100, and any other type proceeds at once.
 * Every successful path ends in goToHome, which picks the next screen from the "Types" extra read
 * in onCreate: 1 opens MainActivity, 2 opens the package given in KEY_PACKAGE_NAME, and anything
 * else opens SplashActivity. One Handler holds the delayed pattern reset. When a security answer
 * is stored, a forgot-password dialog leads to ChangePatternActivity.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.balysv.materialripple.MaterialRippleLayout;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.ypy.calculator.StartActivity;

import java.util.List;

public class UnlockActivity extends DBFragmentActivity {
    public static final String TAG = UnlockActivity.class.getSimpleName();
    private PatternLockView mPatternView;
    private TextView mTvStatus, mTvForgetPass;
    private MaterialRippleLayout mLayoutForgetPass;
    /**
     * Only the delayed reset is posted here, and every path clears the queue before posting, so at
     * most one reset is pending at a time.
     */
    private Handler mHandler = new Handler();
    /**
     * mType comes from the "Types" extra and is -1 when the extra is absent; mUserId is read only
     * when mType is 2.
     */
    private int mType, mUserId;
    private String mPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTotalMng.setInHomeTab(false);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // With the default of -1, goToHome falls through to its SplashActivity branch.
            mType = mIntent.getIntExtra("Types", -1);
            if (mType == 2) {
                mPackageName = mIntent.getStringExtra("KEY_PACKAGE_NAME");
                mUserId = mIntent.getIntExtra("KEY_USER", 0);
            }
        }
        // The pass type is read again in the else-if, so types other than 1 and 2 skip the lock
        // entirely.
        if (SettingManager.getPassType(this) == 2) {
            setContentView(R.layout.activity_unlock_screen);
            TextView mTvTitle = findViewById(R.id.tv_app_name);
            mTvTitle.setTypeface(mTypefaceNormal);
            mTvStatus = findViewById(R.id.tv_title_pattern);
            mTvStatus.setTypeface(mTypefaceNormal);
            mLayoutForgetPass = findViewById(R.id.layout_forget_pass);
            // The forgot link is hidden when no security answer is saved, because the dialog would
            // have nothing to check against.
            mLayoutForgetPass.setVisibility(TextUtils.isEmpty(SettingManager.getAnswerQuestion(this)) ? View.GONE : View.VISIBLE);
            mTvForgetPass = findViewById(R.id.tv_forgot_pass);
            mTvForgetPass.setTypeface(mTypefaceNormal);
            mTvForgetPass.setOnClickListener(v -> showDialogForgetPass());
            mPatternView = findViewById(R.id.pattern_lock_view);
            mPatternView.addPatternLockListener(new PatternLockViewListener() {
                @Override
                public void onStarted() {
                    // Cancels any pending delayed clear and restores the prompt, so a reset left
                    // from a wrong attempt cannot wipe a new pattern while it is being drawn.
                    autoReset(false);
                }

                @Override
                public void onProgress(List<PatternLockView.Dot> progressPattern) {
                }

                @Override
                public void onComplete(List<PatternLockView.Dot> pattern) {
                    // The drawn dots are encoded into a string in the same form as the stored
                    // pattern password, so a plain string comparison decides the match.
                    String password = PatternLockUtils.patternToString(mPatternView, pattern);
                    checkPassword(password);
                }

                @Override
                public void onCleared() {
                }
            });
            // Hides the floating icon while the lock is shown; goToHome posts the matching show
            // action.
            checkStartQuickTouch(".action.ACTION_HIDE_FLOAT_ICON");
        } else if (SettingManager.getPassType(this) == 1) {
            mIntent = new Intent(this, StartActivity.class);
            mIntent.putExtra("KEY_MODE", 3);
            mIntent.putExtra("KEY_PASSWORD", SettingManager.getPasswordCal(this));
            // Request code 100 is matched in onActivityResult. KEY_MODE 3 and the stored
            // calculator password are handed to StartActivity, which reports the outcome through
            // its result code.
            startActivityForResult(mIntent, 100);
        } else {
            goToHome();
        }
    }

    private void checkPassword(String newPassword) {
        // A pattern string shorter than four characters is rejected without comparing. Its failure
        // branch does exactly what a mismatch does.
        if (!StringUtils.isEmptyString(newPassword) && newPassword.length() >= 4) {
            // The match ignores case, and the stored pattern must not be null for this call.
            if (SettingManager.getPasswordPattern(this).equalsIgnoreCase(newPassword)) {
                mPatternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                goToHome();
            } else {
                mTvStatus.setText(R.string.info_wrong_pattern);
                mTvStatus.setTextColor(getResources().getColor(R.color.pink));
                mPatternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                // The red message and the wrong-state grid stay up for 2000 ms, and then the
                // posted reset clears them.
                autoReset(true);
            }
        } else {
            mTvStatus.setText(R.string.info_wrong_pattern);
            mTvStatus.setTextColor(getResources().getColor(R.color.pink));
            mPatternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            autoReset(true);
        }
    }

    /**
     * With true, the prompt reset and pattern clear are scheduled for 2 s later. With false, the
     * prompt is restored at once and the grid is left alone, as needed when drawing starts. Both
     * branches first drop any pending reset.
     */
    private void autoReset(boolean isNeedHander) {
        if (isNeedHander) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(() -> {
                mTvStatus.setText(R.string.info_draw_pattern);
                mTvStatus.setTextColor(getResources().getColor(R.color.white));
                mPatternView.clearPattern();
            }, 2000);
        } else {
            mHandler.removeCallbacksAndMessages(null);
            mTvStatus.setText(R.string.info_draw_pattern);
            mTvStatus.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Each branch calls finish(), so the lock screen does not stay in the back stack beneath the
     * screen it opens.
     */
    private void goToHome() {
        if (mType == 1) {
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
            finish();
        } else if (mType == 2) {
            openApp(mPackageName);
            finish();
        } else {
            Intent mIntent = new Intent(this, SplashActivity.class);
            startActivity(mIntent);
            finish();
        }
        // Shows the floating icon again after unlocking, undoing the hide action sent in onCreate.
        checkStartQuickTouch(".action.ACTION_SHOW_FLOAT_ICON");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tears down the shared managers and closes the screen instead of using default back
        // handling. Leaving this way never reaches goToHome.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onDestroyData();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyData() {
        super.onDestroyData();
        // Shuts down mTotalMng and the DB executor singleton, since this exit does not continue
        // into the app.
        mTotalMng.onDestroy();
        DBExecutorSupplier.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Only RESULT_OK counts as a correct calculator code. Any other result, including
            // backing out of StartActivity, tears down and closes the screen.
            if (resultCode == RESULT_OK) {
                goToHome();
            } else {
                onDestroyData();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending reset so it cannot touch the views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showDialogForgetPass() {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_forget_pass, null);
        TextView mTvTitleQuestion = mView.findViewById(R.id.tv_title_question);
        mTvTitleQuestion.setTypeface(mTypefaceNormal);
        TextView mTvQuestion = mView.findViewById(R.id.tv_question);
        mTvQuestion.setTypeface(mTypefaceNormal);
        // The saved index selects an entry from list_security_question.
        int index = SettingManager.getSecurityQuestionIndex(this);
        String[] mListQuestion = getResources().getStringArray(R.array.list_security_question);
        // The last entry is the user's own question, stored with the security question setting
        if (index == (mListQuestion.length - 1)) {
            mTvQuestion.setText(SettingManager.getSecurityQuestion(this));
        } else {
            mTvQuestion.setText(mListQuestion[index]);
        }

        TextView mTvTitleAnswer = mView.findViewById(R.id.tv_answer);
        mTvTitleAnswer.setTypeface(mTypefaceNormal);
        EditText mEditAnswer = mView.findViewById(R.id.edit_answer);
        mEditAnswer.setTypeface(mTypefaceNormal);
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
        mBuilder.title(R.string.title_forgot_pass);
        mBuilder.backgroundColor(getResources().getColor(R.color.colorBackground));
        mBuilder.titleColor(getResources().getColor(R.color.black));
        mBuilder.contentColor(getResources().getColor(R.color.black_text));
        mBuilder.customView(mView, false);
        mBuilder.autoDismiss(true);
        mBuilder.typeface(mTypefaceBold, mTypefaceLight);
        mBuilder.positiveText(R.string.title_confirm);
        mBuilder.negativeText(R.string.title_cancel);
        mBuilder.negativeColor(getResources().getColor(R.color.black_secondary_text));
        mBuilder.positiveColor(getResources().getColor(R.color.colorAccent));
        // Both buttons hide the keyboard, and autoDismiss closes the dialog after either one.
        mBuilder.onNegative((dialog, which) -> ApplicationUtils.hiddenVirtualKeyboard(UnlockActivity.this, mEditAnswer));
        mBuilder.onPositive((dialog, which) -> {
            ApplicationUtils.hiddenVirtualKeyboard(UnlockActivity.this, mEditAnswer);
            String answer = mEditAnswer.getText().toString();
            // An empty answer only shows a toast; it is never compared with the stored answer.
            if (TextUtils.isEmpty(answer)) {
                showToast(String.format(getString(R.string.format_empty), getString(R.string.title_answer)));
            } else {
                // The answer match ignores case. On success ChangePatternActivity opens without
                // finishing this screen, so the lock remains beneath it.
                if (SettingManager.getAnswerQuestion(UnlockActivity.this).equalsIgnoreCase(answer)) {
                    goToResetPassword();
                } else {
                    showToast(R.string.info_answer_wrong);
                }
            }
        });
        MaterialDialog mDialog = mBuilder.build();
        // Keeps the soft keyboard shown while the dialog is open, so the answer can be typed at
        // once.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mDialog.show();
    }

    private void goToResetPassword() {
        Intent mIntent = new Intent(this, ChangePatternActivity.class);
        // The "Types" extra is given the value 4 for ChangePatternActivity.
        mIntent.putExtra("Types", 4);
        startActivity(mIntent);
    }
}
