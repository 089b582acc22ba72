/*
 * Renders coupons in one of three styles. With flag 0, every row is greyed and stamped as expired
 * or used. Otherwise a row is greyed when a positive consumer_price is below the coupon's
 * requirement. The remaining rows are shown as usable, with the one whose id equals sel_coupon_id
 * highlighted. Amounts arrive in cents and are shown in yuan. set_ll_bg and set_textview apply the
 * chosen background and text colours.
 */
package com.lantelor.toylite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.model.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private List<Coupon> couponList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Must not be null, because getView calls equals on it; an empty string means nothing is
     * selected.
     */
    private String sel_coupon_id;
    /**
     * In the same cents unit as the coupon fees; 0 or less turns off the threshold check, so every
     * coupon looks usable.
     */
    private int consumer_price;
    /**
     * 0 selects the greyed, stamped style for all rows; any other value uses the price check.
     */
    private int flag = 1;

    public CouponAdapter(Context mContext, List<Coupon> couponList, int consumer_price, String sel_coupon_id, int flag) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.couponList = couponList;
        this.consumer_price = consumer_price;
        this.sel_coupon_id = sel_coupon_id;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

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
        TextView tv_discount_fee_unit;
        TextView tv_discount_fee;
        TextView tv_require_fee;
        TextView tv_daijinjuan;
        TextView tv_end_time;
        ImageView iv_vouchers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_promo_code, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.tv_discount_fee_unit = (TextView) convertView.findViewById(R.id.tv_discount_fee_unit);
            holder.tv_discount_fee = (TextView) convertView.findViewById(R.id.tv_discount_fee);
            holder.tv_require_fee = (TextView) convertView.findViewById(R.id.tv_require_fee);
            holder.tv_daijinjuan = (TextView) convertView.findViewById(R.id.tv_daijinjuan);
            holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.iv_vouchers = (ImageView) convertView.findViewById(R.id.iv_vouchers);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = couponList.get(position);
        String discount_fee = "";
        // Cents become yuan. 1550 gives "15.5" through the double branch, while 2000 uses integer
        // division and gives "20" rather than "20.0".
        if (coupon.getDiscount_fee() % 100 != 0) {
            discount_fee = coupon.getDiscount_fee() / 100.0 + "";
        } else {
            discount_fee = coupon.getDiscount_fee() / 100 + "";
        }
        String require_fee = "";
        if (coupon.getRequire_fee() % 100 != 0) {
            // The requirement uses the same conversion, wrapped in the threshold wording; 10000
            // shows as 100.
            require_fee = "满" + coupon.getRequire_fee() / 100.0 + "元可用";
        } else {
            require_fee = "满" + coupon.getRequire_fee() / 100 + "元可用";
        }
        String expiry_date = "有效期至" + coupon.getEndTime();
        if (flag == 0) {
            //电子券不可用
            int c_bebebe = mContext.getResources().getColor(R.color.c_bebebe);
            set_ll_bg(holder.ll, R.drawable.personal_vouchers2_bg);
            set_textview(holder.tv_discount_fee_unit, c_bebebe, null, false);
            set_textview(holder.tv_discount_fee, c_bebebe, discount_fee, true);
            set_textview(holder.tv_require_fee, c_bebebe, require_fee, false);
            set_textview(holder.tv_daijinjuan, c_bebebe, null, false);
            set_textview(holder.tv_end_time, c_bebebe, expiry_date, false);
            holder.iv_vouchers.setVisibility(View.VISIBLE);
            // A null or empty order_id gets the expired stamp; any order id gets the used stamp.
            if (coupon.getOrder_id() == null || coupon.getOrder_id().equals("")) {
                //未使用过的电子券
                holder.iv_vouchers.setBackgroundResource(R.drawable.personal_vouchers_expired);
            } else {
                //已使用过的电子券
                holder.iv_vouchers.setBackgroundResource(R.drawable.personal_vouchers_used);
            }
        } else {
            // Both values are in cents; for example, a price of 5000 against a requirement of
            // 10000 greys the coupon.
            if (consumer_price > 0 && consumer_price < coupon.getRequire_fee()) {
                //消费金额小于 电子券要求的优惠金额
                set_ll_bg(holder.ll, R.drawable.personal_vouchers2_bg);
                int c_bebebe = mContext.getResources().getColor(R.color.c_bebebe);
                set_textview(holder.tv_discount_fee_unit, c_bebebe, null, false);
                set_textview(holder.tv_discount_fee, c_bebebe, discount_fee, true);
                set_textview(holder.tv_require_fee, c_bebebe, require_fee, false);
                set_textview(holder.tv_daijinjuan, c_bebebe, null, false);
                set_textview(holder.tv_end_time, c_bebebe, expiry_date, false);
                // The stamp is hidden explicitly because a recycled row may still show it from a
                // flag 0 bind.
                holder.iv_vouchers.setVisibility(View.GONE);
            } else {
                //能用
                if (!sel_coupon_id.equals("") && sel_coupon_id.equals(coupon.getCoupon_id())) {
                    //已被选中
                    set_ll_bg(holder.ll, R.drawable.personal_vouchers_select);
                } else {
                    //未被选中
                    set_ll_bg(holder.ll, R.drawable.personal_vouchers_bg);
                }
                int c_ff5c5c = mContext.getResources().getColor(R.color.c_ff7a8c);
                set_textview(holder.tv_discount_fee_unit, c_ff5c5c, null, false);
                set_textview(holder.tv_discount_fee, c_ff5c5c, discount_fee, true);
                int c_666666 = mContext.getResources().getColor(R.color.c_666666);
                set_textview(holder.tv_require_fee, c_666666, require_fee, false);
                int c_565656 = mContext.getResources().getColor(R.color.c_565656);
                set_textview(holder.tv_daijinjuan, c_565656, null, false);
                set_textview(holder.tv_end_time, c_666666, expiry_date, false);
                holder.iv_vouchers.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void set_ll_bg(LinearLayout ll, int bg_id) {
        ll.setBackgroundResource(bg_id);
    }

    /**
     * A null str keeps the text the view already has, which the unit and label views rely on. Fake
     * bold is only ever switched on, but each view always gets the same flag in every branch, so
     * recycled rows stay consistent.
     */
    private void set_textview(TextView tv, int color, String str, boolean isFakeBoldText) {
        tv.setTextColor(color);
        if (str != null) {
            tv.setText(str);
        }
        if (isFakeBoldText) {
            tv.getPaint().setFakeBoldText(true);
        }
    }
}
