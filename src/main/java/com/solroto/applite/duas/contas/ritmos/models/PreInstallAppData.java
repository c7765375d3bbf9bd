package com.solroto.applite.duas.contas.ritmos.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A suggested app that is not cloned yet; a tap on it starts cloning.
 */
public class PreInstallAppData extends AppData {

    public PreInstallAppData(Context mContext, String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }
}
