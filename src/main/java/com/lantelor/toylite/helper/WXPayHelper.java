/*
 * Runs an in-app payment through the IWXAPI SDK. pay() stores the order fields. On a
 * ThreadPoolUtil worker it posts them to create_order2.php to get an order id, then posts that id
 * to pay_order.php for prepay data. rePay() starts at the second request with an order id it
 * already has. Either outcome goes to handler as a GET_PREPAY message; on success payReq()
 * registers a one-shot receiver and sends a PayReq. WXPayCallbackListener.onResult gets the final
 * result from that receiver, or earlier from checkWX, the handler or a failed send.
 */
package com.lantelor.toylite.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.model.WXPayInfo;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付Helper
 */
public class WXPayHelper {
    /**
     * The receiver in payReq() filters on this action. The intent's BUNDLE_PAY_INFO extra must be
     * a JSON string holding an int errCode and, optionally, errStr.
     */
    public static final String BROADCAST_ACTION = "wx_pay_action";
    public static final String BUNDLE_PAY_INFO = "bundle_pay_info";

    /**
     * This is the only message type handler uses. arg1 0 means wxPayInfo was just filled; arg1 -1
     * means the order or prepay step failed.
     */
    private static final int GET_PREPAY = 1;    // 获取预付款

    private Activity activity;
    private IWXAPI api;
    /**
     * pay_order() fills this on a worker thread, and payReq() reads it on the handler's thread.
     */
    private WXPayInfo wxPayInfo;  // 预付款
    /**
     * At most one receiver is registered at a time. payReq() drops any earlier one before creating
     * another, and it is cleared after a non-null result intent or a failed send.
     */
    private BroadcastReceiver receiver;    // 广播接收者
    private WXPayCallbackListener mWXPayCallbackListener;
    // 下单参数
    private int uid;
    private String goods_id;
    private int goods_spec;
    private int amount;
    private String express_name;
    private String express_phone;
    private String express_to;
    private String remarks;
    private String coupon;
    /**
     * pay_order() sets this before the prepay request, for both pay() and rePay(), so
     * getOrder_id() returns it even when that request fails.
     */
    private String order_id;

    /**
     * The activity is kept because payReq() registers and unregisters the result receiver on it.
     * The IWXAPI is created once here and reused for every check and send.
     */
    public WXPayHelper(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_REGISTER_APP_ID");
    }

