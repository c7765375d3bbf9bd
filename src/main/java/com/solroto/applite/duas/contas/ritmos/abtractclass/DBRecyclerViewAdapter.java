/*
 * Adds an optional header row in front of a list. getItemCount counts the header as one extra row,
 * and getItemViewType marks position 0 as TYPE_HEADER when there is a header. Binding skips the
 * header and shifts every other position down by one before passing it to the subclass.
 */
package com.solroto.applite.duas.contas.ritmos.abtractclass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * RecyclerView adapter with an optional header view at position 0 followed by the items of
 * mListObjects. Subclasses bind the items with positions into the list.
 */
public abstract class DBRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    protected Context mContext;
    protected ArrayList<? extends Object> mListObjects;
    protected View mHeaderView;

    public DBRecyclerViewAdapter(Context mContext, ArrayList<? extends Object> mListObjects, View mHeaderView) {
        this.mContext = mContext;
        this.mListObjects = mListObjects;
        this.mHeaderView = mHeaderView;
    }

    public boolean isHeader(int position) {
        // Without a header no position is a header, so position 0 is an ordinary item.
        return mHeaderView != null && position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // For example, three items with a header give four rows, and three items without one give
        // three.
        return (mListObjects != null ? mListObjects.size() : 0) + (mHeaderView != null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header view is wrapped as it is and never bound, so it must be fully set up
            // before the adapter is created.
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        return onCreateNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeader(position)) {
            // For example, with a header, adapter position 3 binds item 2; without one it binds
            // item 3.
            onBindNormalViewHolder(holder, mHeaderView != null ? position - 1 : position);
        }
    }

    public abstract RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup v, int viewType);

    public abstract void onBindNormalViewHolder(RecyclerView.ViewHolder viewHolder, int position);
}
