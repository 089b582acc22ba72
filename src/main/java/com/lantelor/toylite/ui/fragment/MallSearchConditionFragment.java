/*
 * Shows the mall search keyword page: eight fixed keyword buttons and a history list read through
 * SharedPreferencesUtil. Tapping a button or a history row passes its trimmed text to
 * MallSearchActivity.instance.hotOrHistorySearch; the call is skipped when that static instance is
 * null. The history is filled only by refreshData, since loadData does nothing. The footer clears
 * the history by saving an empty list, hides the history decorations and reloads.
 */
package com.lantelor.toylite.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.MallSearchActivity;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城搜索关键字
 */
public class MallSearchConditionFragment extends BaseFragment implements View.OnClickListener {
    private ListView lstv;
    /**
     * tv_searchs has exactly 8 slots, matching the ids tv_search_1 to tv_search_8. The loop in
     * initViews sets a listener on each one, so a missing view id would cause a
     * NullPointerException there.
     */
    private TextView tv_header, tv_footer, tv_searchs[] = new TextView[8];
    private View v_line_1, v_line_2;
    private SharedPreferencesUtil sp;

    @Override
    protected void initVariables() {
        sp = new SharedPreferencesUtil(this.getActivity());
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall_search_condition, container, false);
        lstv = (ListView) view.findViewById(R.id.lstv);
        tv_header = (TextView) view.findViewById(R.id.tv_header);
        tv_footer = (TextView) view.findViewById(R.id.tv_footer);
        v_line_1 = view.findViewById(R.id.ll_line_1);
        v_line_2 = view.findViewById(R.id.ll_line_2);
        // The history header, footer and divider lines start hidden; only refreshData shows them,
        // and only when the history is not empty.
        tv_header.setVisibility(View.GONE);
        tv_footer.setVisibility(View.GONE);
        v_line_1.setVisibility(View.GONE);
        v_line_2.setVisibility(View.GONE);
        lstv.setHeaderDividersEnabled(false);
        lstv.setFooterDividersEnabled(false);
        tv_footer.setOnClickListener(this);
        tv_searchs[0] = (TextView) view.findViewById(R.id.tv_search_1);
        tv_searchs[1] = (TextView) view.findViewById(R.id.tv_search_2);
        tv_searchs[2] = (TextView) view.findViewById(R.id.tv_search_3);
        tv_searchs[3] = (TextView) view.findViewById(R.id.tv_search_4);
        tv_searchs[4] = (TextView) view.findViewById(R.id.tv_search_5);
        tv_searchs[5] = (TextView) view.findViewById(R.id.tv_search_6);
        tv_searchs[6] = (TextView) view.findViewById(R.id.tv_search_7);
        tv_searchs[7] = (TextView) view.findViewById(R.id.tv_search_8);
        for (int i = 0; i < tv_searchs.length; i++) {
            tv_searchs[i].setOnClickListener(this);
        }
        return view;
    }

    @Override
    protected void loadData() {

    }

    public void refreshData() {
        List<String> items = sp.get_mall_search_history();
        // With an empty history the decorations are left as they are and no item listener is set,
        // but the adapter is still replaced, so old rows disappear.
        if (!items.isEmpty()) {
            tv_header.setVisibility(View.VISIBLE);
            tv_footer.setVisibility(View.VISIBLE);
            v_line_1.setVisibility(View.VISIBLE);
            v_line_2.setVisibility(View.VISIBLE);
            lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // The row text is read from the text1 view of listview_simple_item, not from
                    // the adapter data.
                    TextView tv = (TextView) v.findViewById(R.id.text1);
                    String key = tv.getText().toString().trim();
                    if (MallSearchActivity.instance != null) {
                        MallSearchActivity.instance.hotOrHistorySearch(key);
                    }
                }
            });
        }
        lstv.setAdapter(new ArrayAdapter<String>(this.getContext(), R.layout.listview_simple_item, items));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_1:
            case R.id.tv_search_2:
            case R.id.tv_search_3:
            case R.id.tv_search_4:
            case R.id.tv_search_5:
            case R.id.tv_search_6:
            case R.id.tv_search_7:
            case R.id.tv_search_8:
                TextView tv = ((TextView) v);
                String search_key = tv.getText().toString().trim();
                if (MallSearchActivity.instance != null) {
                    MallSearchActivity.instance.hotOrHistorySearch(search_key);
                }
                break;
            case R.id.tv_footer:
                List<String> items = new ArrayList<>();
                // Saving an empty list is what clears the stored history.
                sp.set_mall_search_history(items);
                tv_header.setVisibility(View.GONE);
                tv_footer.setVisibility(View.GONE);
                v_line_1.setVisibility(View.GONE);
                v_line_2.setVisibility(View.GONE);
                // refreshData now reads the empty history, so it installs an empty adapter and
                // leaves the decorations hidden.
                refreshData();
                break;
        }
    }
}
