/*
 * Fills a RecyclerView grid with AppData items, each cell showing the app's icon and name, a dot
 * when the item's first-open flag is set, and a notification count badge. The base adapter
 * receives the list and a header view; this class creates and binds the normal cells only. Binding
 * sets every visible element on each call, so recycled cells never keep the badge or dot of the
 * item they showed before. A tap on a cell hands its AppData to the listener registered with
 * setOnAppListener, if any.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.abtractclass.DBRecyclerViewAdapter;
import com.solroto.applite.duas.contas.ritmos.models.AppData;

import java.util.ArrayList;

public class LaunchPadAdapter extends DBRecyclerViewAdapter {
    public static final String TAG = LaunchPadAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Typeface mTypeface;

    public interface OnAppListener {
        /**
         * Called with the AppData of the tapped cell.
         */
        void onClick(AppData mAppData);
    }

    public LaunchPadAdapter(Context mContext, ArrayList<? extends Object> mListObjects, View mHeaderView, Typeface mTypeface) {
        super(mContext, mListObjects, mHeaderView);
        mInflater = LayoutInflater.from(mContext);
        this.mTypeface = mTypeface;
    }

    @Override
    public void onBindNormalViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppHolder mHolder = (AppHolder) viewHolder;
        final AppData mData = (AppData) mListObjects.get(position);
        mHolder.mIconApp.setImageDrawable(mData.getIcon());
        mHolder.mTvAppName.setText(mData.getName());
        // Visibility is set in both branches because holders are reused; setting it only when true
        // would leave stale dots on recycled cells.
        if (mData.isFirstOpen()) {
            mHolder.mCircleOpen.setVisibility(View.VISIBLE);
        } else {
            mHolder.mCircleOpen.setVisibility(View.GONE);
        }
        int numberNotification = mData.getNumberNotification();
        // Counts of zero or below hide the badge; positive counts show it.
        if (numberNotification > 0) {
            mHolder.mTvNumberNoti.setVisibility(View.VISIBLE);
            String msg;
            // Small counts appear as the number itself and larger ones are capped to a fixed
            // label, e.g. 3 shows "3" while 12 shows "9+".
            if (numberNotification < 9) {
                msg = String.valueOf(numberNotification);
            } else {
                msg = "9+";
            }
            mHolder.mTvNumberNoti.setText(msg);
        } else {
            mHolder.mTvNumberNoti.setVisibility(View.GONE);
            // The text is also cleared so a hidden, recycled badge holds no old count.
            mHolder.mTvNumberNoti.setText("");

        }
        // Each bind installs a fresh handler capturing this position's AppData; the listener is
        // looked up only at click time, so it may be set or changed later.
        mHolder.mLayoutRoot.setOnClickListener((View v) -> {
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
        // The cell is inflated against the RecyclerView without attaching, so it gets the right
        // layout params.
        View mView = mInflater.inflate(R.layout.item_launcher_grid_app, v, false);
        return new AppHolder(mView);
    }

    /**
     * Looks up every child view of a cell once, when the cell is created, and applies the
     * adapter's typeface to the name.
     */
    public class AppHolder extends RecyclerView.ViewHolder {
        public ImageView mIconApp;
        public TextView mTvAppName;
        public RelativeLayout mLayoutRoot;
        public LinearLayout mLayoutBottom;
        public TextView mTvNumberNoti;
        public View mCircleOpen;

        public AppHolder(View convertView) {
            super(convertView);
            mIconApp = (ImageView) convertView.findViewById(R.id.img_icon_app);
            mTvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
            mTvNumberNoti = (TextView) convertView.findViewById(R.id.tv_number_notification);
            mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            mLayoutBottom = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
            // The dot view is kept as a plain View because only its visibility is changed.
            mCircleOpen = convertView.findViewById(R.id.img_dot);
            mTvAppName.setTypeface(mTypeface);
        }

    }
}
