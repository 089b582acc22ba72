/*
 * Lists goods that match a comma-separated label set passed in the "label" extra, with up to five
 * removable label chips and a three-option sort menu. Every change of labels or sort sends a
 * SEARCH_BY_LABEL request carrying the current label string and sort index. The single callback
 * rebuilds goodsList from the matching shelf rows followed by guess items. Removing the last label
 * closes the screen. The result text counts single goods, worked out from shelf rows that each
 * hold one or two goods.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.customviews.PullableListView;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MallShelfAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class FlagResultActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener, PullableListView.OnPullDownLoadListener {

    /**
     * Inflated header holding the no-goods notice, which is shown only when a search returns no
     * matching rows.
     */
    private View header;
    private LinearLayout ll_no_goods;

    private PullableListView lstv = null;

    /**
     * page is never changed in this class, so it stays 1 and every successful reply clears the
     * list first.
     */
    private int page = 1;
    /**
     * Passed only to the list view through setPageSize; it is not part of the search request.
     */
    private int pagesize = 10000;

    private MallShelfAdapter adapter;

    private List<Shelf> goodsList = new ArrayList<Shelf>();
    private TextView resultTxt;

    private ImageView iv_back;
    /**
     * Chip frames and their texts are parallel arrays indexed 0 to 4; visible chips always fill
     * the lowest indexes, both after loading and after a removal.
     */
    private FrameLayout[] flag = new FrameLayout[5];
    private TextView[] flagList = new TextView[5];
    private TextView selectBup;
    private ImageView sortBup;
    private LinearLayout[] sortTypeBup = new LinearLayout[3];
    private ImageView[] sortFlag = new ImageView[3];
    private LinearLayout sortPage;

    /**
     * The current comma-separated label string; it serves as the request key and as the source of
     * the chip texts.
     */
    private String seatch_key;

    /**
     * The sort index sent with each request; it is kept when labels are removed.
     */
    private int sort = 0; // 排序类型 0 / 1 / 2


    @Override
    protected void initLayout() {

        SystemStatusManager.setTranslucentStatus(this,R.color.c_status_color);

        setContentView(R.layout.flag_result_layout);
    }


    @Override
    protected void initVariables() {

    }


    @Override
    protected void initViews() {

        header= LayoutInflater.from(this).inflate(R.layout.header_ll_no_goods, null);
        ll_no_goods = (LinearLayout) header.findViewById(R.id.ll_no_goods);
        lstv = (PullableListView) findViewById(R.id.lstv);
        lstv.addHeaderView(header);

        lstv.setPageSize(pagesize);

        lstv.setRefreshEnable(false);
        lstv.setLoadEnable(false);

        lstv.setOnPullDownLoadListener(this);

        ll_no_goods.setVisibility(View.GONE);

        adapter = new MallShelfAdapter(this, goodsList);
        adapter.set_type(1);
        lstv.setAdapter(adapter);

        int[] f = {R.id.flag0,R.id.flag1,R.id.flag2,R.id.flag3,R.id.flag4};
        int[] ft = {R.id.flagTxt0,R.id.flagTxt1,R.id.flagTxt2,R.id.flagTxt3,R.id.flagTxt4};

        // Chip ids are looked up by position, so flag[i] and flagList[i] refer to the same chip.
        for(int i = 0 ; i < 5; i++){
            flag[i] = (FrameLayout) findViewById(f[i]);
            flag[i].setOnClickListener(this);
            flagList[i] = (TextView) findViewById(ft[i]);
        }

        resultTxt = (TextView) findViewById(R.id.resultTxt);

        selectBup = (TextView) findViewById(R.id.selectBup);
        selectBup.setOnClickListener(this);

        sortBup = (ImageView) findViewById(R.id.sortBup);
        sortBup.setOnClickListener(this);

        int[] sf = {R.id.sortFlag0,R.id.sortFlag1,R.id.sortFlag2};
        int[] stb = {R.id.sortTypeBup0,R.id.sortTypeBup1,R.id.sortTypeBup2};

        for(int i = 0 ; i < 3; i++){
            sortFlag[i] = (ImageView) findViewById(sf[i]);
            sortTypeBup[i] = (LinearLayout) findViewById(stb[i]);
            sortTypeBup[i].setOnClickListener(this);
        }

        sortPage = (LinearLayout) findViewById(R.id.sortPage);//排序类型选择视图

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }


    @Override
    protected void loadData() {

        seatch_key = getExtras("label");

        // Each label fills the next chip in order, so this loop relies on at most five labels;
        // getExtras yields "0" when extras are missing, which shows as a single chip.
        String[] list = seatch_key.split(",");

        for(int i = 0; i < list.length; i++){
            flagList[i].setText(list[i]);
            flag[i].setVisibility(View.VISIBLE);
        }

        getData();
    }

    void showSelectFlag(String flagTxt){

        // replace removes every occurrence of the chip text and leaves empty segments that the
        // rebuild below skips; e.g. a,b,c minus b gives a,,c and then a,c.
        seatch_key = seatch_key.replace(flagTxt, "");

        // Removing the only remaining label leaves an empty key and closes the screen without a
        // new search.
        if(seatch_key.equals("")){
            finish();
        }else{

            String[] list = seatch_key.split(",");
            int id = 0;
            // All chips are hidden first, then the remaining labels are packed into the lowest
            // chips so that no gaps appear.
            for(int i = 0; i < flag.length; i++){
                flag[i].setVisibility(View.INVISIBLE);
            }

            seatch_key = "";

            for(int i = 0; i < list.length; i++){
                if(!list[i].equals("")){
                    flag[id].setVisibility(View.VISIBLE);
                    flagList[id].setText(list[i]);
                    id++;

                    seatch_key += list[i] + ",";
                }
            }

            // Drops the trailing comma added after the last label.
            seatch_key = seatch_key.substring(0, seatch_key.length() - 1);

            getData();

            UserInfoUtil.log(seatch_key);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.selectBup:
                finish();
                break;
            // Each chip passes its current text, which after repacking can differ from the label
            // it showed at load time.
            case R.id.flag0:
                String f0 = flagList[0].getText().toString();
                showSelectFlag(f0);
                break;
            case R.id.flag1:
                String f1 = flagList[1].getText().toString();
                showSelectFlag(f1);
                break;
            case R.id.flag2:
                String f2 = flagList[2].getText().toString();
                showSelectFlag(f2);
                break;
            case R.id.flag3:
                String f3 = flagList[3].getText().toString();
                showSelectFlag(f3);
                break;
            case R.id.flag4:
                String f4 = flagList[4].getText().toString();
                showSelectFlag(f4);
                break;
            case R.id.sortBup:
                // Toggles the sort menu; choosing an option below also hides it.
                if(sortPage.getVisibility() == View.VISIBLE){
                    sortPage.setVisibility(View.INVISIBLE);
                }else{
                    sortPage.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.sortTypeBup0:
                // Marks only the chosen option, stores its index and searches again with the same
                // labels.
                sortFlag[0].setVisibility(View.VISIBLE);
                sortFlag[1].setVisibility(View.INVISIBLE);
                sortFlag[2].setVisibility(View.INVISIBLE);
                sortPage.setVisibility(View.INVISIBLE);
                sort = 0;
                getData();
                break;
            case R.id.sortTypeBup1:
                sortFlag[0].setVisibility(View.INVISIBLE);
                sortFlag[1].setVisibility(View.VISIBLE);
                sortFlag[2].setVisibility(View.INVISIBLE);
                sortPage.setVisibility(View.INVISIBLE);
                sort = 1;
                getData();
                break;
            case R.id.sortTypeBup2:
                sortFlag[0].setVisibility(View.INVISIBLE);
                sortFlag[1].setVisibility(View.INVISIBLE);
                sortFlag[2].setVisibility(View.VISIBLE);
                sortPage.setVisibility(View.INVISIBLE);
                sort = 2;
                getData();
                break;
        }
    }

    private void getData(){
        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(this);

        // Sends the request type, label string and sort index as strings; the reply arrives in
        // onHttpAsyncCallBack.
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.SEARCH_BY_LABEL),String.valueOf(seatch_key),String.valueOf(sort));
    }


    /**
     * Returns the extra as a String, or "0" when the intent or its extras bundle is missing.
     */
    private String getExtras(String key) {
        Intent intent = getIntent();

        if(intent != null){
            Bundle data = intent.getExtras();

            if(data != null){
                return (String) data.get(key);
            }
        }

        return "0";
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {

        int request_code = Integer.parseInt((String)params[0]);
        int rst = Integer.parseInt((String)params[1]);

        switch (request_code){

            case HttpAsync.SEARCH_BY_LABEL:

                // The list's loading state is ended before the result is checked, so it is reset
                // on failure too.
                lstv.onLoadComplete();

                if(1 == rst){

                    if(1 == page)goodsList.clear();

                    // 获取筛选出的商品
                    List<Shelf> items = (List<Shelf>)params[2];

                    // 获取猜你喜欢商品
                    List<Shelf> guesses = (List<Shelf>)params[3];

                    // len counts goods, not shelf rows; it stays 0 when nothing matches.
                    int len = 0;

                    if (null != items && !items.isEmpty()) {

                        goodsList.addAll(items);

                        // Each Shelf row holds one or two goods, and only the last row is checked
                        // for a missing second; e.g. 3 rows whose last lacks goods2 give 3*2-1 =
                        // 5, while a single full row gives 2.
                        int count = items.size();

                        // setResultSize receives the row count, not the goods count.
                        lstv.setResultSize(count);

                        if(1 == count){

                            // 数量为单数
                            if(items.get(0).getGoods2() == null){

                                len = 1;
                            }
                            // 数量为双数
                            else{
                                len = 2;
                            }
                        }
                        else{

                            Shelf shelf = items.get(count - 1);

                            // 数量为单数
                            if(shelf.getGoods2() == null){

                                len = count * 2 - 1;
                            }
                            // 数量为双数
                            else{
                                len = count * 2;
                            }
                        }

                        // 去除没商品的图片
                        ll_no_goods.setVisibility(View.GONE);

                    }
                    else {
                        lstv.setResultSize(0);

                        ll_no_goods.setVisibility(View.VISIBLE);
                    }

                    // 获取猜你喜欢数据
                    if (!guesses.isEmpty()) {

                        // Guess items are appended after the matches, so they show in the same
                        // list but are not counted in len.
                        goodsList.addAll(guesses);
                    }
                    resultTxt.setText("筛选结果:有 " + len + "个 商品满足该条件");
                    adapter.notifyDataSetChanged();
                }
                else if(-1 == rst){
                    UIHelper.showMsg(this,"搜索失败");
                }else if (-1004 == rst) {
                    UIHelper.showServerException(this);
                }else if (-2 == rst) {
                    UIHelper.showJsonException(this);
                }
                break;

        }
    }

    @Override
    public void onPullDownLoad() {
        // Marks the list as loading and repeats the current search; onLoadComplete in the callback
        // clears that state.
        lstv.setLoading(true);
        getData();
    }
}
