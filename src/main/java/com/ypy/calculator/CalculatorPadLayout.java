/*
 * Gives every child the same exact cell size and places child i at column i % columns and row i /
 * columns, filling each row left to right; the layout itself takes the full size its parent
 * offers.
 */
package com.ypy.calculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out row by row in a grid of equal cells that fills the layout: the number of
 * columns comes from android:columnCount (1 if absent), the rows from the number of children.
 */
public class CalculatorPadLayout extends ViewGroup {

    private final int mColumns;

    public CalculatorPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatorPadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnCount}, defStyle, 0);
        // The floor of 1 keeps a zero or negative count from causing a division by zero in
        // onMeasure and onLayout.
        mColumns = Math.max(1, a.getInt(0, 1));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Rows round up: 10 children in 4 columns give (10 + 3) / 4 = 3 rows, the last one only
        // partly filled.
        int rows = Math.max(1, (getChildCount() + mColumns - 1) / mColumns);
        int cellWidth = MeasureSpec.makeMeasureSpec(width / mColumns, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / rows, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Offsets use the measured cell size, which is the same for every child; with a width
            // of 1000 and 3 columns, each cell is 333 px and 1 px stays empty at the right.
            int x = i % mColumns * child.getMeasuredWidth();
            int y = i / mColumns * child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
