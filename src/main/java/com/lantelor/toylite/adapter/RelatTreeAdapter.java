/*
 * Fills a grid with the family members in the given list, each cell showing an avatar and a name
 * in one fixed colour. Members with a positive uid get their avatar from the user image service;
 * all others show a default icon.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.utils.ConfigDat;

import java.util.List;

public class RelatTreeAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater inflater;
	private List<FamilyMember> familyMemberList;
	private int uid = 0;
	/**
	 * Opaque ARGB colour applied to every name on each bind.
	 */
	private int nameColor = 0xFFFF9290;
	
	/**
	 * The list is kept by reference, so getCount and getView see later changes made to it.
	 */
	public RelatTreeAdapter(Activity context, List<FamilyMember> familyMemberList) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.familyMemberList = familyMemberList;

		uid = ConfigDat.getInstance().getUid();
	}

	@Override
	public int getCount() {
		return familyMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_invite_members_item, null);
			holder.iv_family_logo=(LogoView) convertView.findViewById(R.id.iv_family_logo);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_family_name);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_name.setTextColor(nameColor);

		FamilyMember familyMember = familyMemberList.get(position);
		
		//首先判断他的uid是否大于0，如果大于0认为他有头像，否则，没有头像
		int f_uid = familyMember.getUid();
		if(f_uid<=0){
			// Clearing first cancels any load a recycled cell still has running, so that load
			// can't later overwrite the default icon.
			Glide.clear(holder.iv_family_logo);
			holder.iv_family_logo.setImageResource(R.drawable.personal_user);
		}else{
			// For uid 57 this gives "itf/user/get.php?uid=57&fn=57.jpg" after the base address
			// from Constants.
			String url_format = Constants.getBaseUrl_10080() + "itf/user/get.php?uid=%s&fn=%s";
			String filename = f_uid+".jpg";
			String url = String.format(url_format, String.valueOf(f_uid), filename);

            Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.personal_user)
                .error(R.drawable.personal_user)
                .into(holder.iv_family_logo);
        }


		String nickname = familyMember.getNickname();
		String relat_nick = familyMember.getRelat_nick();
		// The nickname and relation name are joined with no separator.
		holder.tv_name.setText(nickname + relat_nick);

		return convertView;
	}

    static class ViewHolder{
    	LogoView iv_family_logo;
    	TextView tv_name;
    }

}
