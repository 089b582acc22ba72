/*
 * Builds the province and city arrays once, when the class loads, from the asset city.list: each
 * line's third field is a province and its second a city. Provinces keep the order they first
 * appear in, and each province's cities are kept once, in first-seen order.
 */
package com.lantelor.toylite.utils;

import com.lantelor.toylite.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省、市两级列表，读自assets/city.list。
 * 文件每行"区,市,省"，同一城市的行相邻、同一省的城市相邻(前两列也是EditAddressActivity.rfile读取的区级数据)。
 */
public class CityListUtils {
	/** 省 */
	public static final String[] levList0;
	/** 每个省的市，与levList0下标对应 */
	public static final String[][] levList1;

	static {
		// The LinkedHashMap keeps insertion order, so levList0[i] and levList1[i] both follow the
		// file.
		Map<String, List<String>> provinces = new LinkedHashMap<String, List<String>>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(AppContext.getInstance().getAssets().open("city.list"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = line.split(",");
				// Lines with fewer than three fields are skipped; e.g. "a,b" adds nothing.
				if (item.length < 3) {
					continue;
				}
				List<String> cities = provinces.get(item[2]);
				if (cities == null) {
					cities = new ArrayList<String>();
					provinces.put(item[2], cities);
				}
				// District lines of one city repeat its name; e.g. "x,C,P" then "y,C,P" gives P →
				// [C].
				if (!cities.contains(item[1])) {
					cities.add(item[1]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If reading fails, whatever was read so far is kept; with nothing read, both arrays are
		// empty, not null.
		levList0 = provinces.keySet().toArray(new String[0]);
		levList1 = new String[levList0.length][];
		for (int i = 0; i < levList0.length; i++) {
			levList1[i] = provinces.get(levList0[i]).toArray(new String[0]);
		}
	}
}
