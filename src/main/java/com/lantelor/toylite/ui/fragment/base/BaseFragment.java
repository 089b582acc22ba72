/*
 * onCreateView runs initVariables, initViews and loadData in that order and returns the view from
 * initViews. loadData therefore runs after the views exist, but before onCreateView hands the view
 * back.
 */
package com.lantelor.toylite.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment template in the BaseActivity order: variables, views, data. initViews returns the
 * fragment's view.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void initVariables();

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVariables();
        View view = initViews(inflater, container, savedInstanceState);
        loadData();
        return view;
    }
}
