/*
 * Wraps one private SharedPreferences file named by the caller, with string get, set and remove
 * calls that each commit synchronously through a single shared editor.
 */
package com.lantelor.toylite.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GetXmlInfo {

	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	public GetXmlInfo(Context context, String XmlName) {

		sp = context.getSharedPreferences(XmlName, Context.MODE_PRIVATE);
		editor = sp.edit();
		// Written and committed on every construction, so the file always holds at least this
		// entry.
		editor.putString("create", "iq_baby");
		editor.commit();
	}

	public boolean searchKey(String key) {
		// A key stored with an empty value counts as absent.
		if (!"".equals(sp.getString(key, "")))
			return true;
		else
			return false;
	}

	//根据key值存储value值到xml文件
	public boolean setKeyValue(String key, String value) {
		editor.putString(key, value);
		return editor.commit();

	}

	//根据key值返回对应的value值
	public String getValue(String key) {
		return (sp.getString(key, ""));
	}

	//根据key值删除对应的key/value对
	public boolean removeKey(String key) {
		editor.remove(key);
		return editor.commit();
	}

	//删除
	public boolean removeAll() {
		editor.clear();
		return editor.commit();
	}
}
