/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * what DBMultiAppCore.installPackage answers.
 */
package com.dbmulti.app.remote;

public class InstallResult {
    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;
}
