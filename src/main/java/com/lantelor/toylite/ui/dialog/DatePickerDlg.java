/*
 * Lets the user pick a date no earlier than tomorrow and passes it back to AddTixingActivity.
 * set_date may preset a date before show(); show() raises that preset to tomorrow when needed and
 * loads it into the DatePicker. On confirm, save() checks the picked date again and, if it is
 * valid, sends it to the activity with a noon time appended and dismisses the dialog. Dates are
 * handled as yyyy-MM-dd strings, whose zero padding makes string comparison follow calendar order.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.AddTixingActivity;
import com.lantelor.toylite.ui.customviews.picker.DatePicker;
import com.lantelor.toylite.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerDlg implements View.OnClickListener {
	private Dialog dialog = null;
	
	private TextView tv_confirm,tv_cancel;
	private DatePicker datePicker;
	/**
	 * This is the preset date in yyyy-MM-dd form, and empty means none. show() may overwrite it
	 * with tomorrow, and the new value stays for later show() calls.
	 */
	private String edit_date = "";
	
	private AddTixingActivity activity;
	public DatePickerDlg(AddTixingActivity activity){
		this.activity = activity;
	}
	
	public void set_date(String date){
		this.edit_date = date;
	}
	
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_date_picker, null);
		
		LinearLayout ll = (LinearLayout)diaView.findViewById(R.id.ll);
		tv_confirm = (TextView)diaView.findViewById(R.id.tv_confirm);
		tv_cancel = (TextView)diaView.findViewById(R.id.tv_cancel);
		datePicker = (DatePicker)diaView.findViewById(R.id.datepicker);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		// The window uses the dialogWindowAnim style for its animations and sits at the bottom on
		// a transparent background.
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();
		
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Adding a day through Calendar rolls the month and year over, so the last day of a month
        // becomes the first day of the next.
        calendar.add(calendar.DATE, 1);
        date = calendar.getTime();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
		String tomorrow_day = formatter.format(date);
		// the picker starts no earlier than tomorrow
		if(edit_date.equals("")){
			edit_date = tomorrow_day;
		}
		else{
			// A preset equal to or earlier than tomorrow is replaced by tomorrow, and later
			// presets are kept.
			if(edit_date.compareTo(tomorrow_day) <= 0){
				edit_date = tomorrow_day;
			}
		}
		// The preset must have three dash-separated numeric parts, or valueOf or the indexing
		// throws. Leading zeros drop, so a month part of 07 becomes 7.
		String[] str = edit_date.split("-");
		int year = Integer.valueOf(str[0]);
		int month = Integer.valueOf(str[1]);
		int day = Integer.valueOf(str[2]);
		datePicker.setDate(year, month, day);
		
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// Tapping ll, the outer layout, cancels the same way tv_cancel does.
		ll.setOnClickListener(this);
	}
	
	private void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll:
		case R.id.tv_cancel:
			this.hide();
			break;
		case R.id.tv_confirm:
			this.save();
			break;
		}
	}

	private void save(){
		Date date = new Date();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(calendar.DATE, 1);
        date = calendar.getTime();
        String now_date = formatter.format(date);
        
        String sel_date = datePicker.getDate();
        LogUtil.record(Constants.TAG, "now_date:" + now_date + ", sel_date:" + sel_date);
        // The test is < 0, so tomorrow itself is accepted. An earlier pick shows a message and
        // leaves the dialog open.
        if(sel_date.compareTo(now_date) < 0){
        	UIHelper.showMsg(activity, "送礼时间不能小于明天哦");
        }
        else{
        	// The activity receives a string of the form yyyy-MM-dd 12:00:00, which is noon on the
        	// chosen day.
        	sel_date = sel_date + " 12:00:00";
            this.activity.set_date(sel_date);
            this.hide();
        }
	}
}
