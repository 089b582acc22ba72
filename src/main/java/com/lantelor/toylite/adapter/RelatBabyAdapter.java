/*
 * Lists linked babies, each shown as an avatar and a name, and tapping a row opens
 * RelatTreeActivity for that baby. Rows are added one at a time through setData, and getView
 * fetches each avatar from the user image service on every bind.
 */
package com.lantelor.toylite.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.RelatTreeActivity;
import com.lantelor.toylite.ui.customviews.LogoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatBabyAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> data = new ArrayList<>();
    private OKHttpUtil http;

    public RelatBabyAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        http = new OKHttpUtil();
    }

    /**
     * Appends one entry per call rather than replacing the list, so calling it again for the same
     * baby adds a second row. The avatar file name comes from the two ids: relat_uid 12 and bbid 3
     * give "12_3.jpg".
     */
    public void setData(int relat_uid, int bbid, String name){
        Map<String, Object> map = new HashMap<>();
        map.put("relat_uid", relat_uid);
        map.put("bbid", bbid);
        String logo = relat_uid+"_"+bbid+".jpg";
        map.put("logo", logo);
        map.put("name", name);
        data.add(map);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The image is requested under the uid that owns the file, and the same default baby drawable
     * shows while loading and when loading fails.
     */
    void loadImg(int uid, ImageView iv, String imgName){
        // Date.toString changes only once a second, so binds within the same second share one
        // address.
        String url = Constants.getBaseUrl_10080()+"itf/user/get.php?uid="+uid+"&fn="+imgName+"&date="+new Date().toString();
        //URL中加入当前时间，每次都从服务器重新获取头像
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.babyinformation_gril)
            .error(R.drawable.babyinformation_gril)
            .into(iv);
    }

    /**
     * All three values travel in the bundle as strings under their own names.
     */
    void jumpTo(int relat_uid, int bbid, String name){
        Bundle data = new Bundle();
        data.putString("relat_uid", relat_uid+"");
        data.putString("bbid", bbid+"");
        data.putString("name", name);
        UIHelper.jump(context, RelatTreeActivity.class, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.relat_baby_item, null);
            viewHolder.bbLayout = (LinearLayout) convertView.findViewById(R.id.bbLayout);
            viewHolder.babyLogo = (LogoView) convertView.findViewById(R.id.bbLogo);
            viewHolder.babyName = (TextView) convertView.findViewById(R.id.bbName);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values are read back from the map that setData built, and are final so the click
        // listener can capture them.
        final int relat_uid = (int) data.get(position).get("relat_uid");
        final int bbid = (int) data.get(position).get("bbid");
        final String logo = (String) data.get(position).get("logo");
        final String name = (String) data.get(position).get("name");

        loadImg(relat_uid, viewHolder.babyLogo, logo);
        viewHolder.babyName.setText(name);

        // The listener is replaced on each bind, so a recycled row opens the baby it now shows.
        viewHolder.bbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(relat_uid, bbid, name);
            }
        });

        return convertView;
    }

    class ViewHolder{
        private LinearLayout bbLayout;
        private LogoView babyLogo;
        private TextView babyName;
    }
}
