/*
 * Three NumberPickers for year (1900..2100), month and day start at today's date. When the year or
 * month changes, the day wheel's maximum is recomputed from the calendar. setDate and getDate
 * exchange dates with a one-based month.
 */
package com.lantelor.toylite.ui.customviews.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮的日期选择器。月份从1开始；日的范围随年月变化。
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DatePicker(Context context) {
        super(context);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context, MIN_YEAR, MAX_YEAR);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1.
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * @param month 1..12
     */
    public void setDate(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        // setValue does not fire onValueChange, so the day range is recomputed here, after year
        // and month are set. The day is then clamped: setDate(2023, 2, 31) limits days to 28 and
        // selects 28.
        updateDays();
        dayPicker.setValue(Math.min(day, dayPicker.getMaxValue()));
    }

    /**
     * @return yyyy-MM-dd
     */
    public String getDate() {
        // Locale.US keeps the digits ASCII; 2024, 3, 5 gives 2024-03-05.
        return String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only the year and month decide how many days there are, so day changes skip the recount.
        if (picker != dayPicker) {
            updateDays();
        }
    }

    private void updateDays() {
        // Month minus 1 converts to Calendar's zero-based month; February 2024 gives 29 days,
        // February 2023 gives 28.
        Calendar c = new GregorianCalendar(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
