package com.lantelor.toylite.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.message.PushAgent;

/**
 * The BaseActivity template for screens that host support fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected abstract void initLayout();

    protected abstract void initVariables();

    protected abstract void initViews();

    protected abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same order as BaseActivity: layout, variables, views, data.
        initLayout();
        initVariables();
        initViews();
        loadData();

        PushAgent.getInstance(this).onAppStart();
    }
}
