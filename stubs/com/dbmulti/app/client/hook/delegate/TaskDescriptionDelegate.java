/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * DBMultiAppCore.launchApp hands a clone's task description to this hook.
 */
package com.dbmulti.app.client.hook.delegate;

import android.app.ActivityManager;

public interface TaskDescriptionDelegate {
    ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription oldTaskDescription);
}
