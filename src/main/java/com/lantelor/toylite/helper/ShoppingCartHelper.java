/*
 * Front end for the local shopping cart. Most methods delegate directly to the
 * UserShoppingCartData singleton. add_shopping_cart first asks that store whether the item is
 * already there. If not, it fetches the goods details over HTTP on the shared thread pool, stores
 * them and reports back through a Handler. A successful add sets
 * AppConfig.is_refresh_shopping_cart, and get_invalid_goods passes the cart's goods ids to
 * CheckOffSellGoodsHelper.
 */
package com.lantelor.toylite.helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.model.ShoppingCart;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserShoppingCartData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShoppingCartHelper {

    private static ShoppingCartHelper instance = null;

    /**
     * Created on the first call, with no synchronisation.
     */
    public static ShoppingCartHelper getInstance(){
        if(instance==null){
            instance = new ShoppingCartHelper();
        }
        return instance;
    }

    public interface OnShoppingCartHelperCallback {
        void result(int rst, String err_msg);
    }

    public int get_shopping_cart_count(){
        return UserShoppingCartData.getInstance().get_shopping_cart_count();
    }
    public List<ShoppingCart> get_list(){
        return UserShoppingCartData.getInstance().get_shopping_cart_list();
    }

    /**
     * The callback receives rst 1 on success and -1 on any failure. On a fetched success, err_msg
     * carries the raw goods_info3 response; in every other case it is empty.
     */
    public void add_shopping_cart(final long id, final int amount, final int spec_index, final OnShoppingCartHelperCallback onShoppingCartHelperCallback) {
        //先去查看是否已经选购过
        boolean result = UserShoppingCartData.getInstance().check_is_add_shopping_cart(id,spec_index,amount);
        // A true result from the existence check returns right away with no network call. The
        // refresh flag and the reply are both set only when a callback was given.
        if(result){
            if (onShoppingCartHelperCallback != null) {
                AppConfig.is_refresh_shopping_cart = true;
                onShoppingCartHelperCallback.result(1, "");
            }
            return;
        }
        // A Handler built with no arguments binds to the calling thread's Looper. This method
        // therefore has to be called from a thread that has one, and the callback runs on that
        // thread rather than on the pool thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (onShoppingCartHelperCallback != null) {
                    onShoppingCartHelperCallback.result(msg.arg1, (String) msg.obj);
                }
            }
        };
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Asks the server about this goods id. Only a non-empty reply with errno 0 is
                    // stored, whole, in the cart data together with amount and spec_index.
                    String response = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/mall/goods_info3.php?id=" + id);
                    LogUtil.record(Constants.TAG,"goods_info3:"+response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        int errno = object.getInt("errno");
                        if (errno == 0) {
                            boolean rst = UserShoppingCartData.getInstance().add_shopping_cart(id, response, amount, spec_index);
                            if (rst) {
                                msg.what = 0;
                                msg.arg1 = 1;
                                msg.obj = response;
                                AppConfig.is_refresh_shopping_cart = true;
                            } else {
                                msg.what = 0;
                                msg.arg1 = -1;
                                msg.obj = "";
                            }
                        } else {
                            msg.what = 0;
                            msg.arg1 = -1;
                            msg.obj = "";
                        }
                    } else {
                        msg.what = 0;
                        msg.arg1 = -1;
                        msg.obj = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 0;
                    msg.arg1 = -1;
                    msg.obj = "";
                }finally {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public boolean update_shopping_cart(long id, int old_spec_index, int amount, int spec_index){
        return UserShoppingCartData.getInstance().update_shopping_cart(id,old_spec_index,amount,spec_index);
    }

    /**
     * ids and spec_indexs are parallel lists, and spec_indexs must be at least as long as ids.
     * Keys are the id text, so duplicate ids collapse and the last spec index wins: ids [7, 7]
     * with specs [0, 1] give {7=1}.
     */
    public boolean delete_shopping_cart(List<Long> ids,List<Integer> spec_indexs){
        Map<String,String> map = new HashMap<String,String>();
        for(int i=0;i<ids.size();i++){
            map.put(""+String.valueOf(ids.get(i)),""+String.valueOf(spec_indexs.get(i)));
        }
        LogUtil.record(Constants.TAG,"del map:"+map.toString());
        return UserShoppingCartData.getInstance().delete_shopping_cart(map);
    }

    //校验商品是否已速不存在
    public void get_invalid_goods(){
        // The cart's goods ids are joined with commas, so 3 and 8 become "3,8". An empty cart
        // passes an empty string.
        List<String> list = UserShoppingCartData.getInstance().get_goods_id();
        String goods_id = "";
        for (String goods_id_fs: list) {
            if(goods_id.equals("")){
                goods_id = goods_id_fs;
            }else{
                goods_id += ","+goods_id_fs;
            }
        }

        CheckOffSellGoodsHelper.get_invalid_goods(goods_id);
    }

}
