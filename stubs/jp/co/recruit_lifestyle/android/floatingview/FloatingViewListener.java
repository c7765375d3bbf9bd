/*
 * Stand-in for the FloatingViewListener of the jp.co.recruit_lifestyle floatingview library (not
 * served): a small replacement written for this project. FloatingViewManager calls it.
 */
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    /** removeAllViewToWindow removed the floating views. */
    void onFinishFloatingView();

    /** A touch on a floating view ended with the window at (x, y); isFinishing is always false here. */
    void onTouchFinished(boolean isFinishing, int x, int y);
}
