/*
 * Small stateless helpers for storage state, connectivity, this app's version name and hiding the
 * soft keyboard.
 */
package com.solroto.applite.duas.contas.ritmos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ApplicationUtils {

    public static boolean hasSDcard() {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isOnline(Context mContext) {
        ConnectivityManager mManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mInfo = mManager != null ? mManager.getActiveNetworkInfo() : null;
        // A missing connectivity service or no active network also gives false.
        return mInfo != null && mInfo.isConnected();
    }

    public static String getVersionName(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return "";
    }

    public static void hiddenVirtualKeyboard(Context mContext, View mView) {
        InputMethodManager mManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view, so a null view or a null service does nothing.
        if (mManager != null && mView != null) {
            mManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }
}
