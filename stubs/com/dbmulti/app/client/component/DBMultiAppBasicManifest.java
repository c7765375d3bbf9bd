/*
 * Plain stand-in for the virtual app engine (com.dbmulti.app: not served anywhere, not rebuilt):
 * its manifest switches. The stand-in has no IO redirection nor inner shortcuts: only kept.
 */
package com.dbmulti.app.client.component;

public class DBMultiAppBasicManifest {
    public static boolean ENABLE_IO_REDIRECT = true;
    public static boolean ENABLE_INNER_SHORTCUT = true;
}
