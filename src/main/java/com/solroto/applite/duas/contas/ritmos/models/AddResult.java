package com.solroto.applite.duas.contas.ritmos.models;

/**
 * The outcome of cloning an app: the clone's data when the engine installed it.
 */
public class AddResult {
    private final PackageAppData appData;

    public AddResult(PackageAppData appData) {
        this.appData = appData;
    }

    public boolean isAddSuccess() {
        return appData != null;
    }

    public PackageAppData getAppData() {
        return appData;
    }
}
