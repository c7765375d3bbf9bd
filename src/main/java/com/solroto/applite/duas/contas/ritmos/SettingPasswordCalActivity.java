/*
 * Turns a calculator cover on or off, where pass type 1 in SettingManager means the cover is
 * active. The switch is checked from that type at start. Tapping the row when the type is 1 clears
 * the calculator password, sets the type to 0 and shows the launcher icon again. Otherwise it
 * opens the calculator StartActivity with KEY_MODE 2 under request code 100, and onActivityResult
 * commits only when that request returns RESULT_OK with a non-empty KEY_PASSWORD. Committing sets
 * type 1, stores the password, clears the pattern password, turns quick touch off and hides the
 * launcher icon.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.solroto.applite.duas.contas.ritmos.view.SwitchView;
import com.ypy.calculator.StartActivity;

public class SettingPasswordCalActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener, View.OnClickListener {
    public static final String TAG = SettingPasswordCalActivity.class.getSimpleName();
    private SwitchView mSlideCalculator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password_calculator);
        setUpCustomizeActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_cover_private_me);
        ((TextView) findViewById(R.id.tv_cover)).setTypeface(mTypefaceBold);
        ((TextView) findViewById(R.id.tv_info)).setTypeface(mTypefaceNormal);
        int type = SettingManager.getPassType(this);
        mSlideCalculator = (SwitchView) findViewById(R.id.switch_cover);
        mSlideCalculator.setBackgroundColor(getResources().getColor(R.color.pink));
        // Only pass type 1 counts as on; types 0 and 2 both leave this switch unchecked.
        mSlideCalculator.setChecked(type == 1);
        findViewById(R.id.layout_setting_cover).setOnClickListener(this);
        setUpLayoutAdmob();
        registerNetworkBroadcastReceiver(this);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_setting_cover: {
                int type = SettingManager.getPassType(this);
                if (type == 1) {
                    // Turning the cover off clears the stored calculator password, unchecks the
                    // switch, resets the type to 0 and brings back the launcher icon.
                    SettingManager.setPasswordCal(this, "");
                    mSlideCalculator.setChecked(false);
                    SettingManager.setPassType(this, 0);
                    showHideIconInLauncher(true);
                } else {
                    // The switch is not touched here; it is checked only in onActivityResult once
                    // a password comes back, so backing out of the calculator leaves it off.
                    Intent mIntent = new Intent(this, StartActivity.class);
                    mIntent.putExtra("KEY_MODE", 2);
                    startActivityForResult(mIntent, 100);
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored, leaving all settings unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String password = data.getStringExtra("KEY_PASSWORD");
            // An empty or missing password also changes nothing, so the switch stays off.
            if (!StringUtils.isEmptyString(password)) {
                showToast(R.string.info_password_save_done);
                SettingManager.setPassType(this, 1);
                SettingManager.setPasswordCal(this, password);
                // Clearing the pattern password and setting type 1 means the cover replaces any
                // pattern lock, and quick touch is both saved as off and stopped.
                SettingManager.setPasswordPattern(this, "");
                SettingManager.setEnableQuickTouch(this, false);
                stopQuickTouch();
                mSlideCalculator.setChecked(true);
                // The launcher icon is hidden only after every setting above has been saved.
                showHideIconInLauncher(false);
            }
        }
    }
}
