/*
 * Shows a settings screen with one switch that turns a quick-touch feature on or off, keeping the
 * switch in step with the flag stored through SettingManager. onCreate reads the stored flag to
 * set the switch, makes the row the click target, sets up the ad layout and registers for network
 * changes so the ad layout is set up again when the network comes back. Tapping the row flips and
 * saves the flag. Turning it on also calls checkStartQuickTouch, and a false result rolls the flag
 * and switch back to off, while turning it off calls stopQuickTouch.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.view.SwitchView;

public class QuickTouchActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener, View.OnClickListener {
    public static final String TAG = QuickTouchActivity.class.getSimpleName();

    private SwitchView mSlideQuickTouch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_quick_touch);
        setUpCustomizeActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_quick_touch);
        ((TextView) findViewById(R.id.tv_quick_touch)).setTypeface(mTypefaceNormal);
        ((TextView) findViewById(R.id.tv_title)).setTypeface(mTypefaceBold);
        ((TextView) findViewById(R.id.tv_info)).setTypeface(mTypefaceNormal);
        // The switch starts from the stored value, so reopening the screen shows the last saved
        // state rather than a default.
        boolean isOn = SettingManager.getEnableQuickTouch(this);
        mSlideQuickTouch = (SwitchView) findViewById(R.id.switch_pattern);
        mSlideQuickTouch.setBackgroundColor(getResources().getColor(R.color.pink));
        mSlideQuickTouch.setChecked(isOn);
        // The whole row receives taps, not the switch itself; the switch is only changed from
        // onClick.
        findViewById(R.id.layout_setting_quick_touch).setOnClickListener(this);
        setUpLayoutAdmob();
        // This activity is its own listener, so onNetworkState below runs when the network state
        // changes.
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
            // Returning true consumes the back key so default handling does not also run;
            // backToHome closes the screen.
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
            case R.id.layout_setting_quick_touch:
                // The saved flag is read again instead of the switch, so the stored setting
                // decides which way the toggle goes.
                boolean isOn = SettingManager.getEnableQuickTouch(this);
                isOn = !isOn;
                mSlideQuickTouch.setChecked(isOn);
                // The flag is saved as on before the start check, so if checkStartQuickTouch
                // returns false both the stored flag and the switch must be set back to off.
                SettingManager.setEnableQuickTouch(this, isOn);
                if (isOn) {
                    if (!checkStartQuickTouch(".action.ACTION_FLOAT_SERVICE")) {
                        SettingManager.setEnableQuickTouch(this, false);
                        mSlideQuickTouch.setChecked(false);
                    }
                } else {
                    stopQuickTouch();
                }
                break;
        }
    }
}
