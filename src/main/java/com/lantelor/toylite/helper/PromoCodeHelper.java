/*
 * Manages a signed-in user's coupons. add_coupon and list_coupon start background HttpAsync
 * requests tagged with request codes. onHttpAsyncCallBack then reduces the reply to a single int
 * for the listener passed in most recently. The four query methods make no network call. Each one
 * re-parses the JSON string held in TempDatUtil under list_coupon_<uid> and filters its items
 * array, so its result reflects whatever that stored string contains at call time. With no
 * positive uid, an empty stored string or a non-zero errno, they return an empty list or null.
 */
package com.lantelor.toylite.helper;

import android.app.Activity;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeHelper implements OnHttpAsyncCallBackListener {
    private Activity activity = null;
    /**
     * Holds only the latest listener: if a second add_coupon or list_coupon call starts before the
     * first reply arrives, both replies go to the newer listener.
     */
    private CallbackListener mCallbackListener = null;

    public PromoCodeHelper(Activity mActivity){
        this.activity = mActivity;
    }

    /**
     * code is 0 on success; on failure it is the errno from the failed reply, parsed to an int.
     */
    public interface CallbackListener {
        void result(int code);
    }

    //添加优惠券
    public void add_coupon(String coupon_id,CallbackListener mCallbackListener){
        // Set before the request starts, so the reply that later arrives in onHttpAsyncCallBack
        // can find it.
        this.mCallbackListener = mCallbackListener;
        HttpAsync mAsync = new HttpAsync(activity);
        mAsync.addOnHttpAsyncCallBackListener(this);
        // The request code travels as the first string parameter and comes back as object[0] in
        // onHttpAsyncCallBack, where 31 selects the matching branch; coupon_id travels as the
        // second parameter.
        mAsync.executeOnExecutor(ThreadPoolUtil.executorService,new String[]{String.valueOf(31),coupon_id});
    }

    //获取优惠券列表
    public void list_coupon(CallbackListener mCallbackListener){
        this.mCallbackListener = mCallbackListener;
        HttpAsync mAsync = new HttpAsync(activity);
        mAsync.addOnHttpAsyncCallBackListener(this);
        mAsync.executeOnExecutor(ThreadPoolUtil.executorService,new String[]{String.valueOf(32)});
    }

    //获取有效的优惠券列表
    public List<Coupon> getCouponList(int consumer_price){
        List<Coupon> couponList = new ArrayList<Coupon>();
        int uid = ConfigDat.getInstance().getUid();
        // A uid of 0 or below means no signed-in user, so the stored data is never read and the
        // empty list is returned.
        if(uid>0){
            // The key includes the uid, so each user has a separate stored entry. Its value must
            // be a JSON object with an int errno and an items array.
            String result = TempDatUtil.getInstance().get("list_coupon_"+uid);
            if(!result.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if(errno==0){
                        JSONArray items = jsonObject.getJSONArray("items");
                        if(items.length()>0){
                            // Today as yyyy-MM-dd. String compareTo orders these values by date
                            // only because beginTime and endTime use the same zero-padded format.
                            // Equal strings count as inside the range, so a coupon is usable on
                            // both its first and its last day.
                            String now_date = DateUtil.getDateFormat(new Date(),"yyyy-MM-dd");
                            for (int i=0;i<items.length();i++){
                                JSONObject itemObject = items.getJSONObject(i);
                                String coupon_id = itemObject.getString("coupon_id");
                                String order_id = itemObject.getString("order_id");
                                // org.json's getString returns the text "null" for a JSON null.
                                // Both forms are turned into the empty string, which the filters
                                // below read as a coupon not attached to any order.
                                if(order_id==null || order_id.equals("null")){
                                    order_id = "";
                                }
                                String beginTime = itemObject.getString("beginTime");
                                String endTime = itemObject.getString("endTime");
                                int require_fee = itemObject.getInt("require_fee");
                                int discount_fee = itemObject.getInt("discount_fee");
                                LogUtil.record(Constants.TAG,"coupon_id:"+coupon_id+", order_id:"+order_id+", beginTime:"+beginTime+", endTime:"+endTime+", require_fee:"+require_fee+", discount_fee:"+discount_fee);
                                // Kept only if it has no order, today lies between beginTime and
                                // endTime inclusive, and require_fee is at least consumer_price.
                                if(require_fee>=consumer_price&&now_date.compareTo(beginTime)>=0&&now_date.compareTo(endTime)<=0&&order_id.equals("")){
                                    Coupon mCoupon = new Coupon();
                                    mCoupon.setCoupon_id(coupon_id);
                                    mCoupon.setOrder_id(order_id);
                                    mCoupon.setBeginTime(beginTime);
                                    mCoupon.setEndTime(endTime);
                                    mCoupon.setRequire_fee(require_fee);
                                    mCoupon.setDiscount_fee(discount_fee);
                                    couponList.add(mCoupon);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or a wrong type throws and ends the loop. Coupons added before
                    // the bad item stay in the returned list.
                    e.printStackTrace();
                }
            }
        }
        return couponList;
    }
    //获取无效的优惠券列表
    public List<Coupon> getInvalidCouponList(){
        List<Coupon> couponList = new ArrayList<Coupon>();
        int uid = ConfigDat.getInstance().getUid();
        if(uid>0){
            String result = TempDatUtil.getInstance().get("list_coupon_"+uid);
            if(!result.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if(errno==0){
                        JSONArray items = jsonObject.getJSONArray("items");
                        if(items.length()>0){
                            String now_date = DateUtil.getDateFormat(new Date(),"yyyy-MM-dd");
                            for (int i=0;i<items.length();i++){
                                JSONObject itemObject = items.getJSONObject(i);
                                String coupon_id = itemObject.getString("coupon_id");
                                String order_id = itemObject.getString("order_id");
                                if(order_id==null || order_id.equals("null")){
                                    order_id = "";
                                }
                                String beginTime = itemObject.getString("beginTime");
                                String endTime = itemObject.getString("endTime");
                                int require_fee = itemObject.getInt("require_fee");
                                int discount_fee = itemObject.getInt("discount_fee");
                                // Invalid means the end date is before today or an order is
                                // already attached. A coupon whose begin date is still in the
                                // future, and which has no order, lands in neither this list nor
                                // getCouponList.
                                if(now_date.compareTo(endTime)>0||!order_id.equals("")){
                                    Coupon mCoupon = new Coupon();
                                    mCoupon.setCoupon_id(coupon_id);
                                    mCoupon.setOrder_id(order_id);
                                    mCoupon.setBeginTime(beginTime);
                                    mCoupon.setEndTime(endTime);
                                    mCoupon.setRequire_fee(require_fee);
                                    mCoupon.setDiscount_fee(discount_fee);
                                    couponList.add(mCoupon);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return couponList;
    }
    //获取可用优惠券中优惠力度最大的coupon_id
    public Coupon get_daynamic_coupon_id(int consumer_price){
        Coupon mCoupon = null;
        int uid = ConfigDat.getInstance().getUid();
        if(uid>0){
            String result = TempDatUtil.getInstance().get("list_coupon_"+uid);
            if(!result.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if(errno==0){
                        JSONArray items = jsonObject.getJSONArray("items");
                        if(items.length()>0){
                            String now_date = DateUtil.getDateFormat(new Date(),"yyyy-MM-dd");
                            for (int i=0;i<items.length();i++){
                                JSONObject itemObject = items.getJSONObject(i);
                                String coupon_id = itemObject.getString("coupon_id");
                                String order_id = itemObject.getString("order_id");
                                if(order_id==null || order_id.equals("null")){
                                    order_id = "";
                                }
                                String beginTime = itemObject.getString("beginTime");
                                String endTime = itemObject.getString("endTime");
                                int require_fee = itemObject.getInt("require_fee");
                                int discount_fee = itemObject.getInt("discount_fee");
                                // Eligible for a purchase of consumer_price when require_fee is no
                                // more than consumer_price, today is within the inclusive date
                                // range, and no order is attached.
                                if(require_fee<=consumer_price&&now_date.compareTo(beginTime)>=0&&now_date.compareTo(endTime)<=0&&order_id.equals("")){
                                    // The first eligible item creates the result. Later eligible
                                    // items overwrite the same object's fields only when their
                                    // discount_fee is strictly larger, so ties keep the earlier
                                    // item. For eligible discounts 5, 10 and 10, the second item's
                                    // coupon is returned; with none eligible, null is returned.
                                    if(mCoupon==null){
                                        mCoupon = new Coupon();
                                        mCoupon.setCoupon_id(coupon_id);
                                        mCoupon.setOrder_id(order_id);
                                        mCoupon.setBeginTime(beginTime);
                                        mCoupon.setEndTime(endTime);
                                        mCoupon.setRequire_fee(require_fee);
                                        mCoupon.setDiscount_fee(discount_fee);
                                    }else{
                                        if(mCoupon.getDiscount_fee()<discount_fee){
                                            mCoupon.setCoupon_id(coupon_id);
                                            mCoupon.setOrder_id(order_id);
                                            mCoupon.setBeginTime(beginTime);
                                            mCoupon.setEndTime(endTime);
                                            mCoupon.setRequire_fee(require_fee);
                                            mCoupon.setDiscount_fee(discount_fee);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mCoupon;
    }

    //查看订单优惠券信息
    public Coupon get_discount_fee(String oid){
        Coupon mCoupon = null;
        int uid = ConfigDat.getInstance().getUid();
        if(uid>0){
            String result = TempDatUtil.getInstance().get("list_coupon_"+uid);
            if(!result.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if(errno==0){
                        JSONArray items = jsonObject.getJSONArray("items");
                        if(items.length()>0){
                            for (int i=0;i<items.length();i++){
                                JSONObject itemObject = items.getJSONObject(i);
                                String order_id = itemObject.getString("order_id");
                                if(order_id==null || order_id.equals("null")){
                                    order_id = "";
                                }
                                // There is no break, so if several items carry this order id, the
                                // last one wins. An empty oid matches every unused coupon, because
                                // their order_id was turned into the empty string. A null oid
                                // throws a NullPointerException here, which the JSONException
                                // handler does not catch.
                                if(oid.equals(order_id)){
                                    String coupon_id = itemObject.getString("coupon_id");
                                    String beginTime = itemObject.getString("beginTime");
                                    String endTime = itemObject.getString("endTime");
                                    int require_fee = itemObject.getInt("require_fee");
                                    int discount_fee = itemObject.getInt("discount_fee");

                                    mCoupon = new Coupon();
                                    mCoupon.setCoupon_id(coupon_id);
                                    mCoupon.setOrder_id(order_id);
                                    mCoupon.setBeginTime(beginTime);
                                    mCoupon.setEndTime(endTime);
                                    mCoupon.setRequire_fee(require_fee);
                                    mCoupon.setDiscount_fee(discount_fee);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mCoupon;
    }

    @Override
    public void onHttpAsyncCallBack(Object... object) {
        // object[0] is the request code and object[1] the outcome flag, both as numeric strings,
        // and a non-numeric value throws NumberFormatException. A flag of 1 is reported as 0, and
        // -1 is reported as the errno parsed from object[2]. Any other flag never reaches the
        // listener.
        int request_code = Integer.parseInt((String) object[0]);
        int rst = Integer.parseInt((String)object[1]);
        switch (request_code){
            case 31: {
                if (1 == rst) {
                    if(mCallbackListener!=null){
                        mCallbackListener.result(0);
                    }
                } else if (-1 == rst) {
                    int errno = Integer.parseInt((String) object[2]);
                    if(mCallbackListener!=null){
                        mCallbackListener.result(errno);
                    }
                }
            }
            break;
            // Handled exactly like 31, so the listener gets the same kind of code and cannot tell
            // from it which request replied.
            case 32:{
                if (1 == rst) {
                    if(mCallbackListener!=null){
                        mCallbackListener.result(0);
                    }
                } else if (-1 == rst) {
                    int errno = Integer.parseInt((String) object[2]);
                    if(mCallbackListener!=null){
                        mCallbackListener.result(errno);
                    }
                }
            }
            break;
        }
    }
}
