// Stand-in for Android-PickerView's item interface (com.bigkoo.pickerview.model.IPickerViewData).
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
