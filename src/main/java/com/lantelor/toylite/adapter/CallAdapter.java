/*
 * Lists reminder Call entries as a date line and a text line. Tapping a row opens
 * AddTixingActivity for a result, passing that Call as a Parcelable. The adapter is its own click
 * listener: getView stores the row's Call in the row layout's tag under the R.string.app_name key,
 * and onClick reads it back.
 */
package com.lantelor.toylite.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.model.Call;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.AddTixingActivity;
import com.lantelor.toylite.ui.activity.TixingActivity;
import com.lantelor.toylite.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class CallAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Call> callList;
    private TixingActivity mContext;
    private LayoutInflater inflater;
    /**
     * The default is overwritten in the constructor with the current year, which then stays fixed
     * for the adapter's lifetime.
     */
    private String now_year = "2016";
    public CallAdapter(TixingActivity mContext, List<Call> callList) {
        this.mContext = mContext;
        this.callList = callList;
        inflater = LayoutInflater.from(mContext);
        // Takes the text before the first dash of a yyyy-MM-dd string, i.e. the four-digit year.
        now_year = DateUtil.getDateFormat(new Date(),"yyyy-MM-dd").split("-")[0];
    }

    @Override
    public int getCount() {
        return callList.size();
    }

    /**
     * These return null and 0 for every position; clicks locate the Call through the view tag
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        LinearLayout ll;
        TextView tv_date;
        TextView tv_txt;

    }

    @Override
    public void onClick(View v) {
        // Only the row layout's id is handled; any other view id is ignored.
        switch (v.getId()){
            case R.id.ll:
                // The tag key must match the one used in getView, or the cast yields null.
                Call call = (Call) v.getTag(R.string.app_name);
                Bundle bundle = new Bundle();
                bundle.putParcelable("call", call);
                // Request code 0; TixingActivity receives the result.
                UIHelper.jumpForResult(mContext, AddTixingActivity.class, bundle, 0);
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_call_item, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Call call = callList.get(position);
        String valid_date = call.getValid_date();
        // Expects valid_date as "yyyy-MM-dd" optionally followed by a space and a time. The time
        // part is dropped, and a date with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException below.
        valid_date = valid_date.split(" ")[0];
        String year = valid_date.split("-")[0];
        String month = valid_date.split("-")[1];
        String day = valid_date.split("-")[2];
        // A date in the current year shows only month and day; other years also show the year.
        if (now_year.equals(year)) {
            //同一年
            holder.tv_date.setText(month + "月" + day + "日");
        } else {
            holder.tv_date.setText(year + "年" + month + "月" + day + "日");
        }
        holder.tv_txt.setText(call.getTxt());
        // The tag and listener are refreshed on every bind, so a recycled row always opens the
        // Call it currently shows.
        holder.ll.setTag(R.string.app_name, call);
        holder.ll.setOnClickListener(this);
        return convertView;
    }
}
