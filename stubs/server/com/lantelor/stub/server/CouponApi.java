// Backend stand-in (stubs/server): the user's coupons as far as login's follow-up call needs them (list_coupon).
// The mall areas (add_coupon, auto_coupon, orders using a coupon) add to the same lists through coupons(uid).
package com.lantelor.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class CouponApi implements Area {
    /** uid → coupons {coupon_id, order_id (null = unused), beginTime, endTime ("yyyy-MM-dd"), require_fee, discount_fee}. */
    private final Map<Integer, List<Map<String, Object>>> byUid = new HashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/mall/list_coupon.php", this::list);
    }

    /** The user's live coupon list (for the areas that give or use coupons). */
    public List<Map<String, Object>> coupons(int uid) {
        return byUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** POST uid → {errno, items:[coupon]}. */
    private Object list(Req r) {
        int uid = server.area(UserApi.class).known(r.needInt("uid")).uid();
        return ok("items", new ArrayList<>(coupons(uid)));
    }
}
