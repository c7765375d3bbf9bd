/*
 * Fragment template: onCreateView stores the subclass's inflated layout in mRootView before
 * calling findView, so findView can look up views in it. The same view is then returned to the
 * fragment manager.
 */
package com.solroto.applite.duas.contas.ritmos.abtractclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments: mRootView is the inflated layout, and findView sets up its views.
 */
public abstract class DBFragment extends Fragment implements IDBFragmentConstants {
    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = onInflateLayout(inflater, container, savedInstanceState);
        findView();
        return mRootView;
    }

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void findView();
}
