/*
 * Stand-in for the PatternLockUtils of the com.andrognito.patternlockview library (not served):
 * a small replacement written for this project. It turns a drawn pattern into the string saved as
 * the password.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /** The dots' indices (row * 3 + column) as digits in drawing order, e.g. "0124". */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder mBuilder = new StringBuilder();
        for (PatternLockView.Dot mDot : pattern) {
            mBuilder.append(mDot.getRow() * 3 + mDot.getColumn());
        }
        return mBuilder.toString();
    }
}
