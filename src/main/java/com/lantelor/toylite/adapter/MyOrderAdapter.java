/*
 * Renders a list of orders in which consecutive rows that share a payment id are drawn as one
 * grouped card. The first row of a run shows the header with the payment id, status and a pay-mode
 * badge. The last row shows the footer with the item count, total and logistics link. getView
 * builds a summary for each run once, scanning back to its first row and forward to its end, and
 * caches it by payment id in map_pack_order, which notifyDataSetChanged empties. The scan uses
 * several adapter fields as scratch accumulators. Clicks on rows, the logistics link and the badge
 * all go to onClick, which reads the MyOrder in the view tag and opens the detail screen, the
 * logistics screen or a popup.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.model.MyOrder;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LogisticsActivity;
import com.lantelor.toylite.ui.activity.MyOrderDetailActivity;
import com.lantelor.toylite.ui.dialog.PopupWindowDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This adapter is the click listener for every row it binds, so onClick tells the click sources
 * apart by view id.
 */
public class MyOrderAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity mContext;
    private LayoutInflater inflater;
    private List<MyOrder> myOrders;
    private PromoCodeHelper promoCodeHelper = null;
    /**
     * Scratch flag for the current pack scan. It becomes true once any row in the run has both an
     * express order number and an express company, and it is then copied into the pack summary.
     */
    private boolean has_logistics = false;
    private boolean is_vip_card_pay = false;


    /**
     * The adapter keeps a reference to the caller's list, so the caller changes rows through that
     * list and then calls notifyDataSetChanged.
     */
    public MyOrderAdapter(Activity context, List<MyOrder> myOrders) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.myOrders = myOrders;
        promoCodeHelper = new PromoCodeHelper(context);
    }

    @Override
    public int getCount() {
        return myOrders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is empty; for a non-empty list, an
        // out-of-range position still throws from List.get.
        return myOrders.isEmpty() ? null : myOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Pack summaries are keyed only by payment id, so they are dropped before a refresh;
        // otherwise a pack that gained or lost rows would keep its old count and total.
        map_pack_order.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled view still shows the previous row's state, so the visibilities below are set
        // again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_my_order, null);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_des = (TextView) convertView.findViewById(R.id.tv_goods_des);
            holder.tv_goods_price_int = (TextView) convertView.findViewById(R.id.tv_goods_price_int);
            holder.tv_goods_price_float = (TextView) convertView.findViewById(R.id.tv_goods_price_float);
            holder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
            holder.tv_goods_total_int = (TextView) convertView.findViewById(R.id.tv_goods_total_int);
            holder.tv_goods_total_float = (TextView) convertView.findViewById(R.id.tv_goods_total_float);
            holder.tv_express_cost = (TextView) convertView.findViewById(R.id.tv_express_cost);
            holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
            holder.ll_order = (LinearLayout) convertView.findViewById(R.id.ll_order);
            holder.ll_line_1 = (LinearLayout) convertView.findViewById(R.id.ll_line_1);
            holder.ll_goods_info = (LinearLayout) convertView.findViewById(R.id.ll_goods_info);
            holder.ll_line_2 = (LinearLayout) convertView.findViewById(R.id.ll_line_2);
            holder.ll_total_price = (LinearLayout) convertView.findViewById(R.id.ll_total_price);
            holder.tv_logistics = (TextView) convertView.findViewById(R.id.tv_logistics);
            holder.tv_vip_pay = (TextView) convertView.findViewById(R.id.tv_vip_pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyOrder myOrder = myOrders.get(position);

        String order_pack = myOrder.getPayment_id();
        // An empty or absent payment id marks an order outside any pack; it is shown as a
        // standalone card with both header and footer.
        boolean is_single_order = TextUtils.isEmpty(order_pack);
        // Pack summaries are cached per payment id. The scan below runs only the first time that
        // id is bound. An order without a payment id is summed on its own and not cached.
        MyOrder pack_order = is_single_order ? null : map_pack_order.get(order_pack);
        if (null == pack_order) {

            pack_order = new MyOrder();
            int start = position;
            // Walks back to the first row of the contiguous run with this payment id. For example,
            // with ids A,A,A,B, position 2 walks back to start 0.
            while (!is_single_order && start > 0 && order_pack.equals(myOrders.get(start - 1).getPayment_id())) {
                start--;
            }
            // Scans forward from the pack's first row and stops at the first row with a different payment id.
            for (int i = start; position < myOrders.size() && i < myOrders.size(); i++) {
                MyOrder order = myOrders.get(i);
                String _order_pack = order.getPayment_id();
                if (!_order_pack.equals(order_pack) || (is_single_order && i > start)) {
                    break;
                }

                // The first row seeds the accumulators, which overwrites whatever the previous
                // scan left in these shared fields.
                if (i == start) {
                    if (99 == order.getPay_mode()) {
                        is_vip_card_pay = true;
                    } else {
                        is_vip_card_pay = false;
                    }
                    order_pack_total_amount = order.getGoods_num();
                    // The pack's displayed total is the first row's final fee alone; later rows
                    // add to the item count but not to the price.
                    order_pack_total_price = order.getFinal_fee();
                    if (TextUtils.isEmpty(order.getExpress_order()) || TextUtils.isEmpty(order.getExpress_company())) {
                        has_logistics = false;
                    } else {
                        has_logistics = true;
                    }
                } else {
                    order_pack_total_amount += order.getGoods_num();
                    // Once one row has tracking data, later rows cannot clear the flag.
                    if (!has_logistics) {
                        if (TextUtils.isEmpty(order.getExpress_order()) || TextUtils.isEmpty(order.getExpress_company())) {
                            has_logistics = false;
                        } else {
                            has_logistics = true;
                        }
                    }
                }


            }
            // For example, rows with goods counts 2 and 3 and a first-row final fee of 1990 give a
            // summary of 5 items and a price of 1990, stored in the goods_price field.
            pack_order.setGoods_num(order_pack_total_amount);
            pack_order.setGoods_price(order_pack_total_price);
            if (has_logistics) {
                pack_order.setHas_logistics(1);
            } else {
                pack_order.setHas_logistics(0);
            }
            if (!is_single_order) {
                map_pack_order.put(order_pack, pack_order);
            }
        }

        // Neighbor checks decide which parts of the card this row draws. A matching previous row
        // hides the header and a matching next row hides the footer, so in a run of three the
        // header is on the first row, the footer on the third, and the middle row shows only
        // goods.
        MyOrder myOrder_before = null;
        MyOrder myOrder_next = null;
        int before_position = position - 1;
        int next_position = position + 1;
        boolean is_has_before_order_pack = false;
        boolean is_has_next_order_pack = false;

        if (before_position >= 0) {
            myOrder_before = myOrders.get(before_position);
        }

        if (!is_single_order && null != myOrder_before && myOrder_before.getPayment_id().trim().equals(myOrder.getPayment_id())) {
            is_has_before_order_pack = true;
        }

        if (next_position < myOrders.size()) {
            myOrder_next = myOrders.get(next_position);
        }
        if (!is_single_order && null != myOrder_next && myOrder_next.getPayment_id().trim().equals(myOrder.getPayment_id())) {
            is_has_next_order_pack = true;
        }

        if (is_has_before_order_pack) {
            holder.ll_order.setVisibility(View.GONE);
        } else {
            holder.ll_order.setVisibility(View.VISIBLE);
            String order_id = myOrder.getPayment_id();
            holder.tv_order_id.setText(order_id);

            set_status(myOrder.getStatus2(), holder.tv_status);
            // The badge appears only in the header and only for pay mode 99; it is the one view
            // that gets the listener for the popup.
            if (99 == myOrder.getPay_mode()) {
                holder.tv_vip_pay.setVisibility(View.VISIBLE);
                holder.tv_vip_pay.setOnClickListener(this);
            } else {
                holder.tv_vip_pay.setVisibility(View.GONE);
            }

        }
        holder.ll_line_1.setVisibility(View.VISIBLE);
        holder.ll_goods_info.setVisibility(View.VISIBLE);
        holder.tv_goods_name.setText(myOrder.getGoods_name());
        String des = myOrder.getGoods_spec_name();
        holder.tv_goods_des.setText(des);
        // Prices are integer cents split into a whole part and a two-digit fraction: 1205 gives
        // "12" and ".05", and 1250 gives "12" and ".50".
        int goods_price = myOrder.getGoods_price();
        holder.tv_goods_price_int.setText(String.valueOf(goods_price / 100));
        String price_float = null;

        if ((goods_price % 100) < 10) {
            price_float = ".0" + goods_price % 100;
        } else {
            price_float = "." + goods_price % 100;
        }
        holder.tv_goods_price_float.setText(price_float);
        int goods_num = myOrder.getGoods_num();
        holder.tv_goods_num.setText("X" + goods_num);

        if (is_has_next_order_pack) {
            holder.ll_line_2.setVisibility(View.GONE);
            holder.ll_total_price.setVisibility(View.GONE);
        } else {
            holder.ll_line_2.setVisibility(View.VISIBLE);
            holder.ll_total_price.setVisibility(View.VISIBLE);
            int total = pack_order.getGoods_price();
            holder.tv_goods_total_int.setText(String.valueOf(total / 100));
            String total_float = null;

            if ((total % 100) < 10) {
                total_float = ".0" + total % 100;
            } else {
                total_float = "." + total % 100;
            }
            holder.tv_goods_total_float.setText(total_float);
            // This local shadows the field of the same name and holds the pack's summed item count
            // from the summary.
            int order_pack_total_amount = pack_order.getGoods_num();
            holder.tv_total_amount.setText("共" + order_pack_total_amount + "件商品");

            // The logistics link shows for the whole pack if any of its rows had tracking data.
            if (1 == pack_order.getHas_logistics()) {
                holder.tv_logistics.setVisibility(View.VISIBLE);
            } else {
                holder.tv_logistics.setVisibility(View.GONE);
            }
        }
        // The image URL carries the goods id, the spec and a fixed fmt value of 2; the default
        // goods drawable shows while loading and on failure.
        String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s", myOrder.getGoods_id(), myOrder.getGoods_spec(), 2);
        Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.default_goods)
                .error(R.drawable.default_goods)
                .into(holder.iv_logo);


        // 监听
        holder.ll.setTag(myOrder);
        // The tag carries the bound order so the shared onClick knows which row was clicked; tags
        // are set again on each bind, so recycled views point at their current order.
        holder.ll.setOnClickListener(this);
        holder.tv_logistics.setTag(myOrder);
        holder.tv_logistics.setOnClickListener(this);
        return convertView;
    }

    /**
     * Scratch accumulators written during pack scans in getView and overwritten at the start of
     * each scan.
     */
    private int order_pack_total_amount, order_pack_total_price, order_pack_total_express_cost;
    /**
     * Pack summaries keyed by payment id, filled in getView and emptied in notifyDataSetChanged.
     */
    private Map<String, MyOrder> map_pack_order = new HashMap<>();

    /**
     * Maps status codes 0 to 7 to labels; any other code leaves the previous text, which on a
     * recycled view belongs to an earlier row.
     */
    private void set_status(int state, TextView tv_status) {
        switch (state) {
            case 0:
                tv_status.setText("未支付");
                break;
            case 1:
                tv_status.setText("已付款");
                break;
            case 2:
                tv_status.setText("待收货");
                break;
            case 3:
                tv_status.setText("交易成功");
                break;
            case 4:
                tv_status.setText("申诉中");
                break;
            case 5:
                tv_status.setText("退款完成");
                break;
            case 6:
                tv_status.setText("支付失败");
                break;
            case 7:
                tv_status.setText("退款中");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll:
                MyOrder myOrder = (MyOrder) v.getTag();
                jump(myOrder);
                break;
            case R.id.tv_vip_pay:
                PopupWindowDlg.showPopUp(mContext, v);
                break;
            case R.id.tv_logistics:
                MyOrder _myOrder = (MyOrder) v.getTag();
                jump_logistics(_myOrder);
                break;
        }
    }

    /**
     * Gathers every order in the whole list with the same payment id, not only the contiguous run,
     * and passes them as a parcelable list under "myOrders"; an empty payment id sends only the
     * clicked order.
     */
    private void jump_logistics(MyOrder myOrder) {
        Bundle data = new Bundle();
        ArrayList<MyOrder> orders = new ArrayList<>();
        String order_pack = myOrder.getPayment_id();
        if (!order_pack.equals("")) {
            for (MyOrder order : myOrders) {
                if (order.getPayment_id().equals(order_pack)) {
                    orders.add(order);
                }
            }

        } else {
            orders.add(myOrder);
        }
        data.putParcelableArrayList("myOrders", orders);
        UIHelper.jump(mContext, LogisticsActivity.class, data);
    }

    /**
     * 打开该订单所属付款的订单详情页面
     *
     * @param myOrder 被点击的订单
     */
    private void jump(MyOrder myOrder) {
        // Only the payment id is passed, under the key "pay_id".
        Bundle data = new Bundle();
        data.putString("pay_id", myOrder.getPayment_id());
        UIHelper.jump(mContext, MyOrderDetailActivity.class, data);
    }

    /**
     * Holds the row's child views after one lookup, so rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        LinearLayout ll;
        TextView tv_order_id;
        TextView tv_status;
        ImageView iv_logo;
        TextView tv_goods_name;
        TextView tv_goods_des;
        TextView tv_goods_price_int;
        TextView tv_goods_price_float;
        TextView tv_goods_num;
        TextView tv_goods_total_int;
        TextView tv_goods_total_float;

        TextView tv_express_cost;
        TextView tv_total_amount;
        LinearLayout ll_order;
        LinearLayout ll_line_1;
        LinearLayout ll_goods_info;
        LinearLayout ll_line_2;
        LinearLayout ll_total_price;
        TextView tv_logistics;
        TextView tv_vip_pay;
    }
}
