/*
 * Holds the state shared by every home-grid cell: package, label, icon, a first-open flag and a
 * notification badge count. The subclasses set these, as do callers such as DBAppUtils.addApp and
 * FragmentHome.
 */
package com.solroto.applite.duas.contas.ritmos.models;

import android.graphics.drawable.Drawable;

/**
 * An app cell of the home grid: a clone (PackageAppData) or a suggested app (PreInstallAppData).
 */
public abstract class AppData {
    protected String packageName;
    protected String name;
    /**
     * The icon is transient, so serialization leaves the Drawable out.
     */
    protected transient Drawable icon;
    protected boolean isFirstOpen;
    /**
     * FragmentHome raises this by one for each notification.
     */
    protected int numberNotification;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        isFirstOpen = firstOpen;
    }

    public int getNumberNotification() {
        return numberNotification;
    }

    public void setNumberNotification(int numberNotification) {
        this.numberNotification = numberNotification;
    }
}
