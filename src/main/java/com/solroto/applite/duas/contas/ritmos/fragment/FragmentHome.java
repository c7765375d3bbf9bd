/*
 * Builds the home grid and wires its taps. findView sets a three-column layout whose header row
 * spans every column, hooks the header buttons to MainActivity, then calls notifyData. notifyData
 * takes the app list from TotalDataManager, or reads it on a background thread, and hands it to
 * setUpInfo on the UI thread. setUpInfo builds a fresh LaunchPadAdapter around the list and the
 * one shared header view. Taps come back through the adapter and long presses through a listener
 * attached to each cell. mListApps holds the same list the adapter shows, so adapter positions map
 * to it with the header offset.
 */
package com.solroto.applite.duas.contas.ritmos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroto.applite.duas.contas.ritmos.CloningActivity;
import com.solroto.applite.duas.contas.ritmos.MainActivity;
import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.abtractclass.fragment.DBFragment;
import com.solroto.applite.duas.contas.ritmos.adapter.LaunchPadAdapter;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.models.AppData;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;
import com.solroto.applite.duas.contas.ritmos.utils.DBAppUtils;

import java.util.ArrayList;

/**
 * The home grid: a header with the four feature buttons, then the clones (and suggested apps while
 * there are few). A tap opens a clone or clones a suggested app; a long press removes a clone.
 */
public class FragmentHome extends DBFragment {
    public static final String TAG = FragmentHome.class.getSimpleName();
    private MainActivity mContext;
    private RecyclerView mRecyclerView;
    private View mHeaderView;
    private LaunchPadAdapter mAdapter;
    private ArrayList<AppData> mListApps;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void findView() {
        mContext = (MainActivity) getActivity();
        mRecyclerView = mRootView.findViewById(R.id.grid_datas);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Before setUpInfo installs an adapter, every position takes one column;
                // afterwards the header position takes all three.
                return mAdapter != null && mAdapter.isHeader(position) ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The header is inflated once here and handed to every adapter that setUpInfo builds, so
        // its buttons keep their listeners across reloads.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_header_home, mRecyclerView, false);
        mHeaderView.findViewById(R.id.btn_add_app).setOnClickListener(v -> mContext.goToAddApp());
        mHeaderView.findViewById(R.id.btn_private_photo).setOnClickListener(v -> mContext.goToPrivatePhoto());
        mHeaderView.findViewById(R.id.btn_notification).setOnClickListener(v -> mContext.goToNotification());
        mHeaderView.findViewById(R.id.btn_quick_touch).setOnClickListener(v -> mContext.goQuickTouch());
        // LaunchPadAdapter handles taps only, so the long press is joined to each cell as it appears.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The position is looked up when the press happens, not when the cell attaches, so
                // it matches whatever item the recycled view holds at that moment.
                view.setOnLongClickListener(v -> onLongClickApp(mRecyclerView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        notifyData();
    }

    /**
     * Shows the stored list again, reading it first when it is not loaded.
     */
    public void notifyData() {
        ArrayList<AppData> mList = TotalDataManager.getInstance().getListInstalledApp();
        if (mList == null) {
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
                TotalDataManager.getInstance().readListInstalledApp(mContext);
                // setUpInfo touches views, so it is posted back to the UI thread once the read
                // ends.
                mContext.runOnUiThread(() -> setUpInfo(TotalDataManager.getInstance().getListInstalledApp()));
            });
        } else {
            setUpInfo(mList);
        }
    }

    private void setUpInfo(ArrayList<AppData> mList) {
        // Skips a result that arrives after the activity started finishing, or a read that left no
        // list.
        if (mContext.isFinishing() || mList == null) {
            return;
        }
        mListApps = mList;
        mAdapter = new LaunchPadAdapter(mContext, mList, mHeaderView, mContext.mTypefaceNormal);
        mAdapter.setOnAppListener(this::onClickApp);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void onClickApp(AppData mAppData) {
        if (mAppData instanceof PackageAppData) {
            mContext.openApp(mAppData.getPackageName());
        } else {
            Intent mIntent = new Intent(mContext, CloningActivity.class);
            mIntent.putExtra("KEY_PACKAGE_NAME", mAppData.getPackageName());
            startActivity(mIntent);
        }
    }

    private boolean onLongClickApp(int position) {
        // Returning false leaves the press unhandled for the header or for a view no longer bound
        // to an item.
        if (mAdapter == null || mAdapter.isHeader(position) || position == RecyclerView.NO_POSITION) {
            return false;
        }
        // The list index is the adapter position minus one, because the header takes the first
        // cell: position 1 gives mListApps.get(0).
        AppData mAppData = mListApps.get(position - 1);
        // Suggested apps are not clones, so there is nothing to remove.
        if (!(mAppData instanceof PackageAppData)) {
            return false;
        }
        mContext.showFullDialog(R.string.title_remove_app, getString(R.string.format_remove_app, mAppData.getName()),
                R.string.title_confirm, R.string.title_cancel, () -> {
                    // On confirm, the clone is uninstalled from the engine, its entry is dropped
                    // from the stored list and saved, quick touch is told to refresh its icons,
                    // and the grid is redrawn. notifyData then finds the list already loaded and
                    // rebuilds the adapter at once.
                    DBAppUtils.removeVirtualAppForAllUser(mAppData.getPackageName());
                    TotalDataManager mTotalMng = TotalDataManager.getInstance();
                    mTotalMng.removeApp(mAppData);
                    mTotalMng.saveNotiDatas();
                    mContext.checkStartQuickTouch(".action.ACTION_UPDATE_LIST_ICON");
                    notifyData();
                }, null);
        return true;
    }

    /**
     * Raises the badge of the clone that got a notification (the engine passes on only allowed ones).
     */
    public void notifyDataWithPkg(String packageName) {
        if (mListApps == null || mAdapter == null) {
            return;
        }
        for (AppData mAppData : mListApps) {
            // Matches clones only, ignoring case; each match gains one and triggers a full redraw.
            if (mAppData instanceof PackageAppData && mAppData.getPackageName().equalsIgnoreCase(packageName)) {
                mAppData.setNumberNotification(mAppData.getNumberNotification() + 1);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The grid shows only what is on the device, so the network state changes nothing here.
     */
    public void onNetworkState(boolean isNetworkOn) {
    }
}
