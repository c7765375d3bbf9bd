/*
 * Passes the tag and message unchanged to Android's debug-level log.
 */
package com.solroto.applite.duas.contas.ritmos.utils;

import android.util.Log;

public class DBLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
