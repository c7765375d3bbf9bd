/*
 * Shows a short screen between a tap on a clone and its launch. It reads the package name, user id
 * and launch intent that openApp put in the extras, and shows the stored icon and name. It then
 * marks the clone as opened in TotalDataManager's list and broadcasts a list update. After 500 ms
 * it asks DBMultiAppCore to launch the clone and finishes; mHandler holds that delayed launch, and
 * onDestroy removes it.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.dbmulti.app.client.core.DBMultiAppCore;
import com.solroto.applite.duas.contas.ritmos.models.AppData;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;
import com.solroto.applite.duas.contas.ritmos.utils.PackageAppDataStorage;

import java.util.ArrayList;

/**
 * Shows the clone's icon and name while the engine launches it, then closes. Opening clears the
 * clone's first-open dot and its notification badge.
 */
public class LoadingActivity extends DBFragmentActivity {
    public static final String TAG = LoadingActivity.class.getSimpleName();
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Intent mIntent = getIntent();
        String mPackageName = mIntent.getStringExtra("KEY_PACKAGE_NAME");
        int mUserId = mIntent.getIntExtra("KEY_USER", 0);
        Intent mLaunchIntent = mIntent.getParcelableExtra("intent");
        PackageAppData mData = PackageAppDataStorage.getInstance().acquire(this, mPackageName);
        // With no stored data or no launch intent there is nothing to show or start, so the screen
        // closes at once.
        if (mData == null || mLaunchIntent == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.img_icon)).setImageDrawable(mData.getIcon());
        TextView mTvName = findViewById(R.id.tv_app_name);
        mTvName.setTypeface(mTypefaceNormal);
        mTvName.setText(mData.getName());
        ArrayList<AppData> mListApps = mTotalMng.getListInstalledApp();
        if (mListApps != null) {
            for (AppData mAppData : mListApps) {
                // Package names are compared without case, and every matching entry is reset, not
                // just the first.
                if (mAppData.getPackageName().equalsIgnoreCase(mPackageName)) {
                    mAppData.setFirstOpen(false);
                    mAppData.setNumberNotification(0);
                }
            }
            // The update is sent only when the list exists, so that other screens redraw their
            // rows from the changed entries.
            sendApplicationBroadcast(".action.ACTION_UPDATE_LIST");
        }
        // The launch waits 500 ms, so the icon and name are on screen before the clone takes over.
        mHandler.postDelayed(() -> {
            DBMultiAppCore.getInstance().launchApp(mLaunchIntent, mUserId);
            finish();
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all pending callbacks stops a screen that closed within the 500 ms from still
        // launching the clone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
