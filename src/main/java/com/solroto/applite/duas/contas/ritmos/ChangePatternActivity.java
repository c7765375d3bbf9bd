/*
 * Lets the user set, change or reset the lock pattern through a small state machine kept in mType.
 * Step 1 draws a new pattern, step 2 asks for the current saved pattern, and step 3 confirms the
 * new one. onCreate starts at step 2 when a pattern is already saved and the screen was not opened
 * for a reset (mStartFrom 4); otherwise it starts at step 1. Each finished drawing goes to
 * checkPassword, which either advances the step or marks the pattern wrong and schedules autoReset
 * through mHandler. A confirmed pattern is saved through SettingManager, and backToHome then
 * finishes or returns to SettingPasswordPatternActivity.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;

import java.util.List;

public class ChangePatternActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener {

    public static final String TAG = ChangePatternActivity.class.getSimpleName();
    private TextView mTvTitle, mTvStatus;
    private PatternLockView mPatternView;
    /**
     * mType holds the current step (1, 2 or 3); mStartFrom holds the "Types" extra, which is -1
     * when absent, and 4 means the reset path.
     */
    private int mType, mStartFrom;
    private boolean isFirstEmptyPass;
    /**
     * Runs the delayed reset after a wrong pattern; pending callbacks are removed before each new
     * one is posted and again in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * The first pattern drawn in step 1, which step 3 compares against.
     */
    private String mSavePassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pattern);

        setUpCustomizeActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_change_pattern);

        Intent mIntent = getIntent();
        if (mIntent != null) {
            mStartFrom = mIntent.getIntExtra("Types", -1);
            //from reset password
            if (mStartFrom == 4) {
                setActionBarTitle(R.string.title_reset_password);
            }
        }

        mTvTitle = (TextView) findViewById(R.id.tv_title_pattern);
        mTvTitle.setTypeface(mTypefaceNormal);

        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvStatus.setTypeface(mTypefaceNormal);

        mPatternView = (PatternLockView) findViewById(R.id.pattern_lock_view);
        mPatternView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                // Starting a new drawing cancels any pending delayed reset and restores the status
                // text at once.
                autoReset(false);
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // The pattern becomes a string with one character per dot, so the length check in
                // checkPassword counts dots.
                String pass = PatternLockUtils.patternToString(mPatternView, pattern);
                checkPassword(pass);
            }

            @Override
            public void onCleared() {
            }
        });

        //update title
        if (mStartFrom != 4) {
            //check change or new pattern
            String savePass = SettingManager.getPasswordPattern(this);
            if (!StringUtils.isEmptyString(savePass)) {
                mType = 2;
            } else {
                mType = 1;
            }
        } else {
            //Draw new pattern
            mType = 1;
        }

        mTvTitle.setText(mType == 2 ? R.string.info_confirm_pattern : R.string.info_draw_pattern);
        isFirstEmptyPass = mType == 1;
        checkUpdateStatus();

        setUpLayoutAdmob();
        registerNetworkBroadcastReceiver(this);
    }

    /**
     * Check the drawn pattern
     */
    private void checkPassword(String newPassword) {
        // Patterns shorter than four characters are rejected in every step, and the view resets
        // after the 1000 ms delay in autoReset.
        if (StringUtils.isEmptyString(newPassword) || newPassword.length() < 4) {
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(R.string.info_wrong_pattern);
            mTvStatus.setTextColor(getResources().getColor(R.color.pink));
            mPatternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            autoReset(true);
            return;
        }

        //check type of setting pattern
        if (mType == 1) {
            // Only the first drawing is kept; the step then moves to 3, so a wrong confirmation
            // later leaves this value in place.
            if (StringUtils.isEmptyString(mSavePassword)) {
                mSavePassword = newPassword;
                //go to confirm
                goToConfirmPattern();
            }

        } else if (mType == 2) { //change ==> check old password

            String savePass = SettingManager.getPasswordPattern(this);
            //old pass
            if (savePass.equalsIgnoreCase(newPassword)) {
                mTvTitle.setText(R.string.info_draw_pattern);
                mTvStatus.setTextColor(getResources().getColor(R.color.cyan));
                mPatternView.clearPattern();
                //draw new pattern
                mType = 1;
                checkUpdateStatus();

            } else { //reset again
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(R.string.info_wrong_pattern);
                mTvStatus.setTextColor(getResources().getColor(R.color.pink));
                mPatternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                autoReset(true);
            }

        } else if (mType == 3) { //confirm
            if (!mSavePassword.equalsIgnoreCase(newPassword)) {
                mTvStatus.setVisibility(View.VISIBLE);
                mTvStatus.setText(R.string.info_wrong_pattern);
                mTvStatus.setTextColor(getResources().getColor(R.color.pink));
                mPatternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                autoReset(true);

            } else { //save pass
                SettingManager.setPasswordPattern(this, mSavePassword);

                // On the reset path only the pattern is saved before the screen closes.
                if (mStartFrom == 4) {
                    mPatternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    showToast(R.string.info_password_save_done);
                    backToHome();

                } else {
                    // Otherwise the pattern becomes the active lock as pass type 2, the calculator
                    // password is cleared, and quick touch is disabled and stopped.
                    SettingManager.setPassType(this, 2);
                    SettingManager.setPasswordCal(this, "");
                    //stop service
                    SettingManager.setEnableQuickTouch(this, false);
                    stopQuickTouch();
                    mPatternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    showToast(R.string.info_password_save_done);
                    //enable setting launcher
                    showHideIconInLauncher(true);

                    //check security question
                    if (TextUtils.isEmpty(SettingManager.getAnswerQuestion(this))) {
                        // When no security answer is saved, the user is sent to set one instead of
                        // going back.
                        showToastWithLongTime(R.string.info_set_security_question);
                        goToSecurity(2);

                    } else {
                        backToHome();
                    }
                }
            }
        }
    }

    /**
     * Go to confirm
     */
    private void goToConfirmPattern() {
        // Cancels any pending reset so it cannot clear the view after the switch to the confirm
        // step.
        mHandler.removeCallbacksAndMessages(null);
        mTvTitle.setText(R.string.info_confirm_pattern);
        mTvStatus.setTextColor(getResources().getColor(R.color.cyan));
        //confirm
        mType = 3;
        checkUpdateStatus();
        mPatternView.clearPattern();
    }

    /**
     * Update status
     */
    private void checkUpdateStatus() {
        // Only step 1 shows the info_connect_at_least text; the other steps hide the status and
        // empty it.
        if (mType == 1) {
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(R.string.info_connect_at_least);

        } else {
            mTvStatus.setVisibility(View.INVISIBLE);
            mTvStatus.setText("");
        }
    }

    /**
     * Reset status, after a delay if needed
     */
    private void autoReset(boolean isNeedHander) {
        if (isNeedHander) {
            mHandler.removeCallbacksAndMessages(null);
            // After 1000 ms, the wrong pattern is cleared and the status returns to cyan with the
            // text for the current step.
            mHandler.postDelayed(() -> {
                mTvStatus.setTextColor(getResources().getColor(R.color.cyan));
                mPatternView.clearPattern();
                //update status
                checkUpdateStatus();

            }, 1000L);

        } else {
            mHandler.removeCallbacksAndMessages(null);
            mTvStatus.setTextColor(getResources().getColor(R.color.cyan));
            checkUpdateStatus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Go to main
     */
    private void backToHome() {
        // The reset path just closes; the other paths open SettingPasswordPatternActivity and then
        // close this screen.
        if (mStartFrom == 4) {
            finish();

        } else {
            Intent mIntent = new Intent(this, SettingPasswordPatternActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is consumed so it follows the same route as the home button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            backToHome();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onNetworkState(boolean isNetworkOn) {
        if (isNetworkOn) {
            setUpLayoutAdmob();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending reset from running against the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
