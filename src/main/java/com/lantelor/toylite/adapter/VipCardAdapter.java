/*
 * Shows a list of member cards for VipCardActivity, each row with a formatted fee, a card number
 * in three-digit groups and, depending on status, either give and activate buttons or an activated
 * label. Give opens a reused dialog for the tapped card. Activate starts an HttpAsync request with
 * code 43, the card id and password on the shared executor, with this adapter registered as
 * listener. onHttpAsyncCallBack then shows the outcome and asks the activity to refresh its data.
 */
package com.lantelor.toylite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.VipCard;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.ui.dialog.GiveVipCardToFriendDlg;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.List;

public class VipCardAdapter extends BaseAdapter implements View.OnClickListener, OnHttpAsyncCallBackListener {

    private LayoutInflater inflater;
    /**
     * Held as passed in; its size drives getCount and rows read from it by position.
     */
    private List<VipCard> list;
    /**
     * Created on the first give tap and reused afterwards.
     */
    private GiveVipCardToFriendDlg giveVipCardToFriendDlg;
    private VipCardActivity activity;

    public VipCardAdapter(VipCardActivity activity, List<VipCard> list) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * No item or id is exposed; rows are read straight from the list in getView.
     */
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
            convertView = inflater.inflate(R.layout.listview_vip_card_item, null);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_give_to_friend = (TextView) convertView.findViewById(R.id.tv_give_to_friend);
            holder.tv_activation = (TextView) convertView.findViewById(R.id.tv_activation);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_activated = (TextView) convertView.findViewById(R.id.tv_activated);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VipCard vipCard = list.get(position);
        int fee = vipCard.getFee();
        // The fee is split into a whole part and two padded decimal digits. For example, 1205
        // gives "￥12.05" and 50 gives "￥0.50".
        if (0 == fee) {
            holder.tv_price.setText("￥0.00");
        } else {
            int fee_i = fee / 100;
            int fee_f = fee % 100;
            String str_fee;
            if (fee_f < 10) {
                str_fee = ".0" + fee_f;
            } else {
                str_fee = "." + fee_f;
            }
            holder.tv_price.setText("￥" + fee_i + str_fee);
        }
        // Status 2 shows both buttons and hides the activated label. Only in that case are the
        // buttons tagged with this card and wired to onClick. Status 3 hides the buttons and shows
        // the label.
        if (2 == vipCard.getCard_status()) {
            holder.tv_give_to_friend.setVisibility(View.VISIBLE);
            holder.tv_activation.setVisibility(View.VISIBLE);
            holder.tv_activated.setVisibility(View.INVISIBLE);
            holder.tv_give_to_friend.setTag(vipCard);
            holder.tv_activation.setTag(vipCard);
            holder.tv_give_to_friend.setOnClickListener(this);
            holder.tv_activation.setOnClickListener(this);
        } else if (3 == vipCard.getCard_status()) {
            //2.待激活;3.已激活;
            holder.tv_give_to_friend.setVisibility(View.INVISIBLE);
            holder.tv_activation.setVisibility(View.INVISIBLE);
            holder.tv_activated.setVisibility(View.VISIBLE);
        }
        // card_id must parse as a long.
        holder.tv_num.setText(get_num_str(vipCard.getCard_id()));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is shown with the card taken from the tapped button's tag.
            case R.id.tv_give_to_friend: {
                if (giveVipCardToFriendDlg == null)
                    giveVipCardToFriendDlg = new GiveVipCardToFriendDlg(activity);
                VipCard vipCard = (VipCard) v.getTag();
                giveVipCardToFriendDlg.show(vipCard);
                break;
            }
            case R.id.tv_activation: {
                final VipCard vipCard = (VipCard) v.getTag();
                bind(vipCard);
                break;
            }
            default:
                break;
        }
    }

    private void bind(VipCard vipCard) {
        // The request code 43 is passed as a string, and onHttpAsyncCallBack parses it back to
        // tell this response apart.
        HttpAsync async = new HttpAsync(activity);
        async.addOnHttpAsyncCallBackListener(this);
        async.executeOnExecutor(ThreadPoolUtil.executorService,
                String.valueOf(43),
                vipCard.getCard_id(),
                vipCard.getCard_pwd());
    }

    private String get_num_str(String card_id) {
        // Splits the number into millions, thousands and units. For example, "123004567" gives
        // "NO: 123 004 567". A leading part above 999 keeps all its digits, as in 1234 for
        // 1234000000.
        long num = Long.parseLong(card_id);
        long num_1 = num / 1000000;
        long num_2 = num % 1000000 / 1000;
        long num_3 = num % 1000;
        String str = "NO: " + int_to_str(num_1) + " " + int_to_str(num_2) + " " + int_to_str(num_3);
        return str;
    }

    private String int_to_str(long num) {
        String str_num;
        // Left-pads to three digits: 7 becomes "007", 42 becomes "042", and values of 100 or more
        // are unchanged.
        if (num < 10) {
            str_num = "00" + num;
        } else if (num < 100) {
            str_num = "0" + num;
        } else {
            str_num = String.valueOf(num);
        }
        return str_num;
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] is the request code and params[1] the result, both as strings.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case 43:
                // On result 1, a success message is shown and the activity reloads the list.
                if (1 == rst) {
                    UIHelper.showMsg(activity, "激活成功");
                    activity.notifyDataSetChanged();
                } else if (-1 == rst) {
                    // On result -1, params[2] holds the error number. 2801 always shows the
                    // wrong-number-or-password-or-already-used message, with params[3] read only
                    // in that case. 2802 asks the user to contact the administrator, and any other
                    // number shows nothing.
                    int errno = Integer.parseInt((String) params[2]);
                    if (2801 == errno) {
                        String errmsg = (String) params[3];
                        if (errmsg.contains("card already used")) {
                            UIHelper.showMsg(activity, "卡号和密码错误或会员卡已经被使用");
                        } else {
                            UIHelper.showMsg(activity, "卡号和密码错误或会员卡已经被使用");
                        }
                    } else if (2802 == errno) {
                        UIHelper.showMsg(activity, "激活失败，请联系系统管理员");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's five text views, found once when the row is inflated.
     */
    static class ViewHolder {
        TextView tv_price;
        TextView tv_give_to_friend;
        TextView tv_activation;
        TextView tv_num;
        TextView tv_activated;
    }
}
