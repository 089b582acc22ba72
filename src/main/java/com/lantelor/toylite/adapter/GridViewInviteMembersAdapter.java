/*
 * Builds the grid cells for a family-member invite screen, with one cell per entry in the supplied
 * list. Entries with uid 0 or below are shown as grey "add" slots. Other entries are shown as
 * members, with an avatar that Glide loads by URL and a delete icon that appears only while delete
 * mode is on. Taps are routed through onClick, using the member stored in each view's tag, to a
 * reused invite dialog or a reused delete-confirmation dialog. The delete-confirmation dialog is
 * given this adapter. deleteInviteMembers then changes the shared list and refreshes the grid.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.dialog.InviteMembersDlg;
import com.lantelor.toylite.ui.dialog.TipsDeleteInviteMembersDlg;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;

import java.util.List;

public class GridViewInviteMembersAdapter extends BaseAdapter
		implements View.OnClickListener {

	private LayoutInflater inflater;
	private Activity mContext;

	private List<FamilyMember> familyMemberList;

	private boolean is_show_delete = false;
	private TipsDeleteInviteMembersDlg tipsDeleteInviteMembersDlg = null;
	private InviteMembersDlg inviteMembersDlg = null;

	/**
	 * Set once at construction and appended to every avatar URL. All cells from one adapter share
	 * a URL per user, while a new adapter produces new URLs, so Glide's cache, which is keyed by
	 * URL, fetches the images again.
	 */
	private String date = "";
	private int uid = 0;

	/**
	 * Both text colours are resolved once here rather than on every getView call.
	 */
	private int c_aaaaaa = 0;
	private int c_ff9290 = 0;

	public GridViewInviteMembersAdapter(Activity context,
			List<FamilyMember> mList) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		familyMemberList = mList;

		uid = ConfigDat.getInstance().getUid();

		c_aaaaaa = mContext.getResources().getColor(R.color.c_aaaaaa);
		c_ff9290 = mContext.getResources().getColor(R.color.c_ff9290);

		date = String.valueOf(System.currentTimeMillis());
	}

	/**
	 * This only affects cells bound afterwards, so cells already on screen change only after
	 * notifyDataSetChanged.
	 */
	public void set_show_delete(boolean b) {
		is_show_delete = b;
	}

	@Override
	public int getCount() {
		return familyMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than a list entry, so clicks read the member from the view tags set
		// in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Recycled cells reuse their holder, so every view property set below must be reset for
		// each position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_invite_members_item,
					null);
			holder.iv_family_logo = (LogoView) convertView
					.findViewById(R.id.iv_family_logo);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_family_name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		FamilyMember familyMember = familyMemberList.get(position);
		int f_uid = familyMember.getUid();
		if (f_uid <= 0) {
			// Clears any pending avatar request on a recycled view, so a late image cannot
			// overwrite the add icon.
			Glide.clear(holder.iv_family_logo);
			holder.iv_family_logo.setImageResource(R.drawable.invite_btn_add);
			holder.tv_name.setTextColor(c_aaaaaa);
			holder.iv_delete.setVisibility(View.GONE);
		} else {
			holder.tv_name.setTextColor(c_ff9290);
			String url_format = Constants.getBaseUrl_10080()
					+ "itf/user/get.php?uid=%s&fn=%s&date=%s";
			final String filename = f_uid + ".jpg";
			// For f_uid 42 the query becomes uid=42&fn=42.jpg&date= followed by the construction
			// timestamp.
			String url = String.format(url_format, String.valueOf(f_uid),
					filename, date);

			LogUtil.record(Constants.TAG, "friend url:" + url);

			Glide.with(mContext).load(url).placeholder(R.drawable.personal_user).error(R.drawable.personal_user). into(holder.iv_family_logo);

			// The delete icon is shown only for real members and only in delete mode.
			if (is_show_delete)
				holder.iv_delete.setVisibility(View.VISIBLE);
			else
				holder.iv_delete.setVisibility(View.GONE);
		}
		// The nickname and the relation nickname are joined without a separator.
		holder.tv_name.setText(familyMember.getNickname()
				+ familyMember.getRelat_nick());
		// The member is stored under the app_name key, and listeners are reattached on every bind
		// because cells are recycled.
		holder.iv_family_logo.setTag(R.string.app_name, familyMember);
		holder.iv_delete.setTag(R.string.app_name, familyMember);
		holder.iv_family_logo.setOnClickListener(this);
		holder.iv_delete.setOnClickListener(this);
		return convertView;
	}

	static class ViewHolder {
		LogoView iv_family_logo;
		ImageView iv_delete;
		TextView tv_name;
	}

	@Override
	public void onClick(View v) {
		FamilyMember familyMember = (FamilyMember) v.getTag(R.string.app_name);
		switch (v.getId()) {
		case R.id.iv_family_logo:
			// Only a uid of exactly 0 opens the invite dialog, so a negative uid is drawn as an
			// add slot but ignores taps.
			if (familyMember.getUid() == 0) {
				// Both dialogs are created lazily and then reused for later taps.
				if (inviteMembersDlg == null)
					inviteMembersDlg = new InviteMembersDlg(mContext);
				inviteMembersDlg.show(familyMember);
			}
			break;
		case R.id.iv_delete:
			if (tipsDeleteInviteMembersDlg == null)
				tipsDeleteInviteMembersDlg = new TipsDeleteInviteMembersDlg(
						mContext, this);
			tipsDeleteInviteMembersDlg.show(familyMember);
			break;
		}
	}

	/**
	 * Searches the list for a matching entry because the argument may be a different instance. The
	 * last match wins, and if nothing matches, the argument itself is used.
	 */
	public void deleteInviteMembers(FamilyMember familyMember) {
		int relat = familyMember.getRelat();
		// A relat of 0 removes the entry entirely. Any other value keeps the slot and turns it
		// back into an invite placeholder.
		if (relat == 0) {
			int uid = familyMember.getUid();
			for (FamilyMember item : familyMemberList) {
				if (item.getUid() == uid)
					familyMember = item;
			}
			// If no entry matched, List.remove leaves the list unchanged.
			familyMemberList.remove(familyMember);
		} else {
			for (FamilyMember item : familyMemberList) {
				if (item.getRelat() == relat)
					familyMember = item;
			}
			// Setting the uid to 0 makes getView draw the add icon and lets onClick open the
			// invite dialog. For a relat outside 1 to 6, only the uid is reset and the names are
			// kept.
			familyMember.setUid(0);
			switch (relat) {
			case 1:
				familyMember.setNickname("邀请爸爸加入");
				familyMember.setRelat_nick("");
				break;
			case 2:
				familyMember.setNickname("邀请妈妈加入");
				familyMember.setRelat_nick("");
				break;
			case 3:
				familyMember.setNickname("邀请爷爷加入");
				familyMember.setRelat_nick("");
				break;
			case 4:
				familyMember.setNickname("邀请奶奶加入");
				familyMember.setRelat_nick("");
				break;
			case 5:
				familyMember.setNickname("邀请外公加入");
				familyMember.setRelat_nick("");
				break;
			case 6:
				familyMember.setNickname("邀请外婆加入");
				familyMember.setRelat_nick("");
				break;
			}
		}
		// Redraws the grid so the removed or reset slot shows its new state.
		notifyDataSetChanged();
	}
}
