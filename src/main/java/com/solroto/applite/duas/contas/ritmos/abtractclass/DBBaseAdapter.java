/*
 * Abstract BaseAdapter over an untyped list: count, item and id all come from mListObjects by
 * position, and getView always hands off to getNormalView. getAnimatedView is declared for
 * subclasses, but nothing here calls it.
 */
package com.solroto.applite.duas.contas.ritmos.abtractclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: the rows come from mListObjects and are built by getNormalView.
 */
public abstract class DBBaseAdapter extends BaseAdapter {
    protected Activity mContext;
    protected ArrayList<? extends Object> mListObjects;

    public DBBaseAdapter(Activity mContext, ArrayList<? extends Object> listObjects) {
        this.mContext = mContext;
        this.mListObjects = listObjects;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, and with zero rows the list view never asks getItem for a
        // position.
        return mListObjects != null ? mListObjects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNormalView(position, convertView, parent);
    }

    public abstract View getNormalView(int position, View convertView, ViewGroup parent);

    public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);
}
