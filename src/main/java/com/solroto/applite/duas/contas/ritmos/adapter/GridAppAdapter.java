/*
 * Fills a RecyclerView grid with AppInfo items, each cell showing the app's icon and name. The
 * base adapter receives the item list and a header view; this class supplies only the normal cells
 * through onCreateNormalViewHolder and onBindNormalViewHolder. Cell views are inflated from one
 * layout, and AppHolder looks up their children once and applies the shared typeface. A tap on a
 * cell passes its AppInfo to the listener set with setOnAppListener, if there is one.
 */
package com.solroto.applite.duas.contas.ritmos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.abtractclass.DBRecyclerViewAdapter;
import com.solroto.applite.duas.contas.ritmos.models.AppInfo;

import java.util.ArrayList;

public class GridAppAdapter extends DBRecyclerViewAdapter {
    public static final String TAG = GridAppAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Typeface mTypeface;

    /**
     * Called with the AppInfo of the tapped cell.
     */
    public interface OnAppListener {
        void onClick(AppInfo mAppData);
    }

    public GridAppAdapter(Context mContext, ArrayList<? extends Object> mListObjects, View mHeaderView, Typeface mTypeface) {
        super(mContext, mListObjects, mHeaderView);
        // One inflater is created up front and reused for every cell.
        mInflater = LayoutInflater.from(mContext);
        this.mTypeface = mTypeface;
    }

    @Override
    public void onBindNormalViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppHolder mHolder = (AppHolder) viewHolder;
        final AppInfo mData = (AppInfo) mListObjects.get(position);
        mHolder.mIconApp.setImageDrawable(mData.getIcon());
        mHolder.mTvAppName.setText(mData.getName());
        // The listener field is read when the click happens, not when binding, so a listener set
        // after cells are bound still receives their taps.
        mHolder.mLayoutRoot.setOnClickListener(v -> {
            if (onAppListener != null) {
                onAppListener.onClick(mData);
            }
        });
    }

    private OnAppListener onAppListener;

    public void setOnAppListener(OnAppListener onAppListener) {
        this.onAppListener = onAppListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup v, int viewType) {
        // Inflating against the parent with attach set to false gives the cell the parent's layout
        // params while leaving attachment to the RecyclerView.
        View mView = mInflater.inflate(R.layout.item_grid_app, v, false);
        return new AppHolder(mView);
    }


    /**
     * Non-static so the constructor can read the adapter's mTypeface.
     */
    private class AppHolder extends RecyclerView.ViewHolder {
        public ImageView mIconApp;
        public TextView mTvAppName;
        public LinearLayout mLayoutRoot;

        public AppHolder(View convertView) {
            super(convertView);
            mIconApp = (ImageView) convertView.findViewById(R.id.img_icon_app);
            mTvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
            // A TextView only runs a marquee while selected, so the name is marked selected to let
            // long names scroll.
            mTvAppName.setSelected(true);
            mLayoutRoot = (LinearLayout) convertView.findViewById(R.id.layout_root);
            mTvAppName.setTypeface(mTypeface);
        }

    }
}
