/*
 * Builds two parts of the invite-members screen from locally stored user data: a header row of up
 * to five baby avatars with names, and the list of family members. The header reads the baby array
 * from UserInfoUtil and loads each photo through Glide. The member list starts from fixed
 * invitation placeholders, places the current user by gender, then applies the relation list that
 * set_relation_list saved in TempDatUtil for the same uid. The shared instance keeps no state of
 * its own, so get_relation_list only reflects whatever content was last stored.
 */
package com.lantelor.toylite.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.ui.activity.InviteMembersActivity;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMembersHelper {

	private static InviteMembersHelper instance = null;

	/**
	 * Lazily creates the one shared instance from the application context; later calls ignore
	 * their argument.
	 */
	public static InviteMembersHelper getInstance(Context mContext) {
		if (instance == null) {
			instance = new InviteMembersHelper(mContext.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The context is not kept, so the instance holds no reference to any activity.
	 */
	private InviteMembersHelper(Context mContext) {

	}

	/**
	 * Fills up to five fixed header slots, ll_1 through ll_5, one per baby array entry in order;
	 * entries past the fifth are not shown. With an empty array the header is left untouched,
	 * including activity.ll.
	 */
	public void initHeader(InviteMembersActivity activity, View header) {
		JSONArray babyArray = UserInfoUtil.getInstance().getBBarray();
		int length = babyArray.length();
		LogUtil.record(Constants.TAG, "bb size:" + length);
		if (length > 0) {
			activity.ll = (LinearLayout) header.findViewById(R.id.ll);
			// activity.ll is stored on the activity and hidden, still taking space, whenever at
			// least one baby exists.
			activity.ll.setVisibility(View.INVISIBLE);
			// A JSONException in any slot, for example a missing bb_nick or bbid, skips the rest
			// of that slot and every later slot, while earlier slots stay filled.
			try {
				int uid = ConfigDat.getInstance().getUid();
				JSONObject json;
				if (length > 0) {
					json = babyArray.getJSONObject(0);
					LinearLayout ll_1 = (LinearLayout) header.findViewById(R.id.ll_1);
					LogoView iv_baby_logo_1 = (LogoView) header.findViewById(R.id.iv_baby_logo_1);
					TextView tv_baby_name_1 = (TextView) header.findViewById(R.id.tv_baby_name_1);
					ll_1.setVisibility(View.VISIBLE);
					// 宝宝姓名
					tv_baby_name_1.setText(json.getString("bb_nick"));

					// 宝宝LOGO
					set_bb_logo(activity,uid,json,iv_baby_logo_1);
				}
				// Each further block repeats the same steps for the next index; three babies fill
				// ll_1 to ll_3 and leave ll_4 and ll_5 as the layout defines them.
				if (length > 1) {
					json = babyArray.getJSONObject(1);
					LinearLayout ll_2 = (LinearLayout) header.findViewById(R.id.ll_2);
					LogoView iv_baby_logo_2 = (LogoView) header.findViewById(R.id.iv_baby_logo_2);
					TextView tv_baby_name_2 = (TextView) header.findViewById(R.id.tv_baby_name_2);
					ll_2.setVisibility(View.VISIBLE);
					// 宝宝姓名
					tv_baby_name_2.setText(json.getString("bb_nick"));

					// 宝宝LOGO
					set_bb_logo(activity,uid,json,iv_baby_logo_2);
				}
				if (length > 2) {
					json = babyArray.getJSONObject(2);
					LinearLayout ll_3 = (LinearLayout) header.findViewById(R.id.ll_3);
					LogoView iv_baby_logo_3 = (LogoView) header.findViewById(R.id.iv_baby_logo_3);
					TextView tv_baby_name_3 = (TextView) header.findViewById(R.id.tv_baby_name_3);
					ll_3.setVisibility(View.VISIBLE);
					// 宝宝姓名
					tv_baby_name_3.setText(json.getString("bb_nick"));

					// 宝宝LOGO
					set_bb_logo(activity,uid,json,iv_baby_logo_3);
				}
				if (length > 3) {
					json = babyArray.getJSONObject(3);
					LinearLayout ll_4 = (LinearLayout) header.findViewById(R.id.ll_4);
					LogoView iv_baby_logo_4 = (LogoView) header.findViewById(R.id.iv_baby_logo_4);
					TextView tv_baby_name_4 = (TextView) header.findViewById(R.id.tv_baby_name_4);
					ll_4.setVisibility(View.VISIBLE);
					// 宝宝姓名
					tv_baby_name_4.setText(json.getString("bb_nick"));

					// 宝宝LOGO
					set_bb_logo(activity,uid,json,iv_baby_logo_4);
				}
				if (length > 4) {
					json = babyArray.getJSONObject(4);
					LinearLayout ll_5 = (LinearLayout) header.findViewById(R.id.ll_5);
					LogoView iv_baby_logo_5 = (LogoView) header.findViewById(R.id.iv_baby_logo_5);
					TextView tv_baby_name_5 = (TextView) header.findViewById(R.id.tv_baby_name_5);
					ll_5.setVisibility(View.VISIBLE);
					// 宝宝姓名
					tv_baby_name_5.setText(json.getString("bb_nick"));
					
					// 宝宝LOGO
					set_bb_logo(activity,uid,json,iv_baby_logo_5);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the photo URL from uid and bbid, so uid 7 and bbid 3 request fn=7_3.jpg, and loads it
	 * with a gender-specific drawable used both as placeholder and as error image.
	 */
	private void set_bb_logo(Activity activity, int uid,JSONObject json,LogoView iv_baby_logo) throws JSONException {
		int bbid = json.getInt("bbid");
		String bb_url_f = Constants.getBaseUrl_10080()
				+ "itf/user/get.php?uid=%s&fn=%s&date=%s";
		String bb_fn = uid + "_" + bbid + ".jpg";
		// The current time string goes into the date parameter, so the URL differs on each call
		// and Glide, which caches by URL, fetches the photo again instead of reusing a cached
		// copy.
		String bb_url = String.format(bb_url_f, String.valueOf(uid), bb_fn,
				new Date().toString());
		int gender = json.getInt("gender");
		// Gender 0 gets babyinformation_gril; any other value, including unexpected ones, gets
		// babyinformation_boy.
		if (gender == 0) {
			Glide.with(activity).load(bb_url)
					.placeholder(R.drawable.babyinformation_gril)
					.error(R.drawable.babyinformation_gril)
					.into(iv_baby_logo);
		} else {
			Glide.with(activity).load(bb_url)
					.placeholder(R.drawable.babyinformation_boy)
					.error(R.drawable.babyinformation_boy)
					.into(iv_baby_logo);
		}
	}
	
	/**
	 * Returns the six fixed slots in relat order 1 to 6, then any cached relat 0 members in cached
	 * order, then gengduo last, so the list always holds at least seven entries. Unfilled slots
	 * keep uid 0 and their invitation text, which tells an open slot apart from a joined member.
	 */
	public List<FamilyMember> get_relation_list(int uid) {
		// 获取jsonObj
		JSONObject parentJson = UserInfoUtil.getInstance().getJsonObj(
				"parent_info");
		// Missing gender defaults to 女, so the current user lands in the mama slot unless the
		// stored gender is exactly 男; a parse failure keeps whatever was read before it.
		String gender = "女";
		String parent_nickname = "";
		try {
			if (parentJson.has("gender")) {
				gender = parentJson.getString("gender");
			}
			if (parentJson.has("nickname")) {
				parent_nickname = parentJson.getString("nickname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 确定列表里有爸爸、妈妈信息，初始化uid为0
		List<FamilyMember> list = new ArrayList<FamilyMember>();
		FamilyMember baba = new FamilyMember();
		baba.setUid(0);
		baba.setRelat(1);
		baba.setNickname("邀请爸爸加入");
		baba.setRelat_nick("");

		FamilyMember mama = new FamilyMember();
		mama.setUid(0);
		mama.setRelat(2);
		mama.setNickname("邀请妈妈加入");
		mama.setRelat_nick("");

		FamilyMember yeye = new FamilyMember();
		yeye.setUid(0);
		yeye.setRelat(3);
		yeye.setNickname("邀请爷爷加入");
		yeye.setRelat_nick("");

		FamilyMember nainai = new FamilyMember();
		nainai.setUid(0);
		nainai.setRelat(4);
		nainai.setNickname("邀请奶奶加入");
		nainai.setRelat_nick("");

		FamilyMember waigong = new FamilyMember();
		waigong.setUid(0);
		waigong.setRelat(5);
		waigong.setNickname("邀请外公加入");
		waigong.setRelat_nick("");

		FamilyMember waipo = new FamilyMember();
		waipo.setUid(0);
		waipo.setRelat(6);
		waipo.setNickname("邀请外婆加入");
		waipo.setRelat_nick("");
		
		FamilyMember gengduo = new FamilyMember();
		gengduo.setUid(0);
		gengduo.setRelat(0);
		gengduo.setNickname("邀请更多成员加入");
		gengduo.setRelat_nick("");


		// The current user is placed before the cache is read, so a cached entry with the same
		// relat replaces them.
		if (gender.equals("男")) {
			baba.setUid(uid);
			baba.setRelat(1);
			baba.setNickname(parent_nickname);
			baba.setRelat_nick("（爸爸）");
		} else {
			mama.setUid(uid);
			mama.setRelat(2);
			mama.setNickname(parent_nickname);
			mama.setRelat_nick("（妈妈）");
		}

		list.add(baba);
		list.add(mama);
		list.add(yeye);
		list.add(nainai);
		list.add(waigong);
		list.add(waipo);
		// 解析缓存数据
		String content = TempDatUtil.getInstance().get_relation_list(uid);
		// An empty cached string skips parsing and leaves only the placeholders and the current
		// user.
		if (!content.equals("")) {
			try {
				JSONObject json = new JSONObject(content);
				int errno = json.getInt("errno");
				// Only errno 0 is applied; any other value leaves the list as built so far.
				if (errno == 0) {
					JSONArray items = json.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						int relat = item.getInt("relat");
						int f_uid = item.getInt("uid");
						// relat_nick and nickname are read for every item, so an item lacking
						// either throws even for relat 1 to 6 and ends the loop; items already
						// applied stay, and the catch below drops the error without a log.
						String relat_nick = item.getString("relat_nick");
						String nickname = item.getString("nickname");
						// Codes 1 to 6 overwrite a fixed slot, so a repeated code keeps only its
						// last item; code 0 appends a new member with its relat_nick in full-width
						// brackets, so X shows as （X）; any other code is ignored.
						switch (relat) {
						case 1:
							baba.setUid(f_uid);
							baba.setRelat(1);
							baba.setNickname(nickname);
							baba.setRelat_nick("（爸爸）");
							break;
						case 2:
							mama.setUid(f_uid);
							mama.setRelat(2);
							mama.setNickname(nickname);
							mama.setRelat_nick("（妈妈）");
							break;
						case 3:
							yeye.setUid(f_uid);
							yeye.setRelat(3);
							yeye.setNickname(nickname);
							yeye.setRelat_nick("（爷爷）");
							break;
						case 4:
							nainai.setUid(f_uid);
							nainai.setRelat(4);
							nainai.setNickname(nickname);
							nainai.setRelat_nick("（奶奶）");
							break;
						case 5:
							waigong.setUid(f_uid);
							waigong.setRelat(5);
							waigong.setNickname(nickname);
							waigong.setRelat_nick("（外公）");
							break;
						case 6:
							waipo.setUid(f_uid);
							waipo.setRelat(6);
							waipo.setNickname(nickname);
							waipo.setRelat_nick("（外婆）");
							break;
						case 0:
							FamilyMember qinyou = new FamilyMember();
							qinyou.setUid(f_uid);
							qinyou.setRelat(0);
							qinyou.setNickname(nickname);
							qinyou.setRelat_nick("（" + relat_nick + "）");
							list.add(qinyou);
							break;

						default:
							break;
						}

					}
				}
			} catch (JSONException e) {
			}
		}
		list.add(gengduo);
		return list;
	}
	
	/**
	 * Stores the raw JSON text for this uid; get_relation_list parses it on its next call and
	 * expects errno and items fields.
	 */
	public void set_relation_list(int uid, String content) {
		TempDatUtil.getInstance().set_relation_list(uid, content);
	}

}
