/*
 * Adapter that shows feedback messages as rows built in code: a small time line above a message
 * bubble. getView creates the row and its ViewHolder once per recycled view. It then rebinds the
 * text, alignment and bubble color on every call.
 */
package com.lantelor.toylite.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.model.FeedBack;

import java.util.List;

/**
 * 我的留言列表: 每行是时间和内容。type 1 是客服回复(靠左)，其余是用户留言(靠右)。
 */
public class FeedbackAdapter extends BaseAdapter {
    private Context mContext;
    private List<FeedBack> feedBacks;
    private int padding;

    public FeedbackAdapter(Context context, List<FeedBack> feedBacks) {
        this.mContext = context;
        this.feedBacks = feedBacks;
        // Converts 8 dp to pixels once; for example, density 2.0 gives 16 px. The message text
        // uses half of that vertically.
        this.padding = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return feedBacks.size();
    }

    @Override
    public Object getItem(int position) {
        return feedBacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    static class ViewHolder {
        TextView tv_time;
        TextView tv_txt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are built only when no recycled view is given, and the holder is stored as the
        // row's tag for reuse.
        if (convertView == null) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.tv_time = new TextView(mContext);
            holder.tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.tv_time.setTextColor(0xFF999999);
            holder.tv_txt = new TextView(mContext);
            holder.tv_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.tv_txt.setTextColor(0xFF333333);
            holder.tv_txt.setPadding(padding, padding / 2, padding, padding / 2);
            // Wrap-content width lets the bubble size itself to its text, so the row's gravity can
            // move it left or right.
            ll.addView(holder.tv_time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(holder.tv_txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = ll;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FeedBack feedBack = feedBacks.get(position);
        boolean reply = 1 == feedBack.getType();
        ((LinearLayout) convertView).setGravity(reply ? Gravity.LEFT : Gravity.RIGHT);
        holder.tv_time.setText(feedBack.getTime());
        holder.tv_txt.setText(feedBack.getTxt());
        holder.tv_txt.setBackgroundColor(reply ? 0xFFEEEEEE : 0xFFD6E4FF);
        return convertView;
    }
}
