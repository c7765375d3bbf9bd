/*
 * Settings screen for a pattern lock, where pass type 2 means the lock is active. The main switch
 * reflects that type, and updateChangePattern dims and disables the change-pattern and security
 * rows unless the lock is on. Tapping the main row when the type is 0 opens ChangePatternActivity
 * if no pattern is saved, or with a saved pattern sets type 2, clears the calculator password,
 * shows the launcher icon and turns quick touch off. Tapping it with any other type sets the type
 * to 0 without clearing the saved pattern, so a later turn-on reuses it. The change-pattern row
 * opens ChangePatternActivity and closes this screen; the security row calls goToSecurity(2).
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.solroto.applite.duas.contas.ritmos.view.SwitchView;

public class SettingPasswordPatternActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener, View.OnClickListener {
    public static final String TAG = SettingPasswordPatternActivity.class.getSimpleName();
    private SwitchView mSlidePassword;
    private RelativeLayout mLayoutChangePattern;
    private RelativeLayout mLayoutSecurity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password_pattern);
        setUpCustomizeActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_password);
        TextView mTvSettPass = ((TextView) findViewById(R.id.tv_set_password));
        mTvSettPass.setTypeface(mTypefaceNormal);
        // String.format fills the placeholder in the format string with the app name; the same is
        // done for the detail text below.
        mTvSettPass.setText(String.format(getString(R.string.format_set_password), getString(R.string.app_name)));
        TextView mTvPatternLock = ((TextView) findViewById(R.id.tv_pattern_lock));
        mTvPatternLock.setTypeface(mTypefaceNormal);
        TextView mTvDetailPatternLock = ((TextView) findViewById(R.id.tv_detail_pattern_lock));
        mTvDetailPatternLock.setTypeface(mTypefaceNormal);
        mTvDetailPatternLock.setText(String.format(getString(R.string.format_info_password), getString(R.string.app_name)));
        TextView mTvSecurity = ((TextView) findViewById(R.id.tv_security));
        mTvSecurity.setTypeface(mTypefaceNormal);
        TextView mTvDetailSecurity = ((TextView) findViewById(R.id.tv_detail_security));
        mTvDetailSecurity.setTypeface(mTypefaceNormal);
        int type = SettingManager.getPassType(this);
        mSlidePassword = (SwitchView) findViewById(R.id.switch_pattern);
        mSlidePassword.setBackgroundColor(getResources().getColor(R.color.pink));
        // Only type 2 checks the switch; the calculator cover's type 1 leaves it unchecked.
        mSlidePassword.setChecked(type == 2);
        findViewById(R.id.layout_setting_pass).setOnClickListener(this);
        // These listeners are set for all rows, but the updateChangePattern call below replaces or
        // removes the listeners of the two lower rows depending on the type.
        findViewById(R.id.layout_change_pattern).setOnClickListener(this);
        findViewById(R.id.layout_security).setOnClickListener(this);
        // Both row fields must be assigned before updateChangePattern runs, because it uses them
        // directly.
        mLayoutSecurity = (RelativeLayout) findViewById(R.id.layout_security);
        mLayoutChangePattern = (RelativeLayout) findViewById(R.id.layout_change_pattern);
        updateChangePattern(type == 2);
        setUpLayoutAdmob();
        registerNetworkBroadcastReceiver(this);
    }

    private void updateChangePattern(boolean isOn) {
        // When the lock is off the two rows get half alpha and setEnabled(false), and their
        // listeners are detached below; when on, full alpha and this activity as listener.
        mLayoutChangePattern.setAlpha(isOn ? 1f : 0.5f);
        mLayoutChangePattern.setEnabled(isOn);
        mLayoutSecurity.setAlpha(isOn ? 1f : 0.5f);
        mLayoutSecurity.setEnabled(isOn);
        if (isOn) {
            mLayoutChangePattern.setOnClickListener(this);
            mLayoutSecurity.setOnClickListener(this);
        } else {
            mLayoutChangePattern.setOnClickListener(null);
            mLayoutSecurity.setOnClickListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                backToHome();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void backToHome() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backToHome();
                return true;
        }
        return super.onKeyDown(keyCode, event);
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_setting_pass:
                String password = SettingManager.getPasswordPattern(this);
                int type = SettingManager.getPassType(this);
                // Only type 0 turns the lock on; any other type, including 1 set by the calculator
                // cover screen, goes to the else branch and becomes 0.
                if (type == 0) {
                    // With no saved pattern the user must draw one first; the type and switch stay
                    // unchanged, and return leaves onClick without reaching break.
                    if (StringUtils.isEmptyString(password)) {
                        goToChangePassword();
                        return;
                    }
                    mSlidePassword.setChecked(true);
                    // Clearing the calculator password and setting type 2 makes the pattern lock
                    // replace the cover, so the launcher icon is shown again.
                    SettingManager.setPasswordCal(this, "");
                    SettingManager.setPassType(this, 2);
                    showHideIconInLauncher(true);
                    updateChangePattern(true);
                    SettingManager.setEnableQuickTouch(this, false);
                    stopQuickTouch();
                } else {
                    mSlidePassword.setChecked(false);
                    updateChangePattern(false);
                    // The saved pattern is kept when turning off; only the type goes back to 0.
                    showHideIconInLauncher(true);
                    SettingManager.setPassType(this, 0);
                }
                break;
            case R.id.layout_change_pattern:
                goToChangePassword();
                break;
            case R.id.layout_security:
                goToSecurity(2);
                break;
        }
    }

    /**
     * finish after startActivity closes this screen, so when it is opened again onCreate re-reads
     * the type and the stored pattern state.
     */
    public void goToChangePassword() {
        Intent mIntent = new Intent(this, ChangePatternActivity.class);
        startActivity(mIntent);
        finish();
    }
}
