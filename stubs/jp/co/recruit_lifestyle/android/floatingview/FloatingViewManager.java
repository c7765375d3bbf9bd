/*
 * Stand-in for FloatingViewManager of the jp.co.recruit_lifestyle floatingview library (not served):
 * a small replacement written for this project from its caller. It adds views to the window manager
 * as overlays at a given place and size, lets them be dragged (a tap still clicks) and removes them.
 * It has no trash view.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {
    private final WindowManager mWindowManager;
    private final FloatingViewListener mListener;
    private final int mTouchSlop;
    private final List<View> mViews = new ArrayList<>();
    private boolean isTrashViewEnabled;

    /** Where and how big a floating view is (x is always 0, the left edge). */
    public static class Options {
        public int floatingViewY;
        public int floatingViewWidth;
        public int floatingViewHeight;
    }

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Only kept: this stand-in has no trash view. */
    public void setTrashViewEnabled(boolean enabled) {
        isTrashViewEnabled = enabled;
    }

    /** Adds the view as a draggable overlay window at (0, options.floatingViewY). */
    public void addViewToWindow(View view, Options options) {
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(options.floatingViewWidth,
                options.floatingViewHeight, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.x = 0;
        mParams.y = options.floatingViewY;
        view.setOnTouchListener(new DragListener(mParams));
        mWindowManager.addView(view, mParams);
        mViews.add(view);
    }

    /** Removes every view added here, then calls onFinishFloatingView. */
    public void removeAllViewToWindow() {
        for (View mView : mViews) {
            mWindowManager.removeViewImmediate(mView);
        }
        mViews.clear();
        mListener.onFinishFloatingView();
    }

    /** Moves the window with the finger; a touch that moved less than the slop is a click. */
    private class DragListener implements View.OnTouchListener {
        private final WindowManager.LayoutParams mParams;
        private float mDownX, mDownY;
        private int mStartX, mStartY;
        private boolean isMoved;

        DragListener(WindowManager.LayoutParams params) {
            mParams = params;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                isMoved = false;
            } else if (action == MotionEvent.ACTION_MOVE && (isMoved || Math.hypot(dx, dy) >= mTouchSlop)) {
                isMoved = true;
                mParams.x = mStartX + (int) dx;
                mParams.y = mStartY + (int) dy;
                mWindowManager.updateViewLayout(view, mParams);
            } else if (action == MotionEvent.ACTION_UP) {
                if (!isMoved) view.performClick();
                mListener.onTouchFinished(false, mParams.x, mParams.y);
            }
            return true;
        }
    }
}
