/*
 * Forwards two broadcast actions, stop and show-popup, to QuickTouchService by starting the
 * service with the same package-prefixed action. Null intents, empty actions and any other action
 * are ignored.
 */
package com.solroto.applite.duas.contas.ritmos.easytouch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;

public class QuickTouchReceiver extends BroadcastReceiver {
    public static final String TAG = QuickTouchReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!StringUtils.isEmptyString(action)) {
                String packageName = context.getPackageName();
                // Each match needs the exact package-name prefix, so a bare ".action.ACTION_STOP"
                // is ignored.
                if (action.equals(packageName + ".action.ACTION_STOP")) {
                    startService(context, ".action.ACTION_STOP");
                } else if (action.equals(packageName + ".action.ACTION_SHOW_POPUP")) {
                    startService(context, ".action.ACTION_SHOW_POPUP");
                }
            }
        }
    }

    /**
     * Rebuilds the full action from the package name and the suffix, so the service sees the same
     * string the receiver matched.
     */
    private void startService(Context mContext, String action) {
        Intent mIntent = new Intent(mContext, QuickTouchService.class);
        mIntent.setAction(mContext.getPackageName() + action);
        mContext.startService(mIntent);
    }
}
