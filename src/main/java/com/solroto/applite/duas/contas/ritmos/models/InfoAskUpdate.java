package com.solroto.applite.duas.contas.ritmos.models;

/**
 * An app the user was asked about before cloning it (kept in app_info_ask_update.dat), and whether
 * its last install in the engine failed.
 */
public class InfoAskUpdate {
    private String packageName;
    private boolean isInstalledError;

    public InfoAskUpdate(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalledError() {
        return isInstalledError;
    }

    public void setInstalledError(boolean installedError) {
        isInstalledError = installedError;
    }
}
