// Backend stand-in (stubs/server): VIP cards and the VIP balance — list (with the balance), bind/activate by card id and
// password (the card's value goes to the balance), give to a friend with a blessing. Cards to bind come from data.json
// ("vip_cards"); bought cards (virtual goods, see OrderApi.markPaid) are issued here.
package com.lantelor.stub.server;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class VipApi implements Area {
    /** card_status: 2 待激活, 3 已激活, 4 given to a friend (not yet claimed; the app lists only 2 and 3). */
    static final int WAITING = 2, ACTIVE = 3, GIVEN = 4;
    static final int E_CARD = 2801, E_SHARE = 2803;

    /** card_id → {card_id, card_pwd, card_status, fee, uid (owner, 0 = none), share_key, blessing}. */
    private final Map<String, Map<String, Object>> cards = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCard = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        for (Map<String, Object> c : MallApi.list(s.data().get("vip_cards")))
            put(str(c.get("card_id")), str(c.get("card_pwd")), toInt(c.get("fee")), 0);
        s.route("itf/card/list_card.php", this::list);
        s.route("itf/card/bind_card.php", this::bind);
        s.route("itf/card/share_card.php", this::share);
    }

    private Map<String, Object> put(String id, String pwd, int fee, int uid) {
        Map<String, Object> c = MallApi.map("card_id", id, "card_pwd", pwd, "card_status", WAITING, "fee", fee, "uid", uid, "share_key", "", "blessing", "");
        cards.put(id, c);
        return c;
    }

    /** Issues a new card of that value to the user, waiting for activation; returns its id. */
    public String issue(int uid, int fee) {
        String id = String.format("66%06d", nextCard++);
        put(id, String.format("%06d", random.nextInt(1000000)), fee, uid);
        return id;
    }

    /** Copies of the user's cards (all statuses). */
    public List<Map<String, Object>> cards(int uid) {
        synchronized (server) { // a copy made while no request writes
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : cards.values()) if (toInt(c.get("uid")) == uid) l.add(new LinkedHashMap<>(c));
            return l;
        }
    }

    /** A copy of the card, or null. */
    public Map<String, Object> card(String cardId) {
        Map<String, Object> c = cards.get(cardId);
        return c == null ? null : new LinkedHashMap<>(c);
    }

    /** The friend opens the gift link: the given card becomes theirs, waiting for activation. False for an unknown key. */
    public boolean claim(String shareKey, int uid) {
        for (Map<String, Object> c : cards.values()) {
            if (toInt(c.get("card_status")) != GIVEN || !shareKey.equals(c.get("share_key"))) continue;
            c.put("uid", uid);
            c.put("card_status", WAITING);
            return true;
        }
        return false;
    }

    /** {errno, errMsg}: the app reads errMsg on every failure of bind and share. */
    private static Map<String, Object> fail(int errno, String msg) {
        return err(errno, "errMsg", msg);
    }

    /** The signed-in account of info.uid, or null. */
    private UserApi.Account account(Object uid) {
        UserApi.Account a = server.area(UserApi.class).byUid(toInt(uid, 0));
        return a != null && a.online() ? a : null;
    }

    /** POST uid → {errno, vmoney, items:[{card_id, card_pwd, card_status, fee}]}. */
    private Object list(Req r) {
        UserApi.Account a = server.area(UserApi.class).known(r.needInt("uid"));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> c : cards(a.uid()))
            items.add(MallApi.map("card_id", c.get("card_id"), "card_pwd", c.get("card_pwd"), "card_status", c.get("card_status"), "fee", c.get("fee")));
        return ok("vmoney", a.vmoney(), "items", items);
    }

    /**
     * POST info {uid, card_id, card_pwd} → {errno}: the card (an unbound one, or the user's own waiting one) becomes
     * active and its value is added to the balance. 2801 + errMsg "card already used" / "card id or password error".
     */
    private Object bind(Req r) {
        Map<String, Object> info = r.info();
        UserApi.Account a = account(info.get("uid"));
        if (a == null) return fail(E_NOT_LOGGED_IN, "not logged in");
        Map<String, Object> c = cards.get(str(info.get("card_id")).trim());
        if (c == null || !c.get("card_pwd").equals(str(info.get("card_pwd")).trim())) return fail(E_CARD, "card id or password error");
        int owner = toInt(c.get("uid"));
        if (toInt(c.get("card_status")) != WAITING || (owner != 0 && owner != a.uid())) return fail(E_CARD, "card already used");
        c.put("uid", a.uid());
        c.put("card_status", ACTIVE);
        a.setVmoney(a.vmoney() + toInt(c.get("fee")));
        return ok();
    }

    /** POST info {uid, card_id, blessing} → {errno, share_key}: the user's waiting card is given away (status 4). */
    private Object share(Req r) {
        Map<String, Object> info = r.info();
        UserApi.Account a = account(info.get("uid"));
        if (a == null) return fail(E_NOT_LOGGED_IN, "not logged in");
        Map<String, Object> c = cards.get(str(info.get("card_id")));
        if (c == null || toInt(c.get("uid")) != a.uid() || toInt(c.get("card_status")) != WAITING) return fail(E_SHARE, "card can not be given");
        String key = new BigInteger(80, random).toString(36);
        c.put("card_status", GIVEN);
        c.put("share_key", key);
        c.put("blessing", str(info.get("blessing")));
        return ok("share_key", key);
    }
}
