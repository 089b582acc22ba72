/*
 * Builds a dialog in code that sits along the bottom edge, with a cancel/title/confirm bar over
 * three NumberPicker wheels. The wheels are filled from three nested lists: first-level items,
 * second-level string lists indexed by the first selection, and third-level lists indexed by both
 * selections. setPicker loads the first wheel and cascades through updateOption2 and
 * updateOption3, which reload the lower wheels. With linkage on, onValueChange repeats that
 * cascade whenever an upper wheel moves. Confirm reports the three selected indices to the
 * listener, and either button dismisses the dialog.
 */
package com.lantelor.toylite.ui.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.lantelor.toylite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的三级联动选择器(省/市/区): 三个滚轮，标题栏带取消和确定。
 * 联动时第二级跟随第一级、第三级跟随前两级的选中项。
 */
public class MyOptionsPickerView implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private final Dialog dialog;
    private final TextView tvTitle;
    private final TextView btnCancel;
    private final TextView btnSubmit;
    private final NumberPicker[] pickers = new NumberPicker[3];

    private ArrayList<? extends IPickerViewData> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private ArrayList<ArrayList<ArrayList<IPickerViewData>>> options3Items;
    /**
     * When false, the second and third wheels always show the lists at index 0, whatever is
     * selected above them.
     */
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public MyOptionsPickerView(Activity context) {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        btnCancel = barText(context, bar, context.getString(android.R.string.cancel), 0);
        tvTitle = barText(context, bar, "", 1);
        tvTitle.setGravity(Gravity.CENTER);
        btnSubmit = barText(context, bar, context.getString(android.R.string.ok), 0);
        // The bar is 44 dp high, converted to pixels with the screen density.
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * d)));

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            NumberPicker picker = new NumberPicker(context);
            // Keeps the wheels' text fields from taking focus, so the soft keyboard does not open.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener(this);
            // Width 0 with weight 1 gives the three wheels equal widths.
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background, bottom gravity and full width make the white root span
        // the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private static TextView barText(Activity context, LinearLayout bar, String text, float weight) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Weight 0 marks a button, with blue text and wrap-content width; the weighted title fills
        // the width between the two buttons.
        tv.setTextColor(weight == 0 ? 0xFF1B66FF : 0xFF333333);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(tv, new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.MATCH_PARENT, weight));
        return tv;
    }

    /**
     * @param linkage true: 第二、三级随前一级的选中项变化
     */
    public void setPicker(ArrayList<? extends IPickerViewData> options1Items, ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<IPickerViewData>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        List<String> texts = new ArrayList<>();
        for (IPickerViewData item : options1Items) {
            texts.add(item.getPickerViewText());
        }
        setItems(pickers[0], texts);
        // Selects the first entry, then rebuilds the lower wheels to match it.
        pickers[0].setValue(0);
        updateOption2(0);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        pickers[0].setWrapSelectorWheel(cyclic1);
        pickers[1].setWrapSelectorWheel(cyclic2);
        pickers[2].setWrapSelectorWheel(cyclic3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // Order matters: the first wheel is set before the second list is rebuilt for it, and
        // rebuilding the second resets the third, so option3 is applied last. With linkage, (2, 1,
        // 3) shows options2Items.get(2) at index 1, then options3Items.get(2).get(1) at index 3.
        pickers[0].setValue(option1);
        updateOption2(option2);
        pickers[2].setValue(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Reports positions in the lists, not texts; cancel only dismisses.
        if (v == btnSubmit && optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue());
        }
        dialog.dismiss();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (!linkage) {
            return;
        }
        // Moving the first wheel resets the second to its first entry and rebuilds the third;
        // moving the second rebuilds only the third; the third wheel changes nothing.
        if (picker == pickers[0]) {
            updateOption2(0);
        } else if (picker == pickers[1]) {
            updateOption3(0);
        }
    }

    private void updateOption2(int select) {
        int o1 = linkage ? pickers[0].getValue() : 0;
        // An empty second-level list leaves the wheel with a single blank entry.
        setItems(pickers[1], options2Items.isEmpty() ? new ArrayList<String>() : options2Items.get(o1));
        pickers[1].setValue(select);
        updateOption3(0);
    }

    private void updateOption3(int select) {
        int o1 = linkage ? pickers[0].getValue() : 0;
        int o2 = linkage ? pickers[1].getValue() : 0;
        List<String> texts = new ArrayList<>();
        // Indices with no third-level list also leave the third wheel with a single blank entry.
        if (o1 < options3Items.size() && o2 < options3Items.get(o1).size()) {
            for (IPickerViewData item : options3Items.get(o1).get(o2)) {
                texts.add(item.getPickerViewText());
            }
        }
        setItems(pickers[2], texts);
        pickers[2].setValue(select);
    }

    private static void setItems(NumberPicker picker, List<String> items) {
        // NumberPicker needs at least one value, so an empty list becomes one blank label and the
        // range 0..0.
        String[] values = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        // Old labels are detached before the range changes: when going from 3 labels to 10,
        // setting the maximum to 9 with the 3 labels still attached would make the picker read
        // past the end of that array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
    }

    public interface OnOptionsSelectListener {
        /**
         * Receives the zero-based positions of the three wheels.
         */
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
