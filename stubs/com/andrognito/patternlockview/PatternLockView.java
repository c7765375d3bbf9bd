/*
 * Stand-in for PatternLockView of the com.andrognito.patternlockview library (not served): a small
 * replacement written for this project from its callers. It draws a 3 x 3 grid of dots; a drag joins
 * every dot it passes (each once) and tells the listeners; the view mode colours the path.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PatternLockView extends View {
    private static final int SIZE = 3;

    public enum PatternViewMode { CORRECT, WRONG }

    /** One dot of the grid. */
    public static final class Dot {
        private final int mRow, mColumn;

        Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() { return mRow; }

        public int getColumn() { return mColumn; }
    }

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final List<Dot> mPattern = new ArrayList<>();
    private final boolean[] mUsed = new boolean[SIZE * SIZE];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private PatternViewMode mViewMode = PatternViewMode.CORRECT;
    private boolean isDrawing;
    private float mLastX, mLastY;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void setViewMode(PatternViewMode viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    /** Empties the pattern and calls onCleared. */
    public void clearPattern() {
        reset();
        for (PatternLockViewListener mListener : mListeners) mListener.onCleared();
    }

    private void reset() {
        mPattern.clear();
        Arrays.fill(mUsed, false);
        mViewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    /** Centre x of a column's dots, inside the padding (drawing and touch use it). */
    public float getDotCenterX(int column) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (column + 0.5f) / SIZE;
    }

    /** Centre y of a row's dots, inside the padding (drawing and touch use it). */
    public float getDotCenterY(int row) {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * (row + 0.5f) / SIZE;
    }

    /** A touch this close to a dot's centre hits it. */
    private float getHitRadius() {
        return Math.min(getDotCenterX(1) - getDotCenterX(0), getDotCenterY(1) - getDotCenterY(0)) * 0.35f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset(); // a new drag replaces the pattern still shown
                isDrawing = true;
                mLastX = x;
                mLastY = y;
                addDotsAlong(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrawing) addDotsAlong(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (!isDrawing) break;
                addDotsAlong(x, y);
                isDrawing = false;
                if (!mPattern.isEmpty()) {
                    List<Dot> mDone = new ArrayList<>(mPattern);
                    for (PatternLockViewListener mListener : mListeners) mListener.onComplete(mDone);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDrawing = false;
                break;
        }
        invalidate();
        return true;
    }

    /** Adds, in the order met, each unused dot near the segment from the last point to (x, y). */
    private void addDotsAlong(float x, float y) {
        float dx = x - mLastX, dy = y - mLastY, len2 = dx * dx + dy * dy, radius = getHitRadius();
        List<float[]> mHits = new ArrayList<>();
        for (int i = 0; i < SIZE * SIZE; i++) {
            float cx = getDotCenterX(i % SIZE) - mLastX, cy = getDotCenterY(i / SIZE) - mLastY;
            float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (cx * dx + cy * dy) / len2));
            if (!mUsed[i] && Math.hypot(cx - t * dx, cy - t * dy) <= radius) mHits.add(new float[]{t, i});
        }
        Collections.sort(mHits, (a, b) -> Float.compare(a[0], b[0]));
        for (float[] mHit : mHits) {
            int i = (int) mHit[1];
            if (mPattern.isEmpty()) {
                for (PatternLockViewListener mListener : mListeners) mListener.onStarted();
            }
            mUsed[i] = true;
            mPattern.add(new Dot(i / SIZE, i % SIZE));
            for (PatternLockViewListener mListener : mListeners) mListener.onProgress(new ArrayList<>(mPattern));
        }
        mLastX = x;
        mLastY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHitRadius();
        int color = mViewMode == PatternViewMode.WRONG ? 0xFFFF4081 : 0xFFFFFFFF;
        mPath.reset();
        for (int i = 0; i < mPattern.size(); i++) {
            float x = getDotCenterX(mPattern.get(i).mColumn), y = getDotCenterY(mPattern.get(i).mRow);
            if (i == 0) mPath.moveTo(x, y);
            else mPath.lineTo(x, y);
        }
        if (isDrawing && !mPattern.isEmpty()) mPath.lineTo(mLastX, mLastY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 4);
        mPaint.setColor(color);
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < SIZE * SIZE; i++) {
            mPaint.setColor(mUsed[i] ? color : 0xB3FFFFFF);
            canvas.drawCircle(getDotCenterX(i % SIZE), getDotCenterY(i / SIZE), radius / (mUsed[i] ? 2 : 4), mPaint);
        }
    }
}
