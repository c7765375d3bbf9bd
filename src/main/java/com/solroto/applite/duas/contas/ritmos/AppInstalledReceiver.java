/*
 * Reacts to package-removal broadcasts about apps other than this one. The package name comes from
 * the intent's data URI. For removal actions, the work is queued on DBListExcuteAction. There
 * TotalDataManager checks the removed package, and if quick touch is enabled, QuickTouchService is
 * started with an action asking it to update its icon list.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.easytouch.QuickTouchService;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.DBListExcuteAction;
import com.solroto.applite.duas.contas.ritmos.utils.DBLog;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;

public class AppInstalledReceiver extends BroadcastReceiver {
    public static final String TAG = AppInstalledReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                String pkg = null;
                Uri uri = intent.getData();
                if (uri != null) {
                    // For a package URI such as package:com.example.app, the scheme-specific part
                    // is the bare package name.
                    pkg = uri.getSchemeSpecificPart();
                }

                if (!StringUtils.isEmptyString(pkg)) {
                    // Broadcasts about this app's own package are skipped.
                    if (!pkg.equalsIgnoreCase(context.getPackageName())) {
                        DBLog.d(TAG, "======>action=" + action + "==>pkg=" + pkg);
                        // Other actions, such as additions, are logged above but otherwise
                        // ignored.
                        if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)
                                || action.equalsIgnoreCase(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                            //check remove package
                            String finalPkg = pkg;
                            // The check runs later through the action queue rather than inside
                            // onReceive.
                            DBListExcuteAction.getInstance().queueAction(() -> {
                                TotalDataManager.getInstance().checkNeedUpdatePackage(context, finalPkg, true);
                                //if easy touch enable
                                if (SettingManager.getEnableQuickTouch(context)) {
                                    checkStartQuickTouch(context, ".action.ACTION_UPDATE_LIST_ICON");
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Start easy touch
     */
    public void checkStartQuickTouch(Context mContext, String actionInfo) {
        try {
            Intent mIntent = new Intent(mContext, QuickTouchService.class);
            // The service action is this app's package name followed by the given suffix.
            mIntent.setAction(mContext.getPackageName() + actionInfo);
            mContext.startService(mIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
