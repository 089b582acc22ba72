/*
 * Hosts a search box above two fragments, one showing search conditions and one showing results,
 * and keeps exactly one of them visible depending on the box's text. Typing only toggles the clear
 * icon; a search runs when the IME search action, the Enter key, the search text, or
 * hotOrHistorySearch calls search(). search() trims the query, hides the keyboard, asks the result
 * fragment to search, and moves the query to the front of the stored history. Emptying the box
 * switches back to the condition fragment. initVariables must run before initViews, because
 * initETHint reads search_key, which getExtra sets.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.base.BaseFragmentActivity;
import com.lantelor.toylite.ui.customviews.CustomEditText;
import com.lantelor.toylite.ui.fragment.MallSearchConditionFragment;
import com.lantelor.toylite.ui.fragment.MallSearchResultFragment;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.SystemStatusManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索商城宝贝
 */
public class MallSearchActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    /**
     * Points to the live activity from initVariables until onDestroy, then becomes null, so any
     * caller must check it for null first.
     */
    public static MallSearchActivity instance = null;
    private ImageView iv_back = null;
    private CustomEditText et_content = null;
    private ImageView iv_clear = null;// 清除按钮
    private TextView tv_search = null;
    /**
     * Used only as the hint; search() reads the field's text, so an empty box showing this hint
     * does not search.
     */
    private String search_key = null;// 控件默认搜索关键字
    private SharedPreferencesUtil sp = null;
    /**
     * Starts true to match the empty box, so afterTextChanged acts only when the text switches
     * between empty and non-empty.
     */
    private boolean isnull = true;// true表示输入框为空

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_mall_search);
    }

    @Override
    protected void initVariables() {
        instance = this;
        getExtra();
        sp = new SharedPreferencesUtil(this);
        UMengStatistics.onEvent(this, "search_click");
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.back);
        et_content = (CustomEditText) findViewById(R.id.et_content);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        tv_search = (TextView) findViewById(R.id.tv_search);

        // Focus is requested before showInputManager so the delayed keyboard attaches to this
        // field.
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        // 输入键盘的推出
        showInputManager();

        iv_back.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_content.addTextChangedListener(this);
        et_content.setOnTouchListener(this);// 设置图标可点击
        tv_search.setOnClickListener(this);
        initETHint();
        // ----------------显示Fragment
        showFragment();
    }

    /**
     * If there is no intent or no extras, search_key stays null and setHint(null) shows no hint.
     */
    private void getExtra() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle data = intent.getExtras();
            if (null != data) {
                search_key = data.getString("key");
                LogUtil.record(Constants.TAG, "key:" + search_key);
            }
        }
    }

    private void initETHint() {
        et_content.setHint(search_key);
        et_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Either the IME search action or an Enter key event starts a search; returning
                // true consumes the event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.iv_clear:
                clear();
                break;
            case R.id.tv_search:
                search();
                break;
        }
    }

    /**
     * 点击搜索传键盘回车事件
     */
    private void search() {
        // Trimmed, so input of only spaces returns without searching or touching history.
        String content = et_content.getText().toString().trim();
        if (content.equals("")) {
            return;
        }
        // Writes the trimmed text back, which fires afterTextChanged; since it is non-empty, that
        // only shows the clear icon.
        et_content.setText(content);
        hideInputManager();
        // The text is non-empty now, so showFragment runs the result search.
        showFragment();

        // Removing and then inserting at index 0 keeps one copy, newest first: ["a","b","c"]
        // searched with "b" becomes ["b","a","c"].
        List<String> keys = sp.get_mall_search_history();
        if (keys.contains(content)) {
            keys.remove(content);
        }
        keys.add(0, content);
        sp.set_mall_search_history(keys);
    }

    /**
     * 清除搜索框内的内容
     */
    private void clear() {
        // Emptying the text fires afterTextChanged, which hides the icon and returns to the
        // condition fragment; the hint is cleared too, so the default keyword disappears.
        if (!et_content.getText().toString().trim().equals("")) {
            et_content.setText("");
        }
        et_content.setHint("");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int curX = (int) event.getX();
                // A release within 38 pixels of the right edge counts as a tap on the clear area:
                // with a width of 600, x must exceed 562, and the box must hold text.
                if ((curX > v.getWidth() - 38) && !TextUtils.isEmpty(et_content.getText())) {
                    et_content.setText("");
                    // The touch is passed to the field while its input type is TYPE_NULL, and the
                    // saved type is restored right after.
                    int cacheInputType = et_content.getInputType();// 备份当前输入类型
                    et_content.setInputType(InputType.TYPE_NULL);// 设置当前输入类型为null
                    et_content.onTouchEvent(event);// 接受点击
                    et_content.setInputType(cacheInputType);// 恢复当前输入类型
                    ret = true;
                }
                break;
        }
        // Returns true only when the clear area handled the touch; other touches keep their normal
        // behaviour.
        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 输入框变化处理
     */
    @Override
    public void afterTextChanged(Editable s) {
        {
            // Only becoming empty changes the fragment; becoming non-empty just shows the clear
            // icon, and results wait for search().
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    iv_clear.setVisibility(View.GONE);
                    isnull = true;
                    showFragment();
                }
            } else {
                if (isnull) {
                    iv_clear.setVisibility(View.VISIBLE);
                    isnull = false;
                }
            }
        }
    }

    /**
     * 显示采取哪一个Fragment，没有输入:搜索条件,有输入:搜索结果
     */
    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // Both fragments come from the layout by id and must exist, since both are hidden
        // unconditionally below.
        MallSearchConditionFragment mallSearchConditionFragment = (MallSearchConditionFragment) fm.findFragmentById(R.id.mallSearchConditionFragment);
        MallSearchResultFragment mallSearchResultFragment = (MallSearchResultFragment) fm.findFragmentById(R.id.mallSearchResultFragment);

        FragmentTransaction transaction = fm.beginTransaction();

        // Hiding both first means exactly one is shown when the transaction commits.
        transaction.hide(mallSearchConditionFragment).hide(mallSearchResultFragment);

        if ((et_content.getText().toString().trim()).equals("")) {// 如果没有搜索内容则显示搜索条件控件
            transaction.show(mallSearchConditionFragment);
            transaction.commit();
            // commit() only schedules the transaction, so the refresh can run before the fragment
            // is actually shown.
            mallSearchConditionFragment.refreshData();
        } else {
            mallSearchResultFragment.search(et_content.getText().toString().trim());
            transaction.show(mallSearchResultFragment);
            transaction.commit();
        }
    }

    /**
     * 输入键盘的推出
     */
    private void showInputManager() {
        // Shows the keyboard about 1000 ms later on the Timer's own thread, and the task cancels
        // its Timer after one run.
        final Timer ti = new Timer();
        ti.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_content, 0);
                ti.cancel();
            }
        }, 1000);
    }

    /**
     * 搜索框后收键盘
     */
    public void hideInputManager() {
        // Uses the same one-shot 1000 ms delay, so the keyboard closes about a second after a
        // search.
        final Timer tia = new Timer();
        tia.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                tia.cancel();
            }
        }, 1000);
    }

    /**
     * 热门标签与历史搜索的点击回调
     */
    public void hotOrHistorySearch(String condition) {
        // Setting the text first lets search() trim it, run it and record it in history.
        et_content.setText(condition);
        search();
    }

}
