/*
 * Starts a multi-app virtualization core when the process starts and configures it per process
 * kind. attachBaseContext turns off two manifest switches and then starts the core with the base
 * context. onCreate then registers an initializer whose callbacks the core invokes depending on
 * which process is running. The main process starts the OneSignal push client. Virtual processes
 * install component, phone-info and task-description delegates. The server process installs an
 * app-request listener and marks five outside packages as visible.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.solroto.applite.duas.contas.ritmos.constants.IClonarAppContants;
import com.solroto.applite.duas.contas.ritmos.delegate.DBAppRequestListener;
import com.solroto.applite.duas.contas.ritmos.delegate.DBComponentDelegate;
import com.solroto.applite.duas.contas.ritmos.delegate.DBPhoneInfoDelegate;
import com.solroto.applite.duas.contas.ritmos.delegate.DBTaskDescriptionDelegate;
import com.dbmulti.app.client.component.DBMultiAppBasicManifest;
import com.dbmulti.app.client.core.DBMultiAppCore;
import com.onesignal.OneSignal;

/**
 * Clonar Application class
 *
 */
public class ClonarApplication extends MultiDexApplication implements IClonarAppContants {

    protected static final String TAG = ClonarApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        initVirtualCore();
    }

    /**
     * Initialize virtual core
     */
    private void initVirtualCore() {
        // The anonymous initializer captures this local, which is effectively final, so every
        // callback configures the same singleton.
        DBMultiAppCore mDB = DBMultiAppCore.getInstance();
        mDB.initialize(new DBMultiAppCore.VirtualInitializer() {
            @Override
            public void onMainProcess() {
                OneSignal.startInit(ClonarApplication.this.getApplicationContext()).init();
            }

            @Override
            public void onVirtualProcess() {
                mDB.setComponentDelegate(new DBComponentDelegate());
                mDB.setPhoneInfoDelegate(new DBPhoneInfoDelegate());
                mDB.setTaskDescriptionDelegate(new DBTaskDescriptionDelegate());
            }

            @Override
            public void onServerProcess() {
                mDB.setAppRequestListener(new DBAppRequestListener(ClonarApplication.this));
                mDB.addVisibleOutsidePackage("com.facebook.katana");
                mDB.addVisibleOutsidePackage("com.whatsapp");
                mDB.addVisibleOutsidePackage("com.facebook.orca");
                mDB.addVisibleOutsidePackage("com.google.android.gm");
                mDB.addVisibleOutsidePackage("com.android.chrome");
            }
        });
        // The handler only logs the throwable's message, so neither the stack trace nor the
        // exception itself is passed on.
        mDB.setCrashHandler((thread, throwable) -> {
            // Custom crash handle
            Log.e("DCM", "=======>FUCK YOU=" + throwable.getMessage());
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both switches are written before startup is called, so they are already set when the
        // core starts.
        DBMultiAppBasicManifest.ENABLE_IO_REDIRECT = false;
        DBMultiAppBasicManifest.ENABLE_INNER_SHORTCUT = false;
        // Any Throwable from startup is caught and printed, so attachBaseContext returns normally
        // and onCreate still goes on to initVirtualCore.
        try {
            DBMultiAppCore.getInstance().startup(base);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
