/*
 * Handles install and uninstall requests raised by the DBMultiAppCore client, showing short toasts
 * built from format strings in the app resources. For an install it announces the path and runs
 * the install through the core singleton. It then tries to pre-optimize the installed package and
 * reports either an update, a fresh install or the error text.
 */
package com.solroto.applite.duas.contas.ritmos.delegate;

import android.content.Context;
import android.widget.Toast;

import com.solroto.applite.duas.contas.ritmos.R;
import com.dbmulti.app.client.core.DBMultiAppCore;
import com.dbmulti.app.remote.InstallResult;

public class DBAppRequestListener implements DBMultiAppCore.AppRequestListener {
    private final Context context;

    public DBAppRequestListener(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String path) {
        String msg = String.format(context.getString(R.string.format_installing), path);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        InstallResult res = DBMultiAppCore.getInstance().installPackage(path, 4);
        if (res.isSuccess) {
            try {
                // A failure in this step is only printed, so the install is still reported as done
                // afterwards.
                DBMultiAppCore.getInstance().preOpt(res.packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res.isUpdate) {
                msg = String.format(context.getString(R.string.format_updated_done), res.packageName);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                msg = String.format(context.getString(R.string.format_installed_done), res.packageName);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            msg = String.format(context.getString(R.string.format_installed_error), res.error);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestUninstall(String pkg) {
        String msg = String.format(context.getString(R.string.format_uninstall), pkg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
