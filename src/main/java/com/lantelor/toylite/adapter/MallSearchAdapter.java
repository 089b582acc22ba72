/*
 * Shows MallItem pictures three to a row: getCount packs the items into rows, and getView maps row
 * p to items 3p, 3p+1 and 3p+2, hiding any cell past the end of the list. Cell size is computed
 * once in the constructor from the screen width and applied to each newly inflated row by
 * set_com_res. Tapping a picture reads the MallItem stored in its tag and opens MallWebActivity
 * with the item id as a string under the key "data".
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

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.model.MallItem;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.ui.customviews.GlideRoundTransform;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;

import java.util.List;

public class MallSearchAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<MallItem> mallItems;
    private int iv_width = 0;
    private int iv_height = 0;
    private int iv_margin = 0;

    public MallSearchAdapter(Context context, List<MallItem> mallItems) {
        this.mContext = context;
        this.mallItems = mallItems;

        //图片间隔
        iv_margin = DensityUtil.dip2px(context, 5f);
        //每个图片宽和高
        int screen_width = DensityUtil.getScreenWidth(context);
        // Four gaps span the row, one left of each picture plus one right of the third, matching
        // set_com_res; with a 1080 px screen and a 15 px gap each picture is (1080 - 60) / 3 = 340
        // px wide and 437 px tall.
        iv_width = (screen_width - iv_margin * 4) / 3;
        iv_height = (int) (iv_width * 1.288);
    }

    @Override
    public int getCount() {
        int size = mallItems.size();
        // Rounds up to whole rows: 7 items give 3 rows, 6 give 2, and an empty list gives 0.
        if (size % 3 == 0) {
            size = size / 3;
        } else {
            size = size / 3 + 1;
        }
        return size;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_mall_search_item, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.iv_mall_1 = (ImageView) convertView.findViewById(R.id.iv_mall_1);
            holder.iv_mall_2 = (ImageView) convertView.findViewById(R.id.iv_mall_2);
            holder.iv_mall_3 = (ImageView) convertView.findViewById(R.id.iv_mall_3);
            // Sizes are set only when a row is inflated; recycled rows keep them because they
            // never change for this adapter.
            set_com_res(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogUtil.record(Constants.TAG, "getView position:" + position);
        //1
        int pos_1 = position * 3;
        // On the last, partial row the missing cells are INVISIBLE, so they keep their space and
        // the remaining pictures stay left-aligned at the same size.
        if (pos_1 >= mallItems.size()) {
            holder.iv_mall_1.setVisibility(View.INVISIBLE);
        } else {
            MallItem mallItem_1 = mallItems.get(pos_1);
            holder.iv_mall_1.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(mallItem_1.getPic_url())
                    .placeholder(R.drawable.default_goods)
                    .error(R.drawable.default_goods)
                    .transform(new GlideRoundTransform(mContext, 5, 5, 5, 5))
                    .into(holder.iv_mall_1);
            // A keyed setTag needs an app resource id as the key, and R.string.app_name serves
            // that purpose here.
            holder.iv_mall_1.setTag(R.string.app_name, mallItem_1);
            holder.iv_mall_1.setOnClickListener(this);
        }
        //2
        int pos_2 = position * 3 + 1;
        if (pos_2 >= mallItems.size()) {
            holder.iv_mall_2.setVisibility(View.INVISIBLE);
        } else {
            MallItem mallItem_2 = mallItems.get(pos_2);
            holder.iv_mall_2.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(mallItem_2.getPic_url())
                    .placeholder(R.drawable.default_goods)
                    .error(R.drawable.default_goods)
                    .transform(new GlideRoundTransform(mContext, 5, 5, 5, 5))
                    .into(holder.iv_mall_2);
            holder.iv_mall_2.setTag(R.string.app_name, mallItem_2);
            holder.iv_mall_2.setOnClickListener(this);
        }
        //3
        int pos_3 = position * 3 + 2;
        if (pos_3 >= mallItems.size()) {
            holder.iv_mall_3.setVisibility(View.INVISIBLE);
        } else {
            MallItem mallItem_3 = mallItems.get(pos_3);
            holder.iv_mall_3.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(mallItem_3.getPic_url())
                    .placeholder(R.drawable.default_goods)
                    .error(R.drawable.default_goods)
                    .transform(new GlideRoundTransform(mContext, 5, 5, 5, 5))
                    .into(holder.iv_mall_3);

            holder.iv_mall_3.setTag(R.string.app_name, mallItem_3);
            holder.iv_mall_3.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mall_1:
            case R.id.iv_mall_2:
            case R.id.iv_mall_3:
                // The item comes from the tag that getView wrote for this cell, so it follows the
                // view as it is recycled.
                MallItem mallItem = (MallItem) v.getTag(R.string.app_name);
                jumpTo(mallItem.getId());
                break;
            default:
                break;
        }
    }

    static class ViewHolder {
        LinearLayout ll;
        ImageView iv_mall_1;
        ImageView iv_mall_2;
        ImageView iv_mall_3;
    }

    /**
     * The row height is the picture height plus one gap, which leaves room for each picture's
     * bottom margin; only the third picture gets a right margin, so three widths and four gaps
     * fill the screen width.
     */
    private void set_com_res(ViewHolder holder) {
        //中
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.ll.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = iv_height + iv_margin;
        lp.setMargins(0, 0, 0, 0);
        holder.ll.setPadding(0, 0, 0, 0);
        holder.ll.setLayoutParams(lp);

        //1
        LinearLayout.LayoutParams lp_1 = (LinearLayout.LayoutParams) holder.iv_mall_1.getLayoutParams();
        lp_1.width = iv_width;
        lp_1.height = iv_height;
        lp_1.setMargins(iv_margin, 0, 0, iv_margin);
        holder.iv_mall_1.setLayoutParams(lp_1);
        holder.iv_mall_1.setBackgroundResource(R.drawable.mall_search_img_bg);

        //2
        LinearLayout.LayoutParams lp_2 = (LinearLayout.LayoutParams) holder.iv_mall_2.getLayoutParams();
        lp_2.width = iv_width;
        lp_2.height = iv_height;
        lp_2.setMargins(iv_margin, 0, 0, iv_margin);
        holder.iv_mall_2.setLayoutParams(lp_2);
        holder.iv_mall_2.setBackgroundResource(R.drawable.mall_search_img_bg);

        //3
        LinearLayout.LayoutParams lp_3 = (LinearLayout.LayoutParams) holder.iv_mall_3.getLayoutParams();
        lp_3.width = iv_width;
        lp_3.height = iv_height;
        lp_3.setMargins(iv_margin, 0, iv_margin, iv_margin);
        holder.iv_mall_3.setLayoutParams(lp_3);
        holder.iv_mall_3.setBackgroundResource(R.drawable.mall_search_img_bg);
    }

    /**
     * The id is passed as a string in the bundle under "data" for MallWebActivity to read.
     */
    void jumpTo(int id) {
        Bundle data = new Bundle();
        data.putString("data", "" + id);
        UIHelper.jump(mContext, MallWebActivity.class, data);
    }
}
