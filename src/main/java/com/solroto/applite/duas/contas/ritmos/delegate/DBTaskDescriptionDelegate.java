package com.solroto.applite.duas.contas.ritmos.delegate;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

import com.dbmulti.app.client.hook.delegate.TaskDescriptionDelegate;
import com.dbmulti.app.os.DBUserManager;

/**
 * Prefixes recent-task labels with the user name in brackets, e.g. "Mail" becomes "[Work] Mail".
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DBTaskDescriptionDelegate implements TaskDescriptionDelegate {

    @Override
    public ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription oldTaskDescription) {
        String labelPrefix = "[" + DBUserManager.get().getUserName() + "] ";
        // The startsWith check stops the prefix from being added twice when an already-prefixed
        // description comes back; one without a label (only a color or icon) is kept as it is.
        return oldTaskDescription.getLabel() != null && !oldTaskDescription.getLabel().startsWith(labelPrefix) ? new ActivityManager.TaskDescription(labelPrefix + oldTaskDescription.getLabel(), oldTaskDescription.getIcon(), oldTaskDescription.getPrimaryColor()) : oldTaskDescription;
    }
}
