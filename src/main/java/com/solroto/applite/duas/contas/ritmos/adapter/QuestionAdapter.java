/*
 * ArrayAdapter of question strings that takes the row TextView the superclass builds, sets the
 * given typeface on it and attaches a click listener. The listener reports the row's position to
 * the one set through setOnClickItemListener.
 */
package com.solroto.applite.duas.contas.ritmos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the security questions in the question field's drop-down; a row tap hands its index to
 * OnClickItemListener.
 */
public class QuestionAdapter extends ArrayAdapter<String> {
    private final Typeface mTypeface;
    private OnClickItemListener onClickItemListener;

    public interface OnClickItemListener {
        void onClickItem(int index);
    }

    public QuestionAdapter(Context mContext, int resource, Typeface mTypeface, String[] mListQuestion) {
        super(mContext, resource, mListQuestion);
        this.mTypeface = mTypeface;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the resource layout's root being a TextView, which ArrayAdapter
        // requires when it is given no field id.
        TextView mView = (TextView) super.getView(position, convertView, parent);
        mView.setTypeface(mTypeface);
        // The listener is replaced on each bind, so a reused view reports the position it was last
        // bound to; with no listener set, a tap does nothing.
        mView.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClickItem(position);
            }
        });
        return mView;
    }
}
