/*
 * Lets the user choose a security question from a fixed string array, or type a custom one, and
 * enter an answer; on save it writes both through SettingManager. The adapter's item clicks and
 * the saved index both go through setUpInfoSpinner, which sets mCurrentIndex, and processAction
 * later reads that field to decide whether the typed question text is stored. Every exit (back
 * key, home arrow, skip, successful save) goes through backToHome. That method picks the next
 * screen, or returns a result, from the "Types" extra.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.adapter.QuestionAdapter;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.DBLog;
import com.reginald.editspinner.EditSpinner;

public class SettingSecurityActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener, View.OnClickListener {
    public static final String TAG = SettingSecurityActivity.class.getSimpleName();
    private EditSpinner mEditSpinner;
    private EditText mEditAnswer;
    private String[] mListQuestion;
    private QuestionAdapter mAdapter;
    /**
     * mType picks where backToHome goes: 1 returns a result to the caller, 2 opens the pattern
     * password screen, 3 opens MainActivity, and any other value leaves the screen open.
     * mCurrentIndex is the question index last applied by setUpInfoSpinner.
     */
    private int mType, mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security_question);
        final Intent mIntent = getIntent();
        if (mIntent != null) {
            // Without the extra this defaults to 2. If there is no intent at all, mType stays 0
            // and backToHome does nothing.
            mType = mIntent.getIntExtra("Types", 2);
        }
        setUpCustomizeActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_security_question);
        final TextView mTvInfo = (TextView) findViewById(R.id.tv_info);
        mTvInfo.setTypeface(mTypefaceNormal);
        final TextView mTvQuestion = (TextView) findViewById(R.id.tv_question);
        mTvQuestion.setTypeface(mTypefaceNormal);
        final Button mBtnSkip = (Button) findViewById(R.id.btn_skip);
        mBtnSkip.setTypeface(mTypefaceNormal);
        final Button mBtnDone = (Button) findViewById(R.id.btn_save);
        mBtnDone.setTypeface(mTypefaceNormal);
        mEditSpinner = (EditSpinner) findViewById(R.id.edit_question);
        mEditSpinner.setTypeface(mTypefaceNormal);
        mListQuestion = getResources().getStringArray(R.array.list_security_question);
        mAdapter = new QuestionAdapter(this, R.layout.item_suggestion, mTypefaceNormal, mListQuestion);
        mAdapter.setOnClickItemListener((index) -> {
            setUpInfoSpinner(index);
        });
        mEditSpinner.setAdapter(mAdapter);
        // The stored index is used directly as an array index, so it must lie within 0 to length-1
        // of the question list.
        setUpInfoSpinner(SettingManager.getSecurityQuestionIndex(this));

        mEditAnswer = (EditText) findViewById(R.id.edit_answer);
        mEditAnswer.setTypeface(mTypefaceNormal);
        // Only the Done action hides the keyboard for both fields and consumes the event. Other
        // actions return false and get default handling.
        mEditAnswer.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ApplicationUtils.hiddenVirtualKeyboard(this, mEditAnswer);
                ApplicationUtils.hiddenVirtualKeyboard(this, mEditSpinner);
                return true;
            }
            return false;
        });
        setUpLayoutAdmob();
        registerNetworkBroadcastReceiver(this);
    }

    /**
     * Example with five questions: indexes 0 to 3 show fixed text and clicking reopens the
     * dropdown. Index 4 becomes editable, prefilled with the saved custom question.
     */
    private void setUpInfoSpinner(int index) {
        Log.e(TAG, "==========>setUpInfoSpinner=" + index + "==>string=" + mListQuestion[index]);
        // The last entry lets the user type a custom question
        if (index != mListQuestion.length - 1) {
            mEditSpinner.setText(mListQuestion[index]);
            mEditSpinner.setEditable(false);
            mEditSpinner.setOnClickListener(v -> {
                mEditSpinner.showDropDown();
            });
        } else {
            mEditSpinner.setEditable(true);
            mEditSpinner.setText(SettingManager.getSecurityQuestion(this));
            mEditSpinner.setOnClickListener(null);
        }
        // processAction compares this against the last index to decide whether the typed text is
        // saved as the question.
        mCurrentIndex = index;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome(Activity.RESULT_CANCELED);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result code only matters for type 1. Types 2 and 3 start a new activity and finish,
     * whatever the result.
     */
    private void backToHome(int result) {
        if (mType == 2) {
            Intent mIntent = new Intent(this, SettingPasswordPatternActivity.class);
            startActivity(mIntent);
            finish();
        } else if (mType == 1) {
            Intent mIntent = new Intent();
            setResult(result, mIntent);
            finish();
        } else if (mType == 3) {
            Intent mIntent = new Intent(this, MainActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the default finish never runs. Leaving always goes through
        // backToHome's routing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome(Activity.RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkState(boolean isNetworkOn) {
        // Ads are reloaded only when connectivity returns; losing the network changes nothing.
        if (isNetworkOn) {
            setUpLayoutAdmob();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                backToHome(Activity.RESULT_CANCELED);
                break;
            case R.id.btn_save:
                processAction();
                break;
        }
    }

    private void processAction() {
        ApplicationUtils.hiddenVirtualKeyboard(this, mEditSpinner);
        ApplicationUtils.hiddenVirtualKeyboard(this, mEditAnswer);
        String question = mEditSpinner.getText().toString();
        String answer = mEditAnswer.getText().toString();
        DBLog.d(TAG, "==========>question=" + question);
        // The question is checked before the answer, so at most one empty-field toast is shown per
        // tap.
        if (TextUtils.isEmpty(question)) {
            String msg = String.format(getString(R.string.format_empty), getString(R.string.title_question));
            showToast(msg);
        } else if (TextUtils.isEmpty(answer)) {
            String msg = String.format(getString(R.string.format_empty), getString(R.string.title_answer));
            showToast(msg);
        } else {
            // A preset choice stores an empty custom question, so custom text saved earlier is
            // cleared. Only the last index keeps the typed text.
            SettingManager.setSecurityQuestionIndex(this, mCurrentIndex);
            if (mCurrentIndex == mListQuestion.length - 1) {
                SettingManager.setSecurityQuestion(this, question);
            } else {
                SettingManager.setSecurityQuestion(this, "");
            }
            SettingManager.setAnswerQuestion(this, answer);
            // Clearing the first-time flag marks setup as done. RESULT_OK reaches a caller only
            // when mType is 1.
            SettingManager.setFirstTimeSecurity(this, false);
            showToast(R.string.info_save_security_done);
            backToHome(Activity.RESULT_OK);
        }
    }
}
