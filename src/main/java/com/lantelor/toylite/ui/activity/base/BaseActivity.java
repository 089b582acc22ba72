/*
 * onCreate runs initLayout, initVariables, initViews and loadData in that fixed order, so
 * subclasses look up views only after setting content, then calls PushAgent's onAppStart.
 */
package com.lantelor.toylite.ui.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity {

    protected abstract void initLayout();

    protected abstract void initVariables();

    protected abstract void initViews();

    protected abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
        initVariables();
        initViews();
        loadData();

        PushAgent.getInstance(this).onAppStart();
    }
}
