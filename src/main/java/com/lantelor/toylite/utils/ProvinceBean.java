/*
 * Holds only its name, which the picker shows; it is set once in the constructor and never
 * changes.
 */
package com.lantelor.toylite.utils;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 选择器第一级(省)的一项
 */
public class ProvinceBean implements IPickerViewData {
	private String name;

	/**
	 * id、description、others不显示，只有name出现在选择器里
	 */
	public ProvinceBean(int id, String name, String description, String others) {
		this.name = name;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}
}
