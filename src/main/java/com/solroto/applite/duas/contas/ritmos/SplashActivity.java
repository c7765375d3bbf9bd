/*
 * Entry screen: it raises the open counter in SettingManager by one, then runs the
 * TotalDataManager reads in order on a background executor. Back on the UI thread, it starts
 * MainActivity and closes.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;

import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;

/**
 * Counts the open, loads the stored data off the UI thread, then opens the home screen.
 */
public class SplashActivity extends DBFragmentActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingManager.setNumberOpenApp(this, SettingManager.getNumberOpenApp(this) + 1);
        // MainActivity starts only after all four reads have returned, so it finds the lists
        // already loaded.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            mTotalMng.checkDeleteCache(this);
            mTotalMng.readInfoAskUpdate();
            mTotalMng.readListInstalledApp(this);
            mTotalMng.readAppNotiInfo(this);
            runOnUiThread(() -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            });
        });
    }
}
