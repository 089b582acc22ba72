/*
 * Creates a mall order and fetches its payment data on ThreadPoolUtil's pool, then reports the
 * outcome through PPayCallbackListener on the handler's thread. pay() runs create_order() and then
 * pay_order() on the same pool thread; rePay() skips creation and pays an existing pay_id. Each
 * request posts one form field, "info", which holds a Base64-encoded JSON object. Outcomes,
 * success or failure, arrive as GET_PREPAY messages, with arg1 as the code (0 on success) and obj
 * as the text. The listener field is replaced on every call, so overlapping payments on one
 * instance all report to the latest listener.
 */
package com.lantelor.toylite.helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPayHelper {
    public static final String CHANNEL_ALIPAY = "alipay";//支付宝APP:
    public static final String CHANNEL_ALIPAY_QR = "alipay_qr";//支付宝扫码:
    public static final String CHANNEL_WECHAT = "wx";
    /**
     * Sent to the server as CHANNEL_WECHAT; on success the callback gets an empty string instead
     * of the charge.
     */
    public static final String CHANNEL_TOYLITE_VIP = "toylite_vip";//会员支付渠道
    public interface PPayCallbackListener {
        void onResult(int code, String result);
    }
    /**
     * One code for both success and failure; the callback tells them apart by arg1.
     */
    private static final int GET_PREPAY = 1;
    private PPayCallbackListener mWXPayCallbackListener;

    /**
     * The three goods lists are read by the same index up to goods_id.size(), so goods_spec and
     * goods_amount need at least that many entries.
     */
    public void pay(int uid, List<Long> goods_id, List<Integer> goods_spec, List<Integer> goods_amount, String name, String phone, String address, String remarks, String coupon_id, int free_express, int vip_fee, String channel, PPayCallbackListener l){
        mWXPayCallbackListener = l;
        getOrderId(uid, goods_id, goods_spec, goods_amount, name, phone, address, remarks, coupon_id, free_express, vip_fee, channel);
    }

    /**
     * The uid is read here on the calling thread, not inside the task.
     */
    public void rePay(final String pay_id, final String channel, PPayCallbackListener l){
        mWXPayCallbackListener = l;
        final int uid = ConfigDat.getInstance().getUid();
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                pay_order(pay_id, uid, channel);
            }
        });
    }

    private void getOrderId(final int uid, final List<Long> goods_id, final List<Integer> goods_spec, final List<Integer> goods_amount, final String name, final String phone, final String address, final String remarks, final String coupon_id, final int free_express, final int vip_fee, final String channel){
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                create_order(uid, goods_id, goods_spec, goods_amount, name, phone, address, remarks, coupon_id, free_express, vip_fee, channel);
            }
        });
    }

    /**
     * Empty name, phone or address are sent as "#", and empty remarks or coupon as "". A single
     * item gives all_goods like [{"goods_id":12,"goods_spec":0,"amount":2}].
     */
    private void create_order(int uid, List<Long> goods_id, List<Integer> goods_spec, List<Integer> goods_amount, String name, String phone, String address, String remarks, String coupon_id, int free_express, int vip_fee, final String channel){
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            if(TextUtils.isEmpty(name)){
                json.put("express_name", "#");
            }else{
                json.put("express_name", name);
            }

            if(TextUtils.isEmpty(phone)){
                json.put("express_phone", "#");
            }else{
                json.put("express_phone", phone);
            }

            if(TextUtils.isEmpty(address)){
                json.put("express_to", "#");
            }else{
                json.put("express_to", address);
            }

            if(TextUtils.isEmpty(remarks)){
                json.put("remarks", "");
            }else{
                json.put("remarks", remarks);
            }

            if(TextUtils.isEmpty(coupon_id)){
                json.put("coupon", "");
            }else{
                json.put("coupon", coupon_id);
            }

            json.put("free_express", free_express);
            json.put("vip_fee", vip_fee);

            JSONArray all_goods = new JSONArray();
            for(int i=0; i<goods_id.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", goods_id.get(i));
                jsonObject.put("goods_spec", goods_spec.get(i));
                jsonObject.put("amount", goods_amount.get(i));
                all_goods.put(jsonObject);
            }
            json.put("all_goods", all_goods);
            LogUtil.record(Constants.TAG, "create_order_json:" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps lines, so the encoded value can contain newlines.
        final String infoStr = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        Map<String,String> rawParams = new HashMap<>();
        rawParams.put("info", infoStr);
        try {
            String responseString = OKHttpUtil.post(Constants.getBaseUrl_10080() + "itf/order/create_order.php", rawParams);
            LogUtil.record(Constants.TAG, "create_order:" + responseString);
            // A null or empty response, or an errno of 0 without pay_id, reports -1. Errno 2610
            // and 2504 are passed to the callback as they are; any other nonzero errno becomes -1.
            if (!(null == responseString || responseString.equals(""))) {
                JSONObject jsonObject = new JSONObject(responseString);
                int errno = jsonObject.getInt("errno");
                if (0 == errno) {
                    if(jsonObject.has("pay_id")){
                        final String pay_id = jsonObject.getString("pay_id");
                        /*使用了优惠券*/
                        if(!TextUtils.isEmpty(coupon_id)){
                            get_coupon_list();
                        }
                        /*Vmoney-更新玩币余额*/
                        if(jsonObject.has("vmoney")){
                            UserConfigDat.newInstance(uid);
                            UserConfigDat.getInstance().set_vmoney(jsonObject.getInt("vmoney"));
                        }
                        pay_order(pay_id, uid, channel);
                    }else{
                        pay_failure(-1, responseString);
                    }
                } else if(2610 == errno){
                    pay_failure(errno, responseString);
                } else if(2504 == errno){
                    pay_failure(errno, responseString);
                }else {
                    pay_failure(-1, responseString);
                }
            }else{
                pay_failure(-1, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            pay_failure(-1, "");
        }
    }

    /**
     * pay_id is stored before the request, so getPay_id() returns it even if this request fails.
     */
    private void pay_order(final String pay_id, int uid, String channel){
        setPay_id(pay_id);
        Map<String,String> rawParams = new HashMap<>();
        JSONObject info = new JSONObject();
        try {
            info.put("uid", uid);
            info.put("pay_id", pay_id);
            if(CHANNEL_TOYLITE_VIP.equals(channel)){
                info.put("pay_channel", CHANNEL_WECHAT);
            }else{
                info.put("pay_channel", channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String infoStr = Base64.encodeToString(info.toString().getBytes(), Base64.DEFAULT);
        rawParams.put("info", infoStr);
        try {
            String responseString = OKHttpUtil.post(Constants.getBaseUrl_10080() + "itf/pingpp_pay/pay_order2.php", rawParams);
            LogUtil.record(Constants.TAG, "pay_order:" + responseString);
            // Success needs errno 0 and a charge object; the charge is forwarded as a JSON string.
            // Errno 2610 is passed through, and every other failure reports -1.
            if (!(null == responseString || responseString.equals(""))) {
                JSONObject jsonObject = new JSONObject(responseString);
                int errno = jsonObject.getInt("errno");
                if (0 == errno) {
                    if(jsonObject.has("charge")){
                        Message msg = new Message();
                        msg.what = GET_PREPAY;
                        if(CHANNEL_TOYLITE_VIP.equals(channel)){
                            msg.obj = "";
                        }else{
                            msg.obj = jsonObject.getJSONObject("charge").toString();
                        }
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    }else{
                        pay_failure(-1, responseString);
                    }
                } else if(2610 == errno){
                    pay_failure(errno, responseString);
                } else {
                    pay_failure(-1, responseString);
                }
            }else{
                pay_failure(-1, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            pay_failure(-1, "");
        }
    }

    /**
     * Built with the no-argument Handler constructor, so results are delivered on the looper of
     * the thread that created this helper, not on the pool thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_PREPAY:{
                    if(mWXPayCallbackListener != null){
                        mWXPayCallbackListener.onResult(msg.arg1, (String)msg.obj);
                    }
                }break;
                default:{}
            }
        }
    };

    /**
     * Uses the uid from ConfigDat, not the order's uid. The list is cached under "list_coupon_"
     * plus the uid only when the response is non-empty; an IOException is ignored, so payment goes
     * ahead.
     */
    private void get_coupon_list(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid > 0){
            Map<String, String> rawParams = new HashMap<>();
            rawParams.put("uid", String.valueOf(uid));
            try {
                String responseString = OKHttpUtil.post(Constants.getBaseUrl_10080() + "itf/mall/list_coupon.php", rawParams);
                if (responseString != null && !responseString.equals("")) {
                    LogUtil.record(Constants.TAG, "list_coupon:" + responseString);
                    TempDatUtil.getInstance().set("list_coupon_" + uid, responseString);
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * info holds the raw server response when there is one, and "" otherwise.
     */
    private void pay_failure(int err, String info){
        Message msg = new Message();
        msg.what = GET_PREPAY;
        msg.arg1 = err;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    /**
     * Empty until pay_order() runs.
     */
    private String pay_id = "";

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }
}
