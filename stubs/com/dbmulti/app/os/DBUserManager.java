/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * its users; user 0 is named "Owner".
 */
package com.dbmulti.app.os;

public class DBUserManager {
    private static final DBUserManager sInstance = new DBUserManager();

    public static DBUserManager get() {
        return sInstance;
    }

    /** The name of user 0. */
    public String getUserName() {
        return "Owner";
    }
}
