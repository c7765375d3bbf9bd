/*
 * Shows one row per AppNotiInfo with the app's icon, name and a status label reading allow or
 * block. Tapping the status area opens a popup menu, and picking an entry updates the item's
 * notification flag in place. Each pick then redraws the list and, if a listener was registered
 * through setOnNotificationListener, reports the item and its new state to that listener. Rows are
 * reused in the usual holder pattern, with the typeface applied only when a row is first built.
 */
package com.solroto.applite.duas.contas.ritmos.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.abtractclass.DBBaseAdapter;
import com.solroto.applite.duas.contas.ritmos.models.noti.AppNotiInfo;

import java.util.ArrayList;

public class AppNotificationAdapter extends DBBaseAdapter {
    public static final String TAG = AppNotificationAdapter.class.getSimpleName();
    private Typeface mTypefaceNormal;

    /**
     * Receives the item whose setting was just changed and the value it now has. The item has
     * already been updated and the list refreshed by the time this is called.
     */
    public interface OnNotificationListener {
        void onNotificationChange(AppNotiInfo appData, boolean isAllow);
    }

    public AppNotificationAdapter(Activity mContext, ArrayList<? extends Object> listObjects, Typeface mTypefaceNormal) {
        super(mContext, listObjects);
        this.mTypefaceNormal = mTypefaceNormal;
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_app_notification, null);
            convertView.setTag(mHolder);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_app_name);
            mHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            mHolder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_app);
            mHolder.mLayoutStatus = (LinearLayout) convertView.findViewById(R.id.layout_status);
            mHolder.mTvName.setTypeface(mTypefaceNormal);
            mHolder.mTvStatus.setTypeface(mTypefaceNormal);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Elements must be AppNotiInfo; final so the click lambda below can capture this row's
        // item.
        final AppNotiInfo mData = (AppNotiInfo) mListObjects.get(position);
        mHolder.mImgIcon.setImageDrawable(mData.getIcon());
        mHolder.mTvName.setText(mData.getName());
        // The click handler is reassigned on every bind, so a recycled row always opens the menu
        // for the item it currently shows rather than the one it showed before.
        mHolder.mLayoutStatus.setOnClickListener(v -> showPopUpMenu(mHolder.mLayoutStatus, mData));
        // The label follows the item's current flag, so after a menu choice and the following
        // redraw it flips between the allow and block strings.
        mHolder.mTvStatus.setText(mData.isEnableNotification() ? R.string.title_allow : R.string.title_block);
        return convertView;
    }

    /**
     * Optional; when null, menu choices still change the item and refresh the list but nothing is
     * told about the change.
     */
    private OnNotificationListener onNotificationListener;

    /**
     * Builds the allow/block menu anchored to the tapped status view; the AppNotiInfo passed in is
     * the object that gets changed.
     */
    private void showPopUpMenu(View mView, final AppNotiInfo mAppData) {
        PopupMenu popupMenu = new PopupMenu(mContext, mView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_notification, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            switch (item.getItemId()) {
                case R.id.action_allow:
                    // The flag is set on the shared item first, then notifyDataSetChanged redraws
                    // rows so the status label reflects it, then the listener is told.
                    mAppData.setEnableNotification(true);
                    notifyDataSetChanged();
                    if (onNotificationListener != null) {
                        onNotificationListener.onNotificationChange(mAppData, true);
                    }
                    break;
                case R.id.action_block:
                    mAppData.setEnableNotification(false);
                    notifyDataSetChanged();
                    if (onNotificationListener != null) {
                        onNotificationListener.onNotificationChange(mAppData, false);
                    }
                    break;
            }
            // Returning true marks the click as handled for every menu item, including ids not
            // matched above.
            return true;
        });
        popupMenu.show();
    }

    /**
     * Replaces any previous listener; passing null stops change callbacks.
     */
    public void setOnNotificationListener(OnNotificationListener onNotificationListener) {
        this.onNotificationListener = onNotificationListener;
    }

    static class ViewHolder {
        public ImageView mImgIcon;
        public TextView mTvName;
        public TextView mTvStatus;
        public LinearLayout mLayoutStatus;
    }
}
