/*
 * Shows the launchable apps in a four-column grid. The list is read on a background executor, and
 * the UI thread then hides the spinner and sets the adapter. A tap goes to onAppSelected, which
 * either starts cloning at once or first asks the user and records the confirmed answer.
 * goToCloning then passes the package to CloningActivity and closes this screen, and the action
 * bar's home button just finishes.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.solroto.applite.duas.contas.ritmos.adapter.GridAppAdapter;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.models.AppInfo;
import com.solroto.applite.duas.contas.ritmos.models.InfoAskUpdate;
import com.solroto.applite.duas.contas.ritmos.utils.DBAppUtils;

import java.util.ArrayList;

/**
 * Lists the device's launchable apps; a tap clones one, after a question for the apps that
 * TotalDataManager.isNeedAskBeforeClone names.
 */
public class GridAppActivity extends DBFragmentActivity {
    public static final String TAG = GridAppActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_app);
        setUpCustomizeActionBar();
        // Unlike the base helpers, this line does not check getSupportActionBar for null, so the
        // theme must supply an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_add_app);
        mRecyclerView = findViewById(R.id.grid_datas);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mProgressBar = findViewById(R.id.progressBar1);
        // Reading the app list runs off the main thread, and the views are touched only inside
        // runOnUiThread.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            ArrayList<AppInfo> mListApps = DBAppUtils.getListLaunchableApps(this);
            runOnUiThread(() -> {
                mProgressBar.setVisibility(View.GONE);
                GridAppAdapter mAdapter = new GridAppAdapter(this, mListApps, null, mTypefaceNormal);
                mAdapter.setOnAppListener(this::onAppSelected);
                mRecyclerView.setAdapter(mAdapter);
            });
        });
    }

    private void onAppSelected(AppInfo mAppInfo) {
        String pkg = mAppInfo.getPackageName();
        // Confirming records the package through addAppInfoAskUpdate before cloning; cancel
        // records nothing and leaves the grid open.
        if (mTotalMng.isNeedAskBeforeClone(pkg)) {
            showFullDialog(R.string.title_info, getString(R.string.info_ask_before_clone), R.string.title_confirm,
                    R.string.title_cancel, () -> {
                        mTotalMng.addAppInfoAskUpdate(new InfoAskUpdate(pkg));
                        goToCloning(pkg);
                    }, null);
        } else {
            goToCloning(pkg);
        }
    }

    private void goToCloning(String pkg) {
        Intent mIntent = new Intent(this, CloningActivity.class);
        mIntent.putExtra("KEY_PACKAGE_NAME", pkg);
        startActivity(mIntent);
        // finish means that back from CloningActivity does not return to the grid.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
