/*
 * Wraps one string as a picker item that shows exactly that text.
 */
package com.lantelor.toylite.utils;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 选择器中只有文字的一项(区)
 */
public class PickerViewData implements IPickerViewData {
	private String content;

	public PickerViewData(String content) {
		this.content = content;
	}

	@Override
	public String getPickerViewText() {
		return content;
	}
}
