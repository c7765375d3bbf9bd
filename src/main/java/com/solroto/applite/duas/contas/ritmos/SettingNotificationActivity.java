/*
 * Lists apps with their notification setting and lets the user allow or block each one. onCreate
 * sets up the list view and the empty-result label, then startLoadData gets the list from
 * mTotalMng on a background executor, reading it first if the cached list is null, and posts the
 * result to the UI thread. setUpInfo binds the list to an AppNotificationAdapter whose toggle
 * callback, again on a background thread, calls DBNotificationManager for that package and then
 * calls saveNotiDatas. The network receiver is registered only when the device starts offline, so
 * the ad layout can be set up once a connection appears.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.adapter.AppNotificationAdapter;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.models.noti.AppNotiInfo;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.dbmulti.app.client.ipc.DBNotificationManager;

import java.util.ArrayList;

public class SettingNotificationActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener {
    public static final String TAG = SettingNotificationActivity.class.getSimpleName();

    private ListView mListView;
    private ArrayList<AppNotiInfo> mListApps;
    private TextView mTvResult;
    private AppNotificationAdapter mNotificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_datas);
        setUpCustomizeActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_notification);
        mTvResult = (TextView) findViewById(R.id.tv_no_result);
        mTvResult.setTypeface(mTypefaceNormal);
        mListView = (ListView) findViewById(R.id.list_datas);
        mScreenName = "NotificationScreen";
        setUpLayoutAdmob();
        // When online at start the setUpLayoutAdmob call above is the only ad setup; when offline,
        // onNetworkState retries it once the network is on.
        if (ApplicationUtils.isOnline(this) == false) {
            registerNetworkBroadcastReceiver(this);
        }
        startLoadData();
    }

    private void startLoadData() {
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(() -> {
                    // A null list means the data has not been read yet, so readAppNotiInfo is
                    // called and the getter is asked again; an empty list is not reloaded.
                    ArrayList<AppNotiInfo> mListDatas = mTotalMng.getListAppNotiInfos();
                    if (mListDatas == null) {
                        mTotalMng.readAppNotiInfo(this);
                        mListDatas = mTotalMng.getListAppNotiInfos();
                    }
                    // The UI-thread lambda needs an effectively final variable, and mListDatas may
                    // be reassigned above, so it is copied first.
                    ArrayList<AppNotiInfo> finalMListDatas = mListDatas;
                    // Views may only be touched on the UI thread, so setUpInfo is posted there
                    // instead of being called from the background task.
                    runOnUiThread(
                            () -> setUpInfo(finalMListDatas)
                    );
                });
    }

    private void setUpInfo(ArrayList<AppNotiInfo> mListAppData) {
        // Both a null and an empty list take the else branch, which shows the no-result label and
        // leaves the list view without an adapter.
        if (mListAppData != null && mListAppData.size() != 0) {
            mListApps = mListAppData;
            mNotificationAdapter = new AppNotificationAdapter(this, mListAppData, mTypefaceNormal);
            mNotificationAdapter.setOnNotificationListener((info, isAllow) -> {
                DBExecutorSupplier.getInstance().forBackgroundTasks()
                        .execute(() -> {
                            // Each toggle queues its own background task that changes the package
                            // setting and then calls saveNotiDatas, keeping both off the UI
                            // thread.
                            DBNotificationManager.getInstance().setNotificationsEnabledForPackage(info.getPackageName(), isAllow, 0);
                            mTotalMng.saveNotiDatas();
                        });
            });
            mListView.setAdapter(mNotificationAdapter);
        } else {
            mTvResult.setVisibility(View.VISIBLE);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and finishes the activity directly.
            case KeyEvent.KEYCODE_BACK:
                backToHome();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToHome() {
        finish();
    }

    @Override
    public void onNetworkState(boolean isNetworkOn) {
        if (isNetworkOn) {
            setUpLayoutAdmob();
        }
    }
}
