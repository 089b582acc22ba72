/*
 * Keeps one user's shopping cart as a JSON object in a per-uid cache file on external storage,
 * read once when the instance is built. getInstance builds a new instance whenever ConfigDat's uid
 * differs from the last one, so each user works on their own file. Each cart entry holds the goods
 * id, name, desc, amount, chosen spec_num and the goods' all_spec array, and entries are matched
 * by the pair of id and spec_num. Add, update and delete change the in-memory json and call save.
 * Four of the seven cart methods replace the cart with an empty array and save it when an entry
 * cannot be parsed.
 */
package com.lantelor.toylite.utils;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.helper.CheckOffSellGoodsHelper;
import com.lantelor.toylite.model.ShoppingCart;
import com.lantelor.toylite.model.Spec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserShoppingCartData {
	public final static String SHOPPING_CART = "shopping_cart";
	private static UserShoppingCartData instance = null;
	
	/**
	 * Uid of the user the current instance was built for, compared on every getInstance call.
	 */
	private static int _uid = 0;
	private String filename = "";
	private JSONObject json = null;
	
	private UserShoppingCartData(int uid) {
		filename = SDCardUtil.SD_PATH + "/toylite/temp/cache_uid_" + uid + ".dat";
		json = FileUtil.readJsonFile(filename);
	}
	
	public static UserShoppingCartData getInstance() {
		int uid = ConfigDat.getInstance().getUid();
		if(instance == null || _uid != uid) {
			_uid = uid;
			instance = new UserShoppingCartData(_uid);
		}
		return instance;
	}
	
	/**
	 * Counts entries with a non-empty all_spec; if any entry fails to parse, the count reached so
	 * far is returned and the stored cart is emptied.
	 */
	public int get_shopping_cart_count(){
		int count = 0;
		try {
			if (json.has(SHOPPING_CART)) {
				JSONArray jArray = json.getJSONArray(SHOPPING_CART);
				JSONObject item;
				for(int i = 0; i < jArray.length(); i ++) {
					item = jArray.getJSONObject(i);
					// validates that the entry carries a spec number
					item.getInt("spec_num");
					JSONArray all_spects = item.getJSONArray("all_spec");
					if(all_spects.length() > 0) {
						count ++;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				json.put(SHOPPING_CART, new JSONArray());
				save();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}
	
	public List<ShoppingCart> get_shopping_cart_list(){
		List<ShoppingCart> list = new ArrayList<ShoppingCart>();
		try {
			if (json.has(SHOPPING_CART)) {
				JSONArray jArray = json.getJSONArray(SHOPPING_CART);
				JSONObject item;
				for(int i = 0; i < jArray.length(); i ++) {
					ShoppingCart shoppingCart = new ShoppingCart();
					item = jArray.getJSONObject(i);
					// add_shopping_cart stores id as a long; getString returns its text, which is
					// parsed back here.
					shoppingCart.setId(Long.parseLong(item.getString("id")));
					if(item.has("name") && !item.isNull("name")) {
						shoppingCart.setName(item.getString("name"));
					}else {
						shoppingCart.setName("");
					}
					if(item.has("desc") && !item.isNull("desc")) {
						shoppingCart.setDes(item.getString("desc"));
					}else {
						shoppingCart.setDes("");
					}
					shoppingCart.setAmount(item.getInt("amount"));
					shoppingCart.setSpec_num(item.getInt("spec_num"));
					List<Spec> specs = new ArrayList<Spec>();
					
					JSONArray all_spects = item.getJSONArray("all_spec");
					// Entries with an empty all_spec are left out of the list, matching
					// get_shopping_cart_count.
					if(all_spects.length() > 0) {
						for(int j = 0; j < all_spects.length(); j ++) {
							Spec spec = new Spec();
							JSONObject spec_item = all_spects.getJSONObject(j);
							if(spec_item.has("name") && !spec_item.isNull("name")) {
								spec.setName(spec_item.getString("name"));
							}else {
								spec.setName("");
							}
							spec.setSpec(spec_item.getInt("spec"));
							spec.setExpress_cost(spec_item.getInt("express_cost"));
							spec.setPrice(spec_item.getInt("price"));
							spec.setPrice_now(spec_item.getInt("price_now"));
							spec.setPics("");
							
							if(spec_item.has("virtual_id") && !spec_item.isNull("virtual_id")) {
								spec.setVirtual_id(spec_item.getInt("virtual_id"));
							}else {
								spec.setVirtual_id(0);
							}
							
							// price_now becomes discount_price only when discount_ts and
							// discount_te are both present and DateUtil.check_is_action accepts
							// them.
							if(spec_item.has("discount_ts") && !spec_item.isNull("discount_ts") 
									&& spec_item.has("discount_te") && !spec_item.isNull("discount_te")) {
								if(DateUtil.check_is_action(spec_item.getString("discount_ts"), spec_item.getString("discount_te"))) {
									if(spec_item.has("discount_price") && !spec_item.isNull("discount_price")) {
										spec.setPrice_now(spec_item.getInt("discount_price"));
									}
								}
							}
							
							if(spec_item.has("benefit") && !spec_item.isNull("benefit")) {
								spec.setBenefit(spec_item.getString("benefit"));
							}else {
								spec.setBenefit("");
							}
							specs.add(spec);
						}
						
						shoppingCart.setSpecs(specs);
						shoppingCart.setIs_sel(false);
						
						// Goods found in CheckOffSellGoodsHelper.off_sell_goods under their id
						// text are flagged invalid with 1.
						if(CheckOffSellGoodsHelper.off_sell_goods.get(item.getString("id")) != null) {
							shoppingCart.setIs_invalid(1);
						}else {
							shoppingCart.setIs_invalid(0);
						}
						list.add(shoppingCart);
					}
				}
			}
		} catch (JSONException e) {
			// One bad entry makes this return the entries built so far and empties the stored
			// cart.
			e.printStackTrace();
			try {
				json.put(SHOPPING_CART, new JSONArray());
				save();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Unlike the methods around it, a parse failure here keeps the stored cart and returns the ids
	 * read so far.
	 */
	public List<String> get_goods_id(){
		List<String> ids = new ArrayList<String>();
		try {
			if (json.has(SHOPPING_CART)) {
				JSONArray jArray = json.getJSONArray(SHOPPING_CART);
				for(int i = 0; i < jArray.length(); i ++) {
					ids.add(jArray.getJSONObject(i).getString("id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ids;
	}
	/**
	 * When an entry with the same id and spec_num exists, its amount is raised in memory and true
	 * is returned; amount 2 plus 3 gives 5. This method does not call save, so the new amount
	 * reaches the file only with a later save.
	 */
	public boolean check_is_add_shopping_cart(long id, int spec_num, int amount) {
		boolean has_add = false;
		try {
			if (json.has(SHOPPING_CART)) {
				JSONArray jArray = json.getJSONArray(SHOPPING_CART);
				JSONObject item;
				for(int i = 0; i < jArray.length(); i ++) {
					item = jArray.getJSONObject(i);
					if(id == item.getLong("id") && spec_num == item.getInt("spec_num")){
						item.put("amount", item.getInt("amount") + amount);
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				json.put(SHOPPING_CART, new JSONArray());
				save();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return has_add;
	}
	/**
	 * Always appends a new entry and returns true, even when a goods_info without name or all_spec
	 * makes it empty the cart; check_is_add_shopping_cart is the method that merges into an
	 * existing entry.
	 */
	public boolean add_shopping_cart(long id, String goods_info, int amount, int spec_num) {
		try {
			JSONArray jArray;
			if (json.has(SHOPPING_CART)) {
				jArray = json.getJSONArray(SHOPPING_CART);
			}else {
				jArray = new JSONArray();
			}
			
			JSONObject item=new JSONObject();
			JSONObject goods = new JSONObject(goods_info);
			item.put("id", id);
			item.put("name", goods.getString("name"));
			if(goods.has("desc") && !goods.isNull("desc")) {
				item.put("desc", goods.getString("desc"));
			}else {
				item.put("desc", "");
			}
			item.put("amount", amount);
			item.put("spec_num", spec_num);
			item.put("all_spec", goods.getJSONArray("all_spec"));
			jArray.put(item);
			json.put(SHOPPING_CART, jArray);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				json.put(SHOPPING_CART, new JSONArray());
				save();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Moves the entry matching id and old_spec_num to spec_num, and sets its amount only when
	 * amount is above 0; returns false only when the cart key is missing or parsing fails.
	 */
	public boolean update_shopping_cart(long id, int old_spec_num, int amount, int spec_num){
		try {
			if (json.has(SHOPPING_CART)) {
				JSONArray jArray = json.getJSONArray(SHOPPING_CART);
				JSONObject item;
				for(int i = 0; i < jArray.length(); i ++) {
					item = jArray.getJSONObject(i);
					if(id == item.getLong("id") && old_spec_num == item.getInt("spec_num")){
						if(amount > 0) {
							item.put("amount", amount);
						}
						item.put("spec_num", spec_num);
						break;
					}
				}
				// merge entries that now share the same goods id and spec
				JSONArray items=new JSONArray();
				// For example, entries (id 7, spec 1, amount 2) and (id 7, spec 2, amount 3)
				// updated from spec 1 to 2 with amount 0 become one entry (id 7, spec 2, amount
				// 5), kept at the first one's position.
				item = null;
				for(int i = 0; i < jArray.length(); i ++) {
					JSONObject item_new = jArray.getJSONObject(i);
					if(id == item_new.getLong("id") && spec_num == item_new.getInt("spec_num")){
						if(item == null) {
							item = item_new;
							items.put(item);
						}else {
							item.put("amount", item.getInt("amount") + item_new.getInt("amount"));
						}
					}else {
						items.put(item_new);
					}
				}
				
				json.put(SHOPPING_CART, items);
				save();
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * map is keyed by goods id text, and each value is the spec_num text to remove; {"7":"2"}
	 * drops only entries with id 7 and spec_num 2, so one call removes at most one spec per goods
	 * id.
	 */
	public boolean delete_shopping_cart(Map<String,String> map){
		try {
			if (json.has(SHOPPING_CART)) {
				JSONArray jArray = json.getJSONArray(SHOPPING_CART);
				JSONArray items=new JSONArray();
				for(int i = 0; i < jArray.length(); i ++) {
					JSONObject item= jArray.getJSONObject(i);
					String id = item.getLong("id") + "";
					String spec = item.getInt("spec_num")+ "";
					LogUtil.record(Constants.TAG, "id:" + id + ", spec:" + spec);
					String val = map.get(id);
					if(val == null || !val.equals(spec)){
						items.put(item);
					}
				}
				json.put(SHOPPING_CART, items);
				save();
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Writes the whole in-memory json to this user's cache file.
	 */
	public void save(){
		FileUtil.saveJsonObject(json, filename);
	}
}
