/*
 * Runs mall keyword searches as network request 35 and shows the matching shelves, then the
 * guessed shelves, in one list. search stores the key, hides the list footer and sends the request
 * with the current page and a pagesize of 10000. A successful reply clears the list when page is
 * 1, appends the items, and shows the no-goods panel when there are none. It then appends the
 * guesses, notifies the adapter and recomputes the list height. Failure codes -1, -1004 and -2
 * each show their own message; other codes show nothing.
 */
package com.lantelor.toylite.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lantelor.customviews.PullableListView;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MallShelfAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.utils.ListViewUtils;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城搜索结果
 */
public class MallSearchResultFragment extends BaseFragment implements OnHttpAsyncCallBackListener, PullableListView.OnPullDownLoadListener {
    private LinearLayout ll_no_goods;
    private PullableListView lstv = null;
    private MallShelfAdapter adapter;
    private String seatch_key;
    /**
     * page is never reassigned in this class, so every request asks for page 1 and every
     * successful reply clears the list first.
     */
    private int page = 1, pagesize = 10000;
    private List<Shelf> goodsList = new ArrayList<Shelf>();

    @Override
    protected void initVariables() {

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall_search_result, container, false);
        ll_no_goods = (LinearLayout) view.findViewById(R.id.ll_no_goods);
        lstv = (PullableListView) view.findViewById(R.id.lstv);
        ll_no_goods.setVisibility(View.GONE);
        lstv.setPageSize(pagesize);
        lstv.setRefreshEnable(false);
        // Load-more is off, yet onPullDownLoad is still registered as the listener.
        lstv.setLoadEnable(false);
        lstv.setOnPullDownLoadListener(this);
        adapter = new MallShelfAdapter(this.getActivity(), goodsList);
        adapter.set_type(1);
        lstv.setAdapter(adapter);
        return view;
    }

    @Override
    protected void loadData() {

    }

    private void getData() {
        HttpAsync async = new HttpAsync(this.getActivity());
        async.addOnHttpAsyncCallBackListener(this);
        async.executeOnExecutor(ThreadPoolUtil.executorService,
                String.valueOf(35),
                String.valueOf(seatch_key),
                String.valueOf(page),
                String.valueOf(pagesize));
    }

    /**
     * 搜索商品信息
     */
    public void search(String condition) {
        seatch_key = condition;
        lstv.setFooterVisibility(View.INVISIBLE);
        getData();
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case 35://商城搜索
                // The list is told the load ended for every code-35 reply, before the result is
                // checked.
                lstv.onLoadComplete();
                if (1 == rst) {
                    if (1 == page) {
                        goodsList.clear();
                    }
                    List<Shelf> items = (List<Shelf>) params[2];
                    List<Shelf> guesses = (List<Shelf>) params[3];
                    if (items != null && !items.isEmpty()) {
                        goodsList.addAll(items);
                        int count = items.size();
                        // The result size counts only the matching items, not the guesses appended
                        // after them.
                        lstv.setResultSize(count);
                        ll_no_goods.setVisibility(View.GONE);
                    } else {
                        lstv.setResultSize(0);
                        // The no-goods panel is shown, but any guesses are still appended below
                        // it.
                        ll_no_goods.setVisibility(View.VISIBLE);
                    }
                    if (guesses != null && !guesses.isEmpty()) {
                        goodsList.addAll(guesses);
                    }
                    adapter.notifyDataSetChanged();
                    // The list height is recomputed after the new rows are set, so it matches the
                    // current item count.
                    ListViewUtils.setListViewHeightBasedOnChildren(lstv);
                } else {
                    if (-1 == rst) {
                        UIHelper.showMsg(this.getActivity(), "搜索失败");
                    } else if (-1004 == rst) {
                        UIHelper.showServerException(this.getActivity());
                    } else if (-2 == rst) {
                        UIHelper.showJsonException(this.getActivity());
                    }
                }
                break;
        }
    }

    @Override
    public void onPullDownLoad() {
        // Marks the list as loading, then repeats the request with the stored key and page.
        lstv.setLoading(true);
        getData();
    }
}
