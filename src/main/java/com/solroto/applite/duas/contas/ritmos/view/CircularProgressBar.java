/*
 * Adds nothing to ProgressBar: each constructor passes its arguments straight to the matching
 * super constructor, so the view can be built in code or inflated from a layout, with or without a
 * default style.
 */
package com.solroto.applite.duas.contas.ritmos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner shown while a list loads.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
