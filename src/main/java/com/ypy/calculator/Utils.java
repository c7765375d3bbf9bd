package com.ypy.calculator;

import android.os.Build;

/**
 * API level checks for the calculator.
 */
public class Utils {

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
