/*
 * Shows the int stored by setTag as text in a single TextView. The text is set only once, when the
 * view is created, so setTag must be called before that to show up.
 */
package com.lantelor.toylite.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;

/**
 * 商城二级界面
 */
public class MallSubFragment extends BaseFragment {
    private TextView tv;
    private int tag = 0;

    @Override
    protected void initVariables() {

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall_sub, container, false);
        tv = (TextView) view.findViewById(R.id.tv);
        // Concatenating with "" turns the int into text: tag 3 shows "3", and an unset tag shows
        // "0".
        tv.setText("" + tag);
        return view;
    }

    @Override
    protected void loadData() {

    }

    /**
     * 设置tag
     */
    public void setTag(int tag) {
        // A call made after the view exists does not update tv.
        this.tag = tag;
    }
}
