/*
 * Shows the user's reminders, parsed from a JSON string cached per uid in UserConfigDat. The first
 * reminder is highlighted with its day and a countdown. get_cache_data fills callList from the
 * cache in initViews before the adapter is attached, and loadData starts an HttpAsync request with
 * code 38. When that request reports 1, or when AddTixingActivity returns RESULT_OK, the cache is
 * parsed again into the same list and the adapter is notified.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.CallAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Call;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TixingActivity extends BaseActivity implements
		android.view.View.OnClickListener, OnHttpAsyncCallBackListener {

	private ImageView iv_back;
	private LinearLayout ll_add_tixing;
	private ListView lstv;
	private LinearLayout ll_line, ll_no_tixing;
	private TextView tv_no_tixing, tv_today;

	private RelativeLayout rl_nearest_tixing;
	private TextView tv_tixing_day, tv_tixing_content, tv_count_down;

	private List<Call> callList = new ArrayList<Call>();
	private CallAdapter adapter;

	@Override
	protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this,R.color.c_status_color);
		setContentView(R.layout.activity_tixing);
	}

	@Override
	protected void initVariables() {
		UMengStatistics.onEvent(TixingActivity.this, "tixing_click");
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_add_tixing = (LinearLayout) findViewById(R.id.ll_add_tixing);

		lstv = (ListView) findViewById(R.id.lstv);

		ll_line = (LinearLayout) findViewById(R.id.ll_line);
		ll_no_tixing = (LinearLayout) findViewById(R.id.ll_no_tixing);
		tv_no_tixing = (TextView) findViewById(R.id.tv_no_tixing);
		tv_today = (TextView) findViewById(R.id.tv_today);

		rl_nearest_tixing = (RelativeLayout) findViewById(R.id.rl_nearest_tixing);
		tv_tixing_day = (TextView) findViewById(R.id.tv_tixing_day);
		tv_tixing_content = (TextView) findViewById(R.id.tv_tixing_content);
		tv_count_down = (TextView) findViewById(R.id.tv_count_down);

		tv_no_tixing.getPaint().setFakeBoldText(true);
		tv_count_down.getPaint().setFakeBoldText(true);

		iv_back.setOnClickListener(this);
		ll_add_tixing.setOnClickListener(this);

		// Parses the cache before the adapter is created, so the list shows cached reminders at
		// once while the network request is still running.
		get_cache_data();
		adapter = new CallAdapter(this, callList);
		lstv.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		get_data();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_add_tixing:
			UIHelper.jumpForResult(TixingActivity.this,
					AddTixingActivity.class, 0);
			break;

		}
	}

	@Override
	public void onHttpAsyncCallBack(Object... params) {

		// Both callback parameters arrive as strings: the request code first, then the result.
		// They are parsed to int before the switch.
		int request_code = Integer.parseInt((String) params[0]);
		int rst = Integer.parseInt((String) params[1]);

		switch (request_code) {
		case 38:// 提醒列表请求
			if (1 == rst) {
				// The fresh data is read back from the cache rather than from the callback
				// parameters, so the reply is expected to have updated the UserConfigDat content
				// before this call.
				get_cache_data();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private void get_data() {
		HttpAsync async = new HttpAsync(TixingActivity.this);
		async.addOnHttpAsyncCallBackListener(TixingActivity.this);
		async.executeOnExecutor(ThreadPoolUtil.executorService,
				String.valueOf(38));
	}

	private void get_cache_data() {
		// Rebinds the per-user store to the current uid before getInstance is read, so the cached
		// reminders belong to the user now signed in.
		UserConfigDat
				.newInstance(ConfigDat.getInstance().getUid());
		String content = UserConfigDat.getInstance().get_user_call();

		// Clears and refills the list in place, because the adapter holds this same list object.
		callList.clear();
		if (!content.equals("")) {
			try { 
				JSONObject json = new JSONObject(content);
				int errno = json.getInt("errno");
				// Items are read only when errno is 0. A JSONException stops parsing, but any
				// items already added stay in the list.
				if (errno == 0) {
					JSONArray jArray = json.getJSONArray("items");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject item = jArray.getJSONObject(i);

						Call call = new Call();
						call.setEvent_id(item.getInt("event_id"));
						call.setTxt(item.getString("txt"));
						call.setValid_date(item.getString("valid_date"));

						JSONArray jsonArray = item
								.getJSONArray("date_times");
						// Zero or one date_times entry gives an advance of 7. Otherwise the date
						// parts (text before the first space) of the first two entries are
						// compared. Example: if get_days returns 3 for them, the advance is 7 - 3
						// = 4.
						if (jsonArray.length() <= 1) {
							call.setAdvances(7);
						} else {
							int dt = DateUtil
									.get_days(jsonArray.getString(0).split(" ")[0],
											jsonArray.getString(1).split(" ")[0]);
							call.setAdvances(7 - dt);
						}
						String date_times = "";
						call.setDate_times(date_times);
						call.setMode(item.getInt("mode"));
						call.setRepeat_mode(item.getInt("repeat_mode"));

						callList.add(call);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With no reminders, the list line and highlighted reminder are hidden, and the empty
		// panel shows today's date formatted through DateUtil.get_data_str.
		if (callList.isEmpty()) {
			ll_line.setVisibility(View.GONE);
			rl_nearest_tixing.setVisibility(View.GONE);
			ll_no_tixing.setVisibility(View.VISIBLE);

			String now_day = DateUtil.get_data_str(DateUtil.getDateFormat(
					new Date(), "yyyy-MM-dd"));
			tv_today.setText(now_day);

		} else {
			ll_line.setVisibility(View.VISIBLE);
			rl_nearest_tixing.setVisibility(View.VISIBLE);
			ll_no_tixing.setVisibility(View.GONE);

			// The highlight always uses element 0 as the nearest reminder. The countdown is
			// DateUtil.get_days between the date part of its valid_date and today's yyyy-MM-dd.
			Call call = callList.get(0);

			String valid_data = DateUtil.get_data_str(call.getValid_date());
			tv_tixing_day.setText(valid_data);
			tv_tixing_content.setText(call.getTxt());

			int dt = DateUtil.get_days(call.getValid_date()
					.split(" ")[0], DateUtil.getDateFormat(new Date(),
							"yyyy-MM-dd"));
			tv_count_down.setText("" + dt);

		}

	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.record(Constants.TAG, "onActivityResult");
		// Any request code with RESULT_OK reloads the cache. AddTixingActivity is the only screen
		// this class starts for a result, with code 0.
		if (resultCode == RESULT_OK) { 
			get_cache_data();
			adapter.notifyDataSetChanged();
		}
	}

}
