// Backend stand-in (stubs/server): orders and payments — create (goods, amounts, postage, rules, coupon, VIP balance,
// address), pay (Ping++ charge or WeChat prepay answered unpaid; an order covered by the VIP balance is paid here),
// list, detail, appeal, delete, and the parcels' tracking (express_info).
package com.lantelor.stub.server;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class OrderApi implements Area {
    static final int E_BALANCE = 2504, E_SOLD_OUT = 2610, E_PAID = 2611, E_STATUS = 2620, E_COUPON = 2705;
    static final List<String> CHANNELS = Arrays.asList("wx", "alipay", "alipay_qr");

    /** Order rows (one per goods of a payment) in creation order; the payment's fields are repeated in each row. */
    private final List<Map<String, Object>> rows = new ArrayList<>();
    /** Parcels by tracking number: {company code, deliverystatus, events [{time, status}] newest first}. */
    private final Map<String, Object[]> parcels = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPay = 1, nextParcel = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/order/create_order.php", r -> {
            Map<String, Object> info = r.info();
            return ok("pay_id", create(info, list(info.get("all_goods"))), "vmoney", users().known(toInt(info.get("uid"))).vmoney());
        });
        s.route("itf/mall/create_order2.php", this::create2);
        s.route("itf/pingpp_pay/pay_order2.php", this::payOrder2);
        s.route("itf/wx_pay/pay_order.php", this::wxPayOrder);
        s.route("itf/order/list_order.php", this::listOrder);
        s.route("itf/order/order_info.php", this::orderInfo);
        s.route("itf/order/cancel_order.php", this::appeal);
        s.route("itf/order/del_order.php", this::delOrder);
        s.route("itf/mall/express_info.php", this::expressInfo);
    }

    private UserApi users() {
        return server.area(UserApi.class);
    }

    private MallApi mall() {
        return server.area(MallApi.class);
    }

    private static List<Map<String, Object>> list(Object o) {
        return MallApi.list(o);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- state for tests ----

    /** Copies of the user's order rows, newest first. */
    public List<Map<String, Object>> ordersOf(int uid) {
        synchronized (server) { // a copy made while no request writes
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : rows) if (toInt(o.get("uid")) == uid) l.add(0, new LinkedHashMap<>(o));
            return l;
        }
    }

    /** Copies of the rows of one payment (empty when there is none). */
    public List<Map<String, Object>> payment(String payId) {
        synchronized (server) { // a copy made while no request writes
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : rows) if (payId.equals(o.get("payment_id"))) l.add(new LinkedHashMap<>(o));
            return l;
        }
    }

    private List<Map<String, Object>> rowsOf(int uid, String payId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : rows) if (payId.equals(o.get("payment_id")) && toInt(o.get("uid")) == uid) l.add(o);
        if (l.isEmpty()) throw new Fail(E_NOT_FOUND);
        return l;
    }

    private Map<String, Object> row(int uid, String orderId) {
        for (Map<String, Object> o : rows) if (orderId.equals(o.get("order_id")) && toInt(o.get("uid")) == uid) return o;
        throw new Fail(E_NOT_FOUND);
    }

    /**
     * Marks an unpaid payment paid (what the payment provider's notice does on the real backend): status2 1, and for
     * virtual goods (VIP cards) one card per unit is issued to the buyer, waiting for activation.
     */
    public void markPaid(String payId) {
        for (Map<String, Object> o : rows) {
            if (!payId.equals(o.get("payment_id")) || toInt(o.get("status2")) != 0) continue;
            o.put("status2", 1);
            if (toInt(o.get("is_virtual")) > 0)
                for (int i = 0; i < toInt(o.get("goods_num")); i++) server.area(VipApi.class).issue(toInt(o.get("uid")), toInt(o.get("goods_price")));
        }
    }

    /** Ships a paid order row: status2 2 (待收货) with a tracking number of that company (e.g. "shunfeng"); returns the number. */
    public String ship(String orderId, String company) {
        for (Map<String, Object> o : rows) {
            if (!orderId.equals(o.get("order_id"))) continue;
            if (toInt(o.get("status2")) != 1) throw new IllegalStateException("order " + orderId + " is not paid");
            String nu = String.format("%s%08d", company.substring(0, 2).toUpperCase(), nextParcel++);
            List<Map<String, Object>> events = new ArrayList<>();
            events.add(MallApi.map("time", now(), "status", "快件已揽收"));
            parcels.put(nu, new Object[]{company, 1, events});
            o.put("status2", 2);
            o.put("express_company", company);
            o.put("express_order", nu);
            return nu;
        }
        throw new IllegalArgumentException("no order " + orderId);
    }

    /** Adds a tracking event to the parcel; deliverystatus 1 在途中, 2 派件中, 3 已签收 (the order becomes 交易成功), 4 派送失败. */
    public void track(String number, int deliverystatus, String status) {
        Object[] p = parcels.get(number);
        @SuppressWarnings("unchecked") List<Map<String, Object>> events = (List<Map<String, Object>>) p[2];
        events.add(0, MallApi.map("time", now(), "status", status));
        p[1] = deliverystatus;
        if (deliverystatus == 3) for (Map<String, Object> o : rows) if (number.equals(o.get("express_order"))) o.put("status2", 3);
    }

    // ---- endpoints ----

    /**
     * Creates one payment for the goods [{goods_id, goods_spec, amount}] of info {uid, express_name, express_phone,
     * express_to ("#" = none), remarks, coupon, free_express (0/1), vip_fee}: prices per spec (discount_price in its
     * window), postage = largest express_cost, market rules, free postage from 19900, coupon, then the VIP balance
     * (taken now). Errors: 2610 sold out / off sale, 2705 coupon not usable, 2504 balance too low, 106 unknown spec.
     */
    private String create(Map<String, Object> info, List<Map<String, Object>> items) {
        UserApi.Account a = users().signedIn(toInt(info.get("uid")));
        MallApi mall = mall();
        if (items.isEmpty()) throw new Fail(E_PARAMS);
        Map<Integer, Integer> units = new LinkedHashMap<>();
        int goodsFee = 0, expressFee = 0, marketFee = 0, virtual = 0;
        boolean noOffers = false, material = false;
        for (Map<String, Object> it : items) {
            int id = toInt(it.get("goods_id")), amount = toInt(it.get("amount"));
            Map<String, Object> spec = mall.spec(id, toInt(it.get("goods_spec")));
            if (spec == null) throw new Fail(E_NOT_FOUND);
            if (amount <= 0) throw new Fail(E_PARAMS);
            if (!mall.onSale(id) || units.merge(id, amount, Integer::sum) > mall.stock(id)) throw new Fail(E_SOLD_OUT);
            int price = MallApi.unitPrice(spec);
            goodsFee += price * amount;
            expressFee = Math.max(expressFee, toInt(spec.get("express_cost"), 0));
            for (Map<String, Object> rule : list(server.data().get("rules")))
                if (toInt(rule.get("goods_id")) == id && toInt(rule.get("spec")) == toInt(spec.get("spec")) && amount >= toInt(rule.get("num")))
                    marketFee += amount / toInt(rule.get("num")) * (toInt(rule.get("discount_value")) * price / 100);
            if (toInt(spec.get("virtual_id"), 0) > 0) virtual = toInt(spec.get("virtual_id"));
            else material = true;
            noOffers |= "none".equals(spec.get("benefit"));
        }
        String name = str(info.get("express_name")), phone = str(info.get("express_phone")), to = str(info.get("express_to"));
        if (material && (name.isEmpty() || name.equals("#") || to.isEmpty() || to.equals("#"))) throw new Fail(E_PARAMS);
        noOffers |= virtual > 0;
        int total = goodsFee + expressFee;
        int freeExpress = !noOffers && toInt(info.get("free_express"), 0) == 1 && goodsFee >= MallApi.FREE_EXPRESS_MIN ? expressFee : 0;
        String couponId = str(info.get("coupon")).trim();
        Map<String, Object> coupon = null;
        if (!couponId.isEmpty()) {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (Map<String, Object> c : server.area(CouponApi.class).coupons(a.uid()))
                if (couponId.equals(c.get("coupon_id"))) coupon = c;
            if (noOffers || coupon == null || coupon.get("order_id") != null || toInt(coupon.get("require_fee")) > goodsFee
                    || today.compareTo(str(coupon.get("beginTime"))) < 0 || today.compareTo(str(coupon.get("endTime"))) > 0)
                throw new Fail(E_COUPON);
        }
        int couponFee = coupon == null ? 0 : toInt(coupon.get("discount_fee"));
        int offers = Math.min(total, freeExpress + marketFee + couponFee);
        int vip = noOffers ? 0 : toInt(info.get("vip_fee"), 0);
        if (vip < 0) throw new Fail(E_PARAMS);
        if (vip > a.vmoney()) throw new Fail(E_BALANCE);
        vip = Math.min(vip, total - offers);

        String payId = String.format("P%s%04d", new SimpleDateFormat("yyyyMMdd").format(new Date()), nextPay++);
        for (Map.Entry<Integer, Integer> e : units.entrySet()) mall.setStock(e.getKey(), mall.stock(e.getKey()) - e.getValue());
        a.setVmoney(a.vmoney() - vip);
        if (coupon != null) coupon.put("order_id", payId);
        String time = now();
        int n = 0;
        for (Map<String, Object> it : items) {
            int id = toInt(it.get("goods_id"));
            Map<String, Object> spec = mall.spec(id, toInt(it.get("goods_spec")));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("payment_id", payId);
            o.put("order_id", payId + "-" + (++n));
            o.put("uid", a.uid());
            o.put("goods_fee", goodsFee);
            o.put("express_fee", expressFee);
            o.put("total_fee", total);
            o.put("is_virtual", toInt(spec.get("virtual_id"), 0));
            o.put("free_express", freeExpress);
            o.put("coupon_fee", couponFee);
            o.put("market_fee", marketFee);
            o.put("vip_fee", vip);
            o.put("final_fee", total - offers - vip);
            o.put("coupon", coupon == null ? "" : couponId);
            o.put("remarks", str(info.get("remarks")));
            o.put("status1", 1);
            o.put("goods_id", id);
            o.put("goods_name", mall.goods(id).get("name"));
            o.put("goods_spec", toInt(spec.get("spec")));
            o.put("goods_spec_name", str(spec.get("name")));
            o.put("goods_price", MallApi.unitPrice(spec));
            o.put("goods_num", toInt(it.get("amount")));
            o.put("status2", 0);
            o.put("express_company", "");
            o.put("express_order", "");
            o.put("express_name", name.isEmpty() ? "#" : name);
            o.put("express_phone", phone.isEmpty() ? "#" : phone);
            o.put("express_to", to.isEmpty() ? "#" : to);
            o.put("create_time", time);
            rows.add(o);
        }
        return payId;
    }

    /** POST info {uid, goods_id, goods_spec, amount, express_name, express_phone, express_to, remarks, coupon} → {errno, order_id, pay_id}. */
    private Object create2(Req r) {
        Map<String, Object> info = r.info();
        String payId = create(info, list(List.of(MallApi.map("goods_id", info.get("goods_id"), "goods_spec", info.get("goods_spec"), "amount", info.get("amount")))));
        return ok("order_id", payId + "-1", "pay_id", payId);
    }

    /** The payment's rows of that user, unpaid; else 106 / 2611. */
    private List<Map<String, Object>> unpaid(int uid, String payId) {
        List<Map<String, Object>> l = rowsOf(uid, payId);
        if (toInt(l.get(0).get("status2")) != 0) throw new Fail(E_PAID);
        return l;
    }

    /**
     * POST info {uid, pay_id, pay_channel (wx, alipay, alipay_qr)} → {errno, charge}: a Ping++ charge for what is left
     * to pay. A payment the offers and VIP balance cover fully (final_fee 0; the app sends it as "wx") is paid here.
     */
    private Object payOrder2(Req r) {
        Map<String, Object> info = r.info();
        int uid = users().signedIn(toInt(info.get("uid"))).uid();
        String payId = str(info.get("pay_id")), channel = str(info.get("pay_channel"));
        List<Map<String, Object>> l = unpaid(uid, payId);
        if (!CHANNELS.contains(channel)) return err(E_PARAMS);
        int fee = toInt(l.get(0).get("final_fee"));
        if (fee == 0) markPaid(payId);
        Map<String, Object> charge = MallApi.map("id", "ch_" + new BigInteger(96, random).toString(16), "object", "charge",
                "created", System.currentTimeMillis() / 1000, "livemode", false, "paid", fee == 0, "app", "app_toylite",
                "channel", channel, "order_no", payId, "client_ip", "127.0.0.1", "amount", fee, "currency", "cny",
                "subject", str(l.get(0).get("goods_name")), "body", l.size() + "件商品", "credential", MallApi.map("object", "credential", channel, MallApi.map()));
        for (Map<String, Object> o : l) o.put("pay_channel", channel);
        return ok("charge", charge);
    }

    /** POST uid, order_id → {errno, appid, partnerid, prepayid, package, noncestr, timestamp, sign} for the WeChat PayReq. */
    private Object wxPayOrder(Req r) {
        int uid = users().signedIn(r.needInt("uid")).uid();
        String payId = str(row(uid, r.need("order_id")).get("payment_id"));
        List<Map<String, Object>> l = unpaid(uid, payId);
        if (toInt(l.get(0).get("final_fee")) == 0) markPaid(payId);
        String nonce = new BigInteger(64, random).toString(16), prepay = "wx" + new BigInteger(96, random).toString(16);
        long ts = System.currentTimeMillis() / 1000;
        String sign = CommApi.md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase();
        return ok("appid", "YOUR_WX_APP_ID", "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", (int) ts, "sign", sign);
    }

    /** GET uid → {errno, items:[order row]} newest first. */
    private Object listOrder(Req r) {
        return ok("items", ordersOf(users().known(r.needInt("uid")).uid()));
    }

    /** GET uid, pay_id → {errno, items:[order row of that payment]}; 106 unknown. */
    private Object orderInfo(Req r) {
        int uid = users().known(r.needInt("uid")).uid();
        return ok("items", new ArrayList<>(rowsOf(uid, r.need("pay_id"))));
    }

    /** GET uid, order_id → {errno}: appeal (申诉) of a paid order row, status2 1-3 → 4; 105 not signed in, 2620 other status. */
    private Object appeal(Req r) {
        int uid = users().signedIn(r.needInt("uid")).uid();
        Map<String, Object> o = row(uid, r.need("order_id"));
        int st = toInt(o.get("status2"));
        if (st < 1 || st > 3) return err(E_STATUS);
        o.put("status2", 4);
        return ok();
    }

    /** POST uid, pay_id → {errno}: deletes an unpaid payment, giving back the stock, the VIP balance and the coupon. */
    private Object delOrder(Req r) {
        UserApi.Account a = users().known(r.needInt("uid"));
        List<Map<String, Object>> l = rowsOf(a.uid(), r.need("pay_id"));
        int st = toInt(l.get(0).get("status2"));
        if (st != 0 && st != 6) return err(E_STATUS);
        for (Map<String, Object> o : l) {
            int id = toInt(o.get("goods_id"));
            mall().setStock(id, mall().stock(id) + toInt(o.get("goods_num")));
        }
        Map<String, Object> first = l.get(0);
        a.setVmoney(a.vmoney() + toInt(first.get("vip_fee")));
        for (Map<String, Object> c : server.area(CouponApi.class).coupons(a.uid()))
            if (first.get("payment_id").equals(c.get("order_id"))) c.put("order_id", null);
        rows.removeAll(l);
        return ok();
    }

    /** GET nu, type (company code) → {errno, number, deliverystatus, tel, name, list:[{time, status}]}; 106 unknown parcel. */
    private Object expressInfo(Req r) {
        String nu = r.need("nu"), type = str(r.p("type"));
        Object[] p = parcels.get(nu);
        if (p == null || !p[0].equals(type)) return err(E_NOT_FOUND);
        Object c = server.data().get("express") instanceof Map ? ((Map<?, ?>) server.data().get("express")).get(type) : null;
        Map<?, ?> company = c instanceof Map ? (Map<?, ?>) c : Map.of();
        return ok("number", nu, "deliverystatus", p[1], "tel", str(company.get("tel")), "name", str(company.get("name")), "list", new ArrayList<>((List<?>) p[2]));
    }
}
