// Backend stand-in (stubs/server): getting coupons — by promo code (add_coupon), by coupon type from the mall's
// coupon shelves, adverts and after a paid order (auto_coupon), and a new account's new-user coupon. Codes and types
// come from data.json ("promo_codes", "coupon_types"); the coupons go into the user's list kept by CouponApi.
package com.lantelor.stub.server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lantelor.stub.server.BackendServer.*;

public class PromoApi implements Area {
    static final int E_NO_CODE = 2702, E_CODE_TAKEN = 2703, E_CODE_MINE = 2704, E_CODE_INVALID = 2705,
            E_HAVE_IT = 2706, E_NONE_LEFT = 2707;
    /** The coupon type new accounts get (data.json "coupon_types"). */
    static final String NEW_USER = "1";

    /** Claims: "code:<code>" → uids; "type:<type>" → uids; "order:<pay_id>" → uids. */
    private final Map<String, Set<Integer>> claims = new HashMap<>();
    /** Coupon type → coupons left. */
    private final Map<String, Integer> left = new HashMap<>();
    private int nextCoupon = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        for (Map.Entry<String, Map<String, Object>> e : types().entrySet()) left.put(e.getKey(), toInt(e.getValue().get("stock"), 0));
        s.route("itf/mall/add_coupon.php", this::add);
        s.route("itf/mall/auto_coupon.php", this::auto);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> types() {
        Object t = server.data().get("coupon_types");
        return t instanceof Map ? (Map<String, Map<String, Object>>) t : Map.of();
    }

    /** Coupons of that type still to give. */
    public int left(String couponType) {
        return left.getOrDefault(couponType, 0);
    }

    private boolean claimed(String key, int uid) {
        return claims.getOrDefault(key, Set.of()).contains(uid);
    }

    /** Adds an unused coupon {coupon_id, order_id null, beginTime today, endTime today + days, require_fee, discount_fee}. */
    private String give(int uid, Map<String, Object> def) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String begin = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, toInt(def.get("days"), 30));
        String id = String.format("C%05d", nextCoupon++);
        server.area(CouponApi.class).coupons(uid).add(MallApi.map("coupon_id", id, "order_id", null, "beginTime", begin,
                "endTime", f.format(c.getTime()), "require_fee", toInt(def.get("require_fee"), 0), "discount_fee", toInt(def.get("discount_fee"))));
        return id;
    }

    /** The new-user gift of a new account: one coupon of the new-user type ("1"), while any are left. */
    void welcome(int uid) {
        Map<String, Object> def = types().get(NEW_USER);
        if (def == null || left(NEW_USER) <= 0) return;
        left.put(NEW_USER, left(NEW_USER) - 1);
        claims.computeIfAbsent("type:" + NEW_USER, k -> new HashSet<>()).add(uid);
        give(uid, def);
    }

    /**
     * POST info {uid, coupon: promo code} → {errno}: 2702 no such code, 2703 a one-person code someone else took,
     * 2704 already taken by this user, 2705 the code is outside its dates.
     */
    private Object add(Req r) {
        Map<String, Object> info = r.info();
        int uid = server.area(UserApi.class).signedIn(toInt(info.get("uid"))).uid();
        String code = str(info.get("coupon")).trim();
        Map<String, Object> def = null;
        for (Map<String, Object> p : MallApi.list(server.data().get("promo_codes"))) if (code.equalsIgnoreCase(str(p.get("code")))) def = p;
        if (def == null || code.isEmpty()) return err(E_NO_CODE);
        String key = "code:" + str(def.get("code")), today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        if (claimed(key, uid)) return err(E_CODE_MINE);
        if (Boolean.TRUE.equals(def.get("single")) && !claims.getOrDefault(key, Set.of()).isEmpty()) return err(E_CODE_TAKEN);
        if (today.compareTo(str(def.get("begin"))) < 0 || today.compareTo(str(def.get("end"))) > 0) return err(E_CODE_INVALID);
        claims.computeIfAbsent(key, k -> new HashSet<>()).add(uid);
        give(uid, def);
        return ok();
    }

    /**
     * POST uid, coupon_type[, order_id (a paid payment of the user)] → {errno}: one coupon of that type per user (per
     * order when order_id is given); 2706 already got it, 2707 none left, 2702 unknown type, 106 unknown order, 2620 unpaid.
     */
    private Object auto(Req r) {
        int uid = server.area(UserApi.class).signedIn(r.needInt("uid")).uid();
        String type = r.need("coupon_type"), order = str(r.p("order_id")).trim();
        Map<String, Object> def = types().get(type);
        if (def == null) return err(E_NO_CODE);
        String key = "type:" + type;
        if (!order.isEmpty()) {
            List<Map<String, Object>> rows = server.area(OrderApi.class).payment(order);
            if (rows.isEmpty()) rows = server.area(OrderApi.class).payment(order.replaceFirst("-\\d+$", ""));
            if (rows.isEmpty() || toInt(rows.get(0).get("uid")) != uid) return err(E_NOT_FOUND);
            if (toInt(rows.get(0).get("status2")) == 0) return err(OrderApi.E_STATUS);
            key = "order:" + rows.get(0).get("payment_id");
        }
        if (claimed(key, uid)) return err(E_HAVE_IT);
        if (left(type) <= 0) return err(E_NONE_LEFT);
        left.put(type, left(type) - 1);
        claims.computeIfAbsent(key, k -> new HashSet<>()).add(uid);
        give(uid, def);
        return ok();
    }
}
