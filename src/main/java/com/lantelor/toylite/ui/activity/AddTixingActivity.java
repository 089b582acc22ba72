/*
 * Screen for creating or editing a gift reminder, a Call, and sending it to the server. get_extras
 * reads an optional "call" parcel from the launching intent or builds a blank one, and the view
 * setup then fills the form from it. The date and advance rows open dialogs, and the public
 * set_date and set_sel_index take a chosen date and advance index back into the call and the
 * labels. save checks the form, builds the list of reminder times and sends ADD_CALL, del_call
 * sends DEL_CALL, and both set operator so the async callback knows which reply to act on before
 * it sets RESULT_OK and closes.
 */
package com.lantelor.toylite.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Call;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DatePickerDlg;
import com.lantelor.toylite.ui.dialog.TixingWayDlg;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTixingActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener {

    // 返回
    private ImageView iv_back;

    // 标题
    private TextView tv_title;

    // 完成
    private TextView tv_complete;

    // 提醒内容
    private EditText et_tixing_content;

    // 推送
    private LinearLayout ll_push_tixing;
    private ImageView iv_push_tixing;
    private TextView tv_push_tiqian;

    // 短信
    private LinearLayout ll_message_tixing;
    private ImageView iv_message_tixing;
    private TextView tv_message_tiqian;

    // 绑定手机号码
    private TextView tv_bind_phone;

    // 每年提醒
    private ImageView iv_every_year_tixing;

    // 是否每年都提醒
    private LinearLayout ll_repeat_mode;

    // 删除
    private TextView tv_del;

    // 提醒时间
    private LinearLayout ll_tixing_time;
    private TextView tv_tixing_time;

    // 日期选择对话框
    private DatePickerDlg datePickerDlg;

    // 选择提醒方式对话框
    private TixingWayDlg tixingWayDlg;

    // 当前选择的提前时间下标
    private int sel_index = 2;

    // 初始的提前时间下标
    private int default_sel_index = 2;

    // 默认提醒时间
    private String default_valid_date = "";

    // 初始的重复方式
    private int default_repeat_mode = 0;

    // 提前时间
    private String[] advances = {"提前1周","提前6天","提前5天","提前4天","提前3天","提前2天", "提前1天", "当天"};

    // 手机号码
    private String phone = "";

    // 送礼提醒对象
    private Call call;

    /**
     * 无:0, 保存:1, 删除: 2
     */
    private int operator = 0;

    @Override
    protected void initLayout() {

        //沉浸状态栏
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_add_tixing);
    }

    @Override
    protected void initVariables() {

        // initViews reads call without a null check, so it relies on get_extras having filled call
        // here first.
        get_extras();
    }

    @Override
    protected void initViews() {

        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_complete = (TextView) findViewById(R.id.tv_complete);

        et_tixing_content = (EditText) findViewById(R.id.et_tixing_content);

        ll_tixing_time = (LinearLayout) findViewById(R.id.ll_tixing_time);
        tv_tixing_time = (TextView) findViewById(R.id.tv_tixing_time);

        ll_push_tixing = (LinearLayout) findViewById(R.id.ll_push_tixing);
        iv_push_tixing = (ImageView) findViewById(R.id.iv_push_tixing);
        tv_push_tiqian = (TextView) findViewById(R.id.tv_push_tiqian);

        ll_message_tixing = (LinearLayout) findViewById(R.id.ll_message_tixing);
        iv_message_tixing = (ImageView) findViewById(R.id.iv_message_tixing);
        tv_message_tiqian = (TextView) findViewById(R.id.tv_message_tiqian);

        tv_bind_phone = (TextView) findViewById(R.id.tv_bind_phone);

        iv_every_year_tixing = (ImageView) findViewById(R.id.iv_every_year_tixing);

        tv_del = (TextView) findViewById(R.id.tv_del);

        ll_repeat_mode = (LinearLayout) findViewById(R.id.ll_repeat_mode);

        //事件监听
        iv_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        ll_tixing_time.setOnClickListener(this);
        ll_push_tixing.setOnClickListener(this);
        iv_push_tixing.setOnClickListener(this);
        ll_message_tixing.setOnClickListener(this);
        iv_message_tixing.setOnClickListener(this);
        tv_bind_phone.setOnClickListener(this);
        tv_message_tiqian.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        ll_repeat_mode.setOnClickListener(this);

        //设置输入框监听
        set_text_watcher();

        // set_title, set_tv_del and set_call_info all read call and tell edit mode from add mode
        // by an event id above zero.
        set_title();

        set_tv_del();

        set_call_info();

    }


    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {

        // Reloading the phone on each resume lets the label and the phone field follow whatever
        // UserInfoUtil holds when the screen returns to the front, for instance after the
        // bind-phone screen opened from tv_bind_phone.
        super.onResume();

        //设置用户绑定的手机号
        set_user_bind_phone();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back: //返回

                finish();

                break;
            case R.id.tv_complete://完成

                save();

                break;
            case R.id.ll_tixing_time: //提醒时间

                if (datePickerDlg == null) {
                    datePickerDlg = new DatePickerDlg(this);
                }

                // The picker gets only the date part of valid_date, the text before the first
                // space; for a new reminder valid_date is "", so the split yields "".
                datePickerDlg.set_date(call.getValid_date().split(" ")[0]);

                datePickerDlg.show();

                break;
            case R.id.ll_message_tixing:
            case R.id.tv_message_tiqian://提前提醒


                if (tixingWayDlg == null){
                    tixingWayDlg = new TixingWayDlg(this);
                }

                // The dialog opens at the current advance index, so a choice made earlier on this
                // screen is preselected.
                tixingWayDlg.set_sel_index(sel_index);

                if (!call.equals("")) {
                    tixingWayDlg.set_valid_date(call.getValid_date().split(" ")[0]);
                }

                tixingWayDlg.show();

                break;
            case R.id.tv_bind_phone: //绑定手机号

                UIHelper.jump(this, BindPhoneActivity.class);

                break;
            case R.id.ll_repeat_mode: // 是否每年都提醒

                change_repeat_mode();

                break;
            case R.id.tv_del:

                del_call();

                break;
        }
    }

    // 保存
    private void save(){

        String txt = et_tixing_content.getText().toString().trim();

        String valid_date = call.getValid_date();

        // Both the text and a picked date are required; a new reminder's valid_date stays "" until
        // set_date stores one.
        if (txt.equals("") || valid_date.equals("")){

            UIHelper.showMsg(this, "请完善提醒内容");

            return;
        }

        // phone is filled by set_user_bind_phone; without a bound number nothing is sent.
        if (phone.equals("")) {

            UIHelper.showMsg(this, "请先绑定手机号码");
            return;
        }

        //未修改，直接关闭
        if (call.getEvent_id() > 0
                && default_sel_index == sel_index
                && default_repeat_mode == call.getRepeat_mode()
                && txt.equals(call.getTxt())
                && default_valid_date.equals(call.getValid_date())){

            // An existing reminder whose advance index, repeat mode, text and date all match the
            // values captured in get_extras is closed without a request and without setting a
            // result.
            finish();
            return;
        }

        String date_times = valid_date;

        // Days ahead = 7 - sel_index: index 2 (five days ahead) gives 5 and index 7 (same day)
        // gives 0, which skips the early reminder so date_times holds only valid_date.
        int count = 7 - sel_index;

        if (count != 0){

            // Only the date part is parsed; if DateUtil.getDate returns null no early time is
            // added.
            Date date = DateUtil.getDate(valid_date.split(" ")[0]);

            if (date != null) {

                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                // With valid date D and count 5 this yields D minus five days, formatted below as
                // yyyy-MM-dd.
                calendar.add(Calendar.DATE, -count);//把日期往前减少

                date = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                String tiqian_date = formatter.format(date);

                String cur_date = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");

                // yyyy-MM-dd strings sort in date order, so the early reminder is kept only if it
                // falls today or later; one already past is dropped, and a kept one is appended as
                // that date at 12:00:00, comma-separated after valid_date.
                if (tiqian_date.compareTo(cur_date) >= 0) {
                    date_times += "," + tiqian_date + " 12:00:00";
                }
            }
        }

        // comm_ids is always sent as 1.
        int comm_ids = 1;

        int repat_mode = call.getRepeat_mode();

        LogUtil.record(Constants.TAG, "date_times:" + date_times);

        // operator records which request is in flight, so onHttpAsyncCallBack acts only on the
        // matching reply.
        operator = 1;

        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(this);
        // Parameters are positional strings: the request code first, then text, valid date, the
        // comma-joined date_times, comm_ids, repeat mode and event id.
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.ADD_CALL), txt, valid_date, date_times, String.valueOf(comm_ids), String.valueOf(repat_mode), String.valueOf(call.getEvent_id()));
    }

    private void del_call(){

        // Only the event id is sent; tv_del is visible only when that id is above zero.
        operator = 2;

        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(this);
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.DEL_CALL), String.valueOf(call.getEvent_id()));

    }

    // 获取extra
    private void get_extras(){

        Intent intent = getIntent();

        if (intent != null){

            Bundle data = intent.getExtras();

            if (data != null){

                // Without a "call" extra, call stays null and a blank reminder is built below.
                call = data.getParcelable("call");
            }
        }

        if (call == null) {

            call = new Call();

            // A new reminder starts at advance index 2 with yearly repeat on and empty dates; the
            // default fields keep their initial values, which save consults only for event ids
            // above zero.
            call.setAdvances(2);
            call.setRepeat_mode(1);
            call.setValid_date("");
            call.setDate_times("");

            sel_index = 2;

        }else{

            // For an existing reminder its advance, date and repeat mode become the defaults save
            // compares against to detect an unchanged form.
            sel_index = call.getAdvances();
            default_sel_index = sel_index;
            default_valid_date = call.getValid_date();
            default_repeat_mode = call.getRepeat_mode();
        }
    }

    // 是否修改标题、完成按钮颜色
    private void set_title(){

        if (call != null && call.getEvent_id() > 0){

            tv_title.setText("编辑提醒");

            // The complete button is red when saving is possible and grey otherwise; an edited
            // reminder starts red because it already has text and a date.
            tv_complete.setTextColor(0xfffd6363);

        }else{

            tv_title.setText("添加送礼提醒");

            tv_complete.setTextColor(0xff999999);
        }
    }

    // 是否隐藏删除按钮
    private void set_tv_del(){

        if (call.getEvent_id() > 0){

            tv_del.setVisibility(View.VISIBLE);

        } else {

            tv_del.setVisibility(View.GONE);

        }
    }

    // 设置送礼提醒
    private void set_call_info() {

        if (!TextUtils.isEmpty(call.getTxt())){
            et_tixing_content.setText(call.getTxt());
        }

        if (!TextUtils.isEmpty(call.getValid_date())) {
            tv_tixing_time.setText(DateUtil.get_data_str(call.getValid_date()));
        }

        // getAdvances must lie in 0 to 7, the index range of advances.
        tv_message_tiqian.setText(advances[call.getAdvances()]);

        // repeat_mode 0 means no yearly repeat; any other value shows the selected icon.
        if (call.getRepeat_mode() == 0) {

            iv_every_year_tixing.setBackgroundResource(R.drawable.songlitixing_unselected);
        } else {

            iv_every_year_tixing.setBackgroundResource(R.drawable.songlitixing_selected);
        }
    }

    // 改变按年提醒
    private void change_repeat_mode(){

        // Toggles repeat_mode between 0 and 1 and switches the icon to match.
        if (call.getRepeat_mode() == 0) {

            iv_every_year_tixing.setBackgroundResource(R.drawable.songlitixing_selected);
            call.setRepeat_mode(1);

        } else {

            iv_every_year_tixing.setBackgroundResource(R.drawable.songlitixing_unselected);
            call.setRepeat_mode(0);
        }
    }

    // 设置提醒时间
    public void set_date(String date_time) {

        // date_time is stored whole, while the label shows only its date part.
        call.setValid_date(date_time);

        tv_tixing_time.setText(DateUtil.get_data_str(date_time.split(" ")[0]));

        // The complete button turns red only when the text field is also filled; the text watcher
        // applies the same rule from the other side.
        if (et_tixing_content.getText().toString().trim().equals("")){

            tv_complete.setTextColor(0xff999999);

        }else{

            tv_complete.setTextColor(0xfffd6363);

        }
    }

    //设置提前提醒
    public void set_sel_index(int sel_index){

        // save reads this field, not call's advances, to compute the early reminder.
        this.sel_index = sel_index;

        LogUtil.record(Constants.TAG,"sel_index:"+this.sel_index);
        tv_message_tiqian.setText(advances[sel_index]);
    }

    //设置提醒手机号
    private void set_user_bind_phone() {

        try {
            JSONObject json = UserInfoUtil.getInstance().getJsonObj("parent_info");
            if (json != null) {
                if (json.has("phone")) {
                    phone = json.getString("phone");
                }
            }

            if (phone.equals("")) {
                tv_bind_phone.setText("绑定手机号");
                // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint's other flags and underlines the
                // bind link.
                tv_bind_phone.getPaint().setFlags(tv_bind_phone.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                // With a phone on record the bind link is hidden; phone stays "" when parent_info
                // or its phone key is missing.
                tv_bind_phone.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {

        // params[0] is the request code and params[1] the result, both as strings; 1 means
        // success.
        int request_code = Integer.parseInt((String) params[0]);

        int rst = Integer.parseInt((String) params[1]);

        switch (request_code) {
            case HttpAsync.ADD_CALL: //创建送礼提醒结果 :0，错误，1，成功

                // Requiring operator to match ignores replies that don't belong to the request
                // this screen last started.
                if (1 == rst && 1 == operator) {
                    // An event id of 0 means the reminder was new, so the message reports an
                    // addition; otherwise it reports a change.
                    if (call.getEvent_id() == 0)
                        UIHelper.showMsg(this, "添加成功");
                    else
                        UIHelper.showMsg(this, "修改成功");

                    setResult(Activity.RESULT_OK);
                    finish();

                    operator = 0;
                }

                break;
            case HttpAsync.DEL_CALL: // 删除送礼提醒结果 :0，错误，1，成功

                if (1 == rst && 2 == operator) {
                    UIHelper.showMsg(this, "删除成功");

                    setResult(Activity.RESULT_OK);
                    finish();

                    operator = 0;
                }

                break;
        }
    }

    //设置输入框监听
    private void set_text_watcher() {

        et_tixing_content.addTextChangedListener(new TextWatcher() {//设置文本监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {//输入后

                // The complete button is red only when both the text and the time label are
                // non-empty.
                if (TextUtils.isEmpty(s)){

                    tv_complete.setTextColor(0xff999999);

                } else if (tv_tixing_time.getText().toString().trim().equals("")){

                    tv_complete.setTextColor(0xff999999);

                }else{

                    tv_complete.setTextColor(0xfffd6363);

                }


            }

        });
    }

}