    /*
     * 判断手机是否安装微信客户端
     */
    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /*
     * 判断微信客户端是否支持第三方支付
     */
    private boolean isPaySupported() {
        // 支持支付的最低微信API版本
        return api.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * Returns true when payment must stop, after notifying the listener if one is set.
     * Installation is checked first: a device without the client gets -1003 and never reaches the
     * version check, while an installed but too-old client gets -1002.
     */
    private boolean checkWX() {
        boolean rt = false;
        if (!isWXAppInstalled()) {
            rt = true;
            if(mWXPayCallbackListener != null)
                mWXPayCallbackListener.onResult(-1003, "未安装微信！");
        } else if (!isPaySupported()) {
            rt = true;
            if(mWXPayCallbackListener != null)
                mWXPayCallbackListener.onResult(-1002, "低版本微信应用不允许支付，请升级高版本！");
        }

        return rt;
    }

    /*
     * 微信支付
     */
    public void pay(int uid, String goods_id, int goods_spec,
                    int amount,
                    String express_name, String express_phone, String express_to, String remarks,
                    String coupon_id,
                    WXPayCallbackListener mWXPayCallbackListener) {
        // The listener is stored before checkWX() so that check can report to it. A later pay() or
        // rePay() replaces the listener of any flow still running.
        this.mWXPayCallbackListener = mWXPayCallbackListener;
        if (checkWX())
            return;

        // 记录微信支付信息
        this.uid = uid;
        this.goods_id = goods_id;
        this.goods_spec = goods_spec;
        this.amount = amount;
        this.express_name = express_name;
        this.express_phone = express_phone;
        this.express_to = express_to;
        this.remarks = remarks;
        this.coupon = coupon_id;

        getOrderId();
    }

    public void rePay(final String order_id,
                      WXPayCallbackListener mWXPayCallbackListener) {
        this.mWXPayCallbackListener = mWXPayCallbackListener;
        if (checkWX())
            return;
        // The uid is read on the calling thread from ConfigDat, not from the stored field. The
        // order-creation request is skipped.
        final int uid = ConfigDat.getInstance().getUid();
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                pay_order(order_id, uid);
            }
        });
    }

    // 创建订单
    private void getOrderId() {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                create_order();
            }
        });
    }

    /**
     * Runs on a worker thread. It builds JSON from the fields pay() stored, e.g.
     * {"uid":7,"goods_id":"g1",...,"coupon":"c2"}; a null String field is left out, because
     * JSONObject.put removes the key for null. The JSON goes as the single form parameter info.
     * When the reply has order_id, the code goes straight into pay_order() on this same thread.
     */
    private void create_order() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("goods_id", goods_id);
            json.put("goods_spec", goods_spec);
            json.put("amount", amount);
            json.put("express_name", express_name);
            json.put("express_phone", express_phone);
            json.put("express_to", express_to);
            json.put("remarks", remarks);
            json.put("coupon", coupon);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT wraps the encoded text with line breaks. getBytes() uses the platform
        // default charset.
        String infoStr = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("info", infoStr);
        try {
            String responseString = OKHttpUtil.post(
                    Constants.getBaseUrl_10080() + "itf/mall/create_order2.php",
                    rawParams);
            LogUtil.record(Constants.TAG, "create_order:"+responseString);
            // All of these end in pay_failure(): a null or empty reply, a reply without order_id,
            // or any exception from the request or parsing.
            if (responseString == null || responseString.equals("")) {
                pay_failure();
                return;
            }
            JSONObject jsonObject = new JSONObject(responseString);
            if(jsonObject.has("order_id")) {
                String order_id = jsonObject.getString("order_id");
                pay_order(order_id, uid);
            }
            else
                pay_failure();
        }
        catch (Exception e) {
            e.printStackTrace();
            pay_failure();
        }
    }

    private void pay_order(String order_id, int uid) {
        setOrder_id(order_id);

        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("uid", String.valueOf(uid));
        rawParams.put("order_id", order_id);

        try {
            String responseString = OKHttpUtil.post(
                    Constants.getBaseUrl_10080() + "itf/wx_pay/pay_order.php",
                    rawParams);
            LogUtil.record(Constants.TAG, "pay_order:"+responseString);
            if (responseString == null || responseString.equals("")) {
                pay_failure();
                return;
            }

            JSONObject jsonObject = new JSONObject(responseString);
            // errno must be present, since a missing key throws and the catch treats it as
            // failure. Any nonzero value also fails.
            int errno = jsonObject.getInt("errno");

            if (errno == 0)   {
                // All seven prepay fields are required. A missing key throws, so the success
                // message is sent only after every field was read.
                wxPayInfo = new WXPayInfo();
                wxPayInfo.setAppid(jsonObject.getString("appid"));
                wxPayInfo.setPartnerid(jsonObject.getString("partnerid"));
                wxPayInfo.setPrepayid(jsonObject.getString("prepayid"));
                wxPayInfo.setPackage_value(jsonObject.getString("package"));
                wxPayInfo.setNoncestr(jsonObject.getString("noncestr"));
                wxPayInfo.setTimestamp(jsonObject.getInt("timestamp"));
                wxPayInfo.setSign(jsonObject.getString("sign"));
                // The receiver registration and SDK call are handed to handler so they run on its
                // thread, not on this worker.
                Message msg = new Message();
                msg.what = GET_PREPAY;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
            else {
                pay_failure();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            pay_failure();
        }
    }
    private void pay_failure() {
        Message msg = new Message();
        msg.what = GET_PREPAY;
        msg.arg1 = -1;
        handler.sendMessage(msg);
    }

    /**
     * The no-argument constructor binds it to the Looper of the thread that constructs this
     * helper, so that thread must have one.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_PREPAY:
                    // arg1 is checked as well as wxPayInfo, so a value left from an earlier
                    // success is not sent after a failure.
                    if(-1 != msg.arg1 && wxPayInfo != null)
                        payReq();
                    else {
                        if (mWXPayCallbackListener != null)
                            mWXPayCallbackListener.onResult(-1, "支付失败");
                    }
                    break;
            }
        }
    };

    /*
     * 发起支付请求
     */
    private void payReq() {
        // 注册广播接收者
        if (receiver != null) {
            // Drops the receiver of an earlier request that never got a result, so two receivers
            // never answer the same broadcast.
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // A non-null intent is handled once. Its parsed result goes to the listener,
                    // and the receiver unregisters itself whether or not parsing worked. If the
                    // extra is not JSON or lacks errCode, only the stack trace is printed and the
                    // listener is not called.
                    String pay_info = intent.getStringExtra(BUNDLE_PAY_INFO);
                    try {
                        JSONObject json = new JSONObject(pay_info);
                        int errCode = json.getInt("errCode");
                        String errStr = "支付失败";
                        if(json.has("errStr"))
                            errStr = json.getString("errStr");
                        if(mWXPayCallbackListener != null)
                            mWXPayCallbackListener.onResult(errCode, errStr);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (receiver != null) {
                        activity.unregisterReceiver(receiver);
                        receiver = null;
                    }
                }
                else {
                    if(mWXPayCallbackListener != null)
                        mWXPayCallbackListener.onResult(-1, "支付失败");
                }
            }
        };
        // Registered before sendReq() so a result broadcast cannot arrive before anything listens
        // for it.
        activity.registerReceiver(receiver, intentFilter);

        PayReq req = new PayReq();
        req.appId = wxPayInfo.getAppid();
        req.partnerId = wxPayInfo.getPartnerid();
        req.prepayId = wxPayInfo.getPrepayid();
        req.nonceStr = wxPayInfo.getNoncestr();
        req.timeStamp = String.valueOf(wxPayInfo.getTimestamp());
        req.packageValue = wxPayInfo.getPackage_value();
        req.sign = wxPayInfo.getSign();
        req.extData = "";

        // On a false return, the receiver is removed and the listener gets -1 right away.
        if (!api.sendReq(req)) {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
            if (mWXPayCallbackListener != null)
                mWXPayCallbackListener.onResult(-1, "支付失败");
        }
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * errCode is -1003 (client not installed), -1002 (client too old), -1 (order, prepay or send
     * failure), or the errCode carried by the result broadcast.
     */
    public interface WXPayCallbackListener {
        void onResult(int errCode, String errStr);
    }
}
