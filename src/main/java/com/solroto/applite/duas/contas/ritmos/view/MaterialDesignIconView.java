package com.solroto.applite.duas.contas.ritmos.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that shows one icon glyph (the icon strings are plain Unicode symbols of the default
 * font).
 */
public class MaterialDesignIconView extends AppCompatTextView {

    public MaterialDesignIconView(Context context) {
        super(context);
    }

    public MaterialDesignIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialDesignIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
