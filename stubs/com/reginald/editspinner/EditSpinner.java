/*
 * Stand-in for EditSpinner of the com.reginald.editspinner library (not served): a small replacement
 * written for this project from its caller. A text field with a drop-down list (AutoCompleteTextView
 * gives setAdapter and showDropDown) that the text never filters; setEditable turns typing off/on.
 */
package com.reginald.editspinner;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class EditSpinner extends AutoCompleteTextView {
    private KeyListener mKeyListener;
    private int mInputType;

    public EditSpinner(Context context) {
        super(context);
        init();
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mKeyListener = getKeyListener();
        mInputType = getInputType();
        // No text is ever long enough to filter, so showDropDown lists every row.
        setThreshold(Integer.MAX_VALUE);
    }

    /** false: the text cannot be typed, but a tap still reaches the click listener. */
    public void setEditable(boolean editable) {
        setKeyListener(editable ? mKeyListener : null);
        if (editable) setRawInputType(mInputType);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setClickable(true);
    }
}
