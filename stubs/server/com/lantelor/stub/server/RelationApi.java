// Backend stand-in (stubs/server): the family circle ("宝宝圈") — invite codes, members and their babies.
// create/confirm/del take the parameters HttpAsync sends for its codes 26-28 (see each method).
package com.lantelor.stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class RelationApi implements Area {
    static final int E_CODE = 2104, E_JOINED = 2105;
    static final long CODE_TTL_MS = 7L * 24 * 3600 * 1000;

    /** uid → circle id (a user not listed is alone in circle "uid"). */
    private final Map<Integer, Integer> circle = new LinkedHashMap<>();
    /** uid → {relat, relat_nick} the member joined with (the circle's founder has none: taken from gender). */
    private final Map<Integer, Object[]> role = new HashMap<>();
    /** code → {inviter uid, relat, relat_nick, issued at}. */
    private final Map<String, Object[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCircle = -1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/relation/create_invite_code.php", this::createCode);
        s.route("itf/relation/confirm_invite_code.php", this::confirmCode);
        s.route("itf/relation/del_relation.php", this::delRelation);
        s.route("itf/relation/get_relat_list.php", this::relatList);
        s.route("itf/relation/get_relat_baby_list.php", this::relatBabyList);
    }

    private int circleOf(int uid) {
        return circle.getOrDefault(uid, uid);
    }

    /** The uids in the same circle as uid (uid included). */
    public List<Integer> members(int uid) {
        synchronized (server) { // a copy made while no request writes
            List<Integer> l = new ArrayList<>();
            if (!circle.containsKey(uid)) l.add(uid);
            else for (Map.Entry<Integer, Integer> e : circle.entrySet()) if (e.getValue() == circleOf(uid)) l.add(e.getKey());
            return l;
        }
    }

    private UserApi users() {
        return server.area(UserApi.class);
    }

    /** POST uid, relat (0-6), relat_nick → {errno, code}; the code lets one person join uid's circle in that role. */
    private Object createCode(Req r) {
        int uid = users().signedIn(r.needInt("uid")).uid();
        int relat = toInt(r.p("relat"), 0);
        if (relat < 0 || relat > 6) return err(E_PARAMS);
        return ok("code", issueCode(uid, relat, r.p("relat_nick") == null ? "" : r.p("relat_nick")));
    }

    /** A new invite code into uid's circle for that role (also for tests setting up state). */
    public String issueCode(int uid, int relat, String relatNick) {
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (codes.containsKey(code));
        codes.put(code, new Object[]{uid, relat, relatNick, System.currentTimeMillis()});
        return code;
    }

    /** The codes uid issued that are still unused, with their {relat, relat_nick}. */
    public Map<String, Object[]> codesOf(int uid) {
        synchronized (server) { // a copy made while no request writes
            Map<String, Object[]> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object[]> e : codes.entrySet())
                if ((int) e.getValue()[0] == uid) m.put(e.getKey(), new Object[]{e.getValue()[1], e.getValue()[2]});
            return m;
        }
    }

    /** POST uid, code → {errno}; 2104 unknown or expired code, 2105 already in that circle. */
    private Object confirmCode(Req r) {
        int errno = join(users().signedIn(r.needInt("uid")).uid(), r.need("code"));
        return errno == 0 ? ok() : err(errno);
    }

    /** uid joins the circle the code invites to (also for tests setting up state) → 0, or 2104 / 2105. */
    public int join(int uid, String code) {
        Object[] c = codes.get(code);
        if (c == null || System.currentTimeMillis() - (long) c[3] > CODE_TTL_MS) return E_CODE;
        int inviter = (int) c[0];
        if (circleOf(inviter) == circleOf(uid)) return E_JOINED;
        codes.remove(code);
        if (!circle.containsKey(inviter)) circle.put(inviter, inviter);
        circle.put(uid, circleOf(inviter));
        role.put(uid, new Object[]{c[1], c[2]});
        return 0;
    }

    /** POST uid, relat_uid → {errno}; takes that member out of uid's circle. */
    private Object delRelation(Req r) {
        int uid = users().signedIn(r.needInt("uid")).uid();
        int other = r.needInt("relat_uid");
        if (other == uid || circleOf(other) != circleOf(uid)) return err(E_NOT_FOUND);
        circle.put(other, nextCircle--);
        role.remove(other);
        return ok();
    }

    /** GET uid[, parent_id] → {errno, items:[{relat, uid, relat_nick, nickname}]}: the circle of parent_id (default uid), without uid. */
    private Object relatList(Req r) {
        int uid = users().known(r.needInt("uid")).uid();
        int of = toInt(r.p("parent_id"), uid);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int m : members(of)) {
            UserApi.Account a = users().byUid(m);
            if (m == uid || a == null) continue;
            Object[] ro = role.get(m);
            Map<String, Object> it = new LinkedHashMap<>();
            it.put("relat", ro != null ? ro[0] : ("男".equals(a.gender()) ? 1 : 2));
            it.put("uid", m);
            it.put("relat_nick", ro != null ? ro[1] : "");
            it.put("nickname", a.nickname());
            items.add(it);
        }
        return ok("items", items);
    }

    /** GET uid → {errno, items:[{uid, bb_id, bb_nick}]}: the babies of the other members of uid's circle. */
    private Object relatBabyList(Req r) {
        int uid = users().known(r.needInt("uid")).uid();
        List<Map<String, Object>> items = new ArrayList<>();
        for (int m : members(uid)) {
            if (m == uid) continue;
            for (Map<String, Object> b : server.area(BabyApi.class).babiesOf(m)) {
                Map<String, Object> it = new LinkedHashMap<>();
                it.put("uid", m);
                it.put("bb_id", b.get("bbid"));
                it.put("bb_nick", b.get("bb_nick"));
                items.add(it);
            }
        }
        return ok("items", items);
    }
}
