// Backend stand-in (stubs/server): babies (create/edit/del/get_one/get_all_baby) and the knowledge points
// a baby learned (record_kp, get_kp).
package com.lantelor.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static com.lantelor.stub.server.BackendServer.*;

public class BabyApi implements Area {
    private static final String[] P_KEYS = {"p_math", "p_lang", "p_arts", "p_music", "p_usual"};

    /** bbid → the baby object as the app sent it (bb_nick, gender, birthday, score, jsondata kept verbatim) + bbid, uid (owner). */
    private final Map<Integer, Map<String, Object>> babies = new LinkedHashMap<>();
    /** Recorded knowledge points: {bbid, kp code, "yyyy-MM-dd"}. */
    private final List<Object[]> kps = new ArrayList<>();
    private int nextBbid = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/baby/create_baby.php", this::create);
        s.route("itf/baby/edit_baby.php", this::edit);
        s.route("itf/baby/del_baby.php", this::del);
        s.route("itf/baby/get_all_baby.php", this::all);
        s.route("itf/baby/get_one_baby.php", this::one);
        s.route("itf/baby/record_kp.php", this::recordKp);
        s.route("itf/baby/get_kp.php", this::getKp);
    }

    /** A copy of the baby, or null. */
    public Map<String, Object> baby(int bbid) {
        Map<String, Object> b = babies.get(bbid);
        return b == null ? null : new LinkedHashMap<>(b);
    }

    /** Copies of the user's babies in creation order. */
    public List<Map<String, Object>> babiesOf(int uid) {
        synchronized (server) { // a copy made while no request writes
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> b : babies.values()) if (toInt(b.get("uid")) == uid) l.add(new LinkedHashMap<>(b));
            return l;
        }
    }

    /** Knowledge point codes recorded for the baby (all days), in order. */
    public List<String> kps(int bbid) {
        synchronized (server) { // a copy made while no request writes
            List<String> l = new ArrayList<>();
            for (Object[] k : kps) if ((int) k[0] == bbid) l.add((String) k[1]);
            return l;
        }
    }

    private UserApi.Account signedIn(int uid) {
        return server.area(UserApi.class).signedIn(uid);
    }

    private Map<String, Object> own(int uid, int bbid) {
        Map<String, Object> b = babies.get(bbid);
        if (b == null || toInt(b.get("uid")) != uid) throw new Fail(E_NOT_FOUND);
        return b;
    }

    /** GET info {uid, bb_nick, gender, birthday, score, jsondata} → {errno, bbid}. */
    private Object create(Req r) {
        Map<String, Object> info = r.info();
        return ok("bbid", addBaby(signedIn(toInt(info.get("uid"))).uid(), info));
    }

    /** Makes uid a baby with those fields (also for tests setting up state) → its bbid. */
    public int addBaby(int uid, Map<String, Object> info) {
        Map<String, Object> b = new LinkedHashMap<>();
        int bbid = nextBbid++;
        b.put("bbid", bbid);
        b.put("uid", uid);
        b.put("bb_nick", "");
        b.put("gender", 0);
        b.put("birthday", "0000-00-00");
        b.put("score", 0);
        b.put("jsondata", new LinkedHashMap<>());
        merge(b, info);
        babies.put(bbid, b);
        return bbid;
    }

    private static void merge(Map<String, Object> b, Map<String, Object> info) {
        for (Map.Entry<String, Object> e : info.entrySet())
            if (!e.getKey().equals("uid") && !e.getKey().equals("bbid")) b.put(e.getKey(), e.getValue());
    }

    /** GET info {uid, bbid, and the fields to change (or the whole baby object)} → {errno}; 105 when not signed in. */
    private Object edit(Req r) {
        Map<String, Object> info = r.info();
        int uid = signedIn(toInt(info.get("uid"))).uid();
        merge(own(uid, toInt(info.get("bbid"))), info);
        return ok();
    }

    /** GET uid, bbid → {errno}. */
    private Object del(Req r) {
        UserApi.Account a = signedIn(r.needInt("uid"));
        int bbid = toInt(own(a.uid(), r.needInt("bbid")).get("bbid"));
        babies.remove(bbid);
        kps.removeIf(k -> (int) k[0] == bbid);
        if (a.currentBb == bbid) a.currentBb = 0;
        return ok();
    }

    /** GET uid → {errno, items:[baby]}. */
    private Object all(Req r) {
        int uid = server.area(UserApi.class).known(r.needInt("uid")).uid();
        return ok("items", babiesOf(uid));
    }

    /** POST uid (the caller), bbid (own or a relative's baby) → {errno, the baby's fields..., surpass}. */
    private Object one(Req r) {
        server.area(UserApi.class).known(r.needInt("uid"));
        Map<String, Object> b = babies.get(r.needInt("bbid"));
        if (b == null) return err(E_NOT_FOUND);
        Map<String, Object> m = ok();
        m.putAll(b);
        int mine = total(b), others = 0, below = 0;
        for (Map<String, Object> o : babies.values()) {
            if (o == b) continue;
            others++;
            if (total(o) < mine) below++;
        }
        m.put("surpass", String.valueOf(others == 0 ? 0 : below * 100 / others));
        return m;
    }

    /** The sum of the five subject scores the app keeps in jsondata. */
    private static int total(Map<String, Object> b) {
        Object d = b.get("jsondata");
        Map<String, Object> data = null;
        if (d instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) d;
            data = m;
        } else if (d instanceof String && !((String) d).isEmpty()) {
            try { data = Json.parseObject((String) d); } catch (RuntimeException ignored) { }
        }
        int t = 0;
        if (data != null) for (String k : P_KEYS) t += toInt(data.get(k), 0);
        return t;
    }

    /** POST uid, bb_id, kp (comma-separated codes) → {errno}. */
    private Object recordKp(Req r) {
        int uid = signedIn(r.needInt("uid")).uid();
        int bbid = toInt(own(uid, r.needInt("bb_id")).get("bbid"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String kp : r.need("kp").split(",")) {
            kp = kp.trim();
            if (kp.matches("[1-5]\\d+")) kps.add(new Object[]{bbid, kp, today});
        }
        return ok();
    }

    /**
     * POST uid, bb_id[, date]. With date: {errno, items:{"<tag>":[kp,...]}} of that day;
     * without: {errno, items:{"<tag>":{"<first two digits>":[kp,...]}}} of all days. Tag = first digit of the code.
     */
    private Object getKp(Req r) {
        server.area(UserApi.class).known(r.needInt("uid"));
        int bbid = r.needInt("bb_id");
        if (!babies.containsKey(bbid)) return err(E_NOT_FOUND);
        String date = r.p("date");
        boolean today = date != null && !date.isEmpty();
        Map<String, Object> items = new TreeMap<>();
        Map<String, TreeSet<String>> seen = new TreeMap<>();
        for (Object[] k : kps) {
            if ((int) k[0] != bbid || (today && !date.equals(k[2]))) continue;
            String kp = (String) k[1], tag = kp.substring(0, 1), key = today ? tag : kp.substring(0, 2);
            if (!seen.computeIfAbsent(key, x -> new TreeSet<>()).add(kp)) continue;
            if (today) {
                @SuppressWarnings("unchecked") List<Object> l = (List<Object>) items.computeIfAbsent(tag, x -> new ArrayList<>());
                l.add(kp);
            } else {
                @SuppressWarnings("unchecked") Map<String, Object> sub = (Map<String, Object>) items.computeIfAbsent(tag, x -> new TreeMap<>());
                @SuppressWarnings("unchecked") List<Object> l = (List<Object>) sub.computeIfAbsent(key, x -> new ArrayList<>());
                l.add(kp);
            }
        }
        return ok("items", items);
    }
}
