/*
 * Shows a bottom sheet of eight reminder options, held in parallel arrays of row, name,
 * description and check-mark views indexed 0 to 7. The caller may set sel_index and valid_date
 * before calling show. show binds the views, attaches one listener to every row and button, and
 * paints the starting selection through set_sel_view. Tapping a row only moves the highlight.
 * Confirm passes sel_index to AddTixingActivity.set_sel_index and closes; cancel or the outer area
 * closes without reporting.
 */
package com.lantelor.toylite.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.AddTixingActivity;
import com.lantelor.toylite.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TixingWayDlg implements View.OnClickListener{
	private Dialog dialog=null;
	private AddTixingActivity activity;
	
	/**
	 * The four arrays are indexed together: entry i in each one belongs to row ll_(i+1).
	 */
	private LinearLayout[] ll_tiqian=new LinearLayout[8];
	
	private TextView[] tv_name=new TextView[8];
	private TextView[] tv_des=new TextView[8];
	private ImageView[] iv_sel=new ImageView[8];
	
	private TextView tv_confirm;
	private TextView tv_cancel;
	
	/**
	 * An empty value means there is no date to compare, so set_sel_view keeps the selected row's
	 * description hidden. It is joined with " 12:00:00" and compared as text, so it must use
	 * zero-padded yyyy-MM-dd for that order to be chronological.
	 */
	private String valid_date="";
	
	/**
	 * Defaults to index 2, the third row, when set_sel_index is not called before show.
	 */
	private int sel_index=2;
	public TixingWayDlg(AddTixingActivity activity) {
		this.activity = activity;
	}
	/**
	 * Takes effect at the next show or at the next set_sel_view call. There is no range check: an
	 * index outside 0..7 matches no row in set_sel_view, so nothing is highlighted.
	 */
	public void set_sel_index(int sel_index){
		this.sel_index=sel_index;
		LogUtil.record(Constants.TAG, "set_sel_index:"+sel_index);
	}
	public void set_valid_date(String valid_date){
		this.valid_date=valid_date;
		LogUtil.record(Constants.TAG, "set_valid_date:"+valid_date);
	}
	
	public void show( ){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_tixing_way, null);
		
		LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);
		ll_tiqian[0] = (LinearLayout) diaView.findViewById(R.id.ll_1);
		ll_tiqian[1] = (LinearLayout) diaView.findViewById(R.id.ll_2);
		ll_tiqian[2] = (LinearLayout) diaView.findViewById(R.id.ll_3);
		ll_tiqian[3] = (LinearLayout) diaView.findViewById(R.id.ll_4);
		ll_tiqian[4] = (LinearLayout) diaView.findViewById(R.id.ll_5);
		ll_tiqian[5] = (LinearLayout) diaView.findViewById(R.id.ll_6);
		ll_tiqian[6] = (LinearLayout) diaView.findViewById(R.id.ll_7);
		ll_tiqian[7] = (LinearLayout) diaView.findViewById(R.id.ll_8);
		
		tv_name[0] = (TextView) diaView.findViewById(R.id.tv_name_1);
		tv_name[1] = (TextView) diaView.findViewById(R.id.tv_name_2);
		tv_name[2] = (TextView) diaView.findViewById(R.id.tv_name_3);
		tv_name[3] = (TextView) diaView.findViewById(R.id.tv_name_4);
		tv_name[4] = (TextView) diaView.findViewById(R.id.tv_name_5);
		tv_name[5] = (TextView) diaView.findViewById(R.id.tv_name_6);
		tv_name[6] = (TextView) diaView.findViewById(R.id.tv_name_7);
		tv_name[7] = (TextView) diaView.findViewById(R.id.tv_name_8);
		
		tv_des[0] = (TextView) diaView.findViewById(R.id.tv_des_1);
		tv_des[1] = (TextView) diaView.findViewById(R.id.tv_des_2);
		tv_des[2] = (TextView) diaView.findViewById(R.id.tv_des_3);
		tv_des[3] = (TextView) diaView.findViewById(R.id.tv_des_4);
		tv_des[4] = (TextView) diaView.findViewById(R.id.tv_des_5);
		tv_des[5] = (TextView) diaView.findViewById(R.id.tv_des_6);
		tv_des[6] = (TextView) diaView.findViewById(R.id.tv_des_7);
		tv_des[7] = (TextView) diaView.findViewById(R.id.tv_des_8);
		
		iv_sel[0] = (ImageView) diaView.findViewById(R.id.iv_1);
		iv_sel[1] = (ImageView) diaView.findViewById(R.id.iv_2);
		iv_sel[2] = (ImageView) diaView.findViewById(R.id.iv_3);
		iv_sel[3] = (ImageView) diaView.findViewById(R.id.iv_4);
		iv_sel[4] = (ImageView) diaView.findViewById(R.id.iv_5);
		iv_sel[5] = (ImageView) diaView.findViewById(R.id.iv_6);
		iv_sel[6] = (ImageView) diaView.findViewById(R.id.iv_7);
		iv_sel[7] = (ImageView) diaView.findViewById(R.id.iv_8);
		
		tv_confirm= (TextView) diaView.findViewById(R.id.tv_confirm);
		tv_cancel= (TextView) diaView.findViewById(R.id.tv_cancel);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setBackgroundDrawableResource(R.color.transparent); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0;
		lp.y = 0;
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ll.setOnClickListener(this);
		
		// Every row gets this listener, and onClick maps each row id to its array index.
		for (int i = 0; i < ll_tiqian.length; i++) {
			ll_tiqian[i].setOnClickListener(this);
		}
		
		// Runs after all array entries are bound, since set_sel_view touches every row.
		set_sel_view(sel_index);
		
	}
	private void hide(){
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// R.id.ll falls through to the cancel case, so a tap on the outer area closes the sheet
		// without reporting the choice.
		case R.id.ll:
			case R.id.tv_cancel:
				hide();
				break;
			case R.id.tv_confirm:
				// Only confirm reports the index; row taps change sel_index inside this dialog
				// alone.
				activity.set_sel_index(sel_index);
				hide();
				break;
			case R.id.ll_1:
				set_sel_view(0);
				break;
			case R.id.ll_2:
				set_sel_view(1);
				break;	
			case R.id.ll_3:
				set_sel_view(2);
				break;
			case R.id.ll_4:
				set_sel_view(3);
				break;
			case R.id.ll_5:
				set_sel_view(4);
				break;
			case R.id.ll_6:
				set_sel_view(5);
				break;
			case R.id.ll_7:
				set_sel_view(6);
				break;
			case R.id.ll_8:
				set_sel_view(7);
				break;
			
			
		}
	}
	/**
	 * 更新各个方式的显示状态
	 * @param index
	 */
	@SuppressLint("SimpleDateFormat")
	private void set_sel_view(int index) {
		// Stored first, so a later confirm reports the last row tapped.
		sel_index=index;
		for (int i = 0; i < 8; i++) {
			if (i==index) {
				tv_name[i].setTextColor(0xfffd6363);
				iv_sel[i].setVisibility(View.VISIBLE);
				if (valid_date.equals("")) {
					tv_des[i].setVisibility(View.INVISIBLE);
				}else {
					Date date=new Date();
					Calendar calendar=new GregorianCalendar();
					calendar.setTime(date);
					// Row i maps to 7 - i days from now at the current time of day. Row 0 is seven
					// days ahead and row 7 is today.
					int d=7-i;
					calendar.add(Calendar.DATE,d);
					date=calendar.getTime();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
					String tiqian_date = formatter.format(date);
					
					// The description is shown only when that shifted moment falls after noon on
					// valid_date. The comparison is between two strings in the same zero-padded
					// layout.
					if (tiqian_date.compareTo(valid_date+" 12:00:00")>0) {//大于0
						tv_des[i].setVisibility(View.VISIBLE);
					}else {
						tv_des[i].setVisibility(View.INVISIBLE);
					}
				}
				
			}else {
				// Unselected rows get a grey name, a hidden description and a hidden check mark.
				tv_name[i].setTextColor(0xff333333);
				tv_des[i].setVisibility(View.INVISIBLE);
				iv_sel[i].setVisibility(View.INVISIBLE);
			}
		}
	}
}
