/*
 * Stand-in for the PatternLockViewListener of the com.andrognito.patternlockview library (not served):
 * a small replacement written for this project. PatternLockView calls it while a pattern is drawn.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    /** The first dot of a drag was hit. */
    void onStarted();

    /** A dot was added; the list holds the dots so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger went up; the list holds the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** clearPattern emptied the pattern. */
    void onCleared();
}
