package com.solroto.applite.duas.contas.ritmos.constants;

import com.solroto.applite.duas.contas.ritmos.R;

/**
 * App-wide package lists. The three LIST_FILER_*_SYSTEM_APPS arrays are read with the same index and
 * must keep the same length.
 */
public interface IClonarAppContants {
    /**
     * Launchers are never cloned nor shown in the clone grid.
     */
    String[] LIST_FILER_LAUNCHER = {"com.android.launcher", "com.android.launcher3",
            "com.google.android.apps.nexuslauncher", "com.sec.android.app.launcher"};

    /**
     * Suggested apps shown in the home grid while fewer than 6 clones exist.
     */
    String[] LIST_FILER_PKG_SYSTEM_APPS = {"com.facebook.katana", "com.whatsapp", "com.facebook.orca",
            "com.instagram.android", "com.google.android.gm", "com.twitter.android"};
    String[] LIST_FILER_NAME_SYSTEM_APPS = {"Facebook", "WhatsApp", "Messenger", "Instagram", "Gmail", "Twitter"};
    int[] LIST_FILER_ICON_RES_SYSTEM_APPS = {R.drawable.ic_app_facebook, R.drawable.ic_app_whatsapp,
            R.drawable.ic_app_messenger, R.drawable.ic_app_instagram, R.drawable.ic_app_gmail, R.drawable.ic_app_twitter};

    /**
     * Apps that ask before they are cloned, besides every com.google.android.* one.
     */
    String[] LIST_FILER_PKG_ASK_UPDATE_APPS = {"com.android.vending", "com.android.chrome"};
}
