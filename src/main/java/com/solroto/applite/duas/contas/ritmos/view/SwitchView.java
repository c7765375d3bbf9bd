package com.solroto.applite.duas.contas.ritmos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn by itself: a rounded track with a round thumb at its left (off) or right
 * (on). setBackgroundColor sets the track colour of the on state; the row around it takes the taps.
 */
public class SwitchView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mOnColor = Color.DKGRAY;
    private boolean isChecked;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        mOnColor = color;
        invalidate();
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2f;
        mPaint.setColor(isChecked ? mOnColor : Color.LTGRAY);
        mRect.set(0, h / 4f, w, h * 3 / 4f);
        canvas.drawRoundRect(mRect, r / 2f, r / 2f, mPaint);
        mPaint.setColor(isChecked ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(isChecked ? w - r : r, r, r * 0.8f, mPaint);
    }
}
