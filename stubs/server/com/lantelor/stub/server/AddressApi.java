// Backend stand-in (stubs/server): delivery addresses (add/edit/del/list_address), one default per user.
package com.lantelor.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class AddressApi implements Area {
    /** sid → {sid, uid, name, phone, address ("area@@detail"), used (1 = default)} in creation order. */
    private final Map<Integer, Map<String, Object>> bySid = new LinkedHashMap<>();
    private int nextSid = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/user/list_address.php", this::list);
        s.route("itf/user/add_address.php", this::add);
        s.route("itf/user/edit_address.php", this::edit);
        s.route("itf/user/del_address.php", this::del);
    }

    /** The user's addresses (copies), in creation order. */
    public List<Map<String, Object>> addresses(int uid) {
        synchronized (server) { // a copy made while no request writes
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> a : bySid.values()) if (toInt(a.get("uid")) == uid) l.add(new LinkedHashMap<>(a));
            return l;
        }
    }

    private UserApi.Account signedIn(int uid) {
        return server.area(UserApi.class).signedIn(uid);
    }

    private void makeDefault(int uid, int sid) {
        for (Map<String, Object> a : bySid.values())
            if (toInt(a.get("uid")) == uid) a.put("used", toInt(a.get("sid")) == sid ? 1 : 0);
    }

    /** GET uid → {errno, items:[address]}. */
    private Object list(Req r) {
        int uid = r.needInt("uid");
        server.area(UserApi.class).known(uid);
        return ok("items", addresses(uid));
    }

    /** GET info {sid:0, uid, name, phone, address, used} → {errno, sid}; the first address becomes the default. */
    private Object add(Req r) {
        Map<String, Object> info = r.info();
        int uid = signedIn(toInt(info.get("uid"))).uid();
        String name = str(info.get("name")).trim(), phone = str(info.get("phone")).trim(), address = str(info.get("address")).trim();
        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) return err(E_PARAMS);
        int sid = nextSid++;
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("sid", sid);
        a.put("uid", uid);
        a.put("name", name);
        a.put("phone", phone);
        a.put("address", address);
        a.put("used", 0);
        boolean first = addresses(uid).isEmpty();
        bySid.put(sid, a);
        if (first || toInt(info.get("used"), 0) == 1) makeDefault(uid, sid);
        return ok("sid", sid);
    }

    /** GET info {sid, uid, and any of name, phone, address, used} → {errno}; merges; used 1 makes it the only default. */
    private Object edit(Req r) {
        Map<String, Object> info = r.info();
        int uid = signedIn(toInt(info.get("uid"))).uid();
        Map<String, Object> a = bySid.get(toInt(info.get("sid")));
        if (a == null || toInt(a.get("uid")) != uid) return err(E_NOT_FOUND);
        for (String k : new String[]{"name", "phone", "address"})
            if (info.containsKey(k) && !str(info.get(k)).trim().isEmpty()) a.put(k, str(info.get(k)).trim());
        if (toInt(info.get("used"), 0) == 1) makeDefault(uid, toInt(a.get("sid")));
        return ok();
    }

    /** GET sid, uid → {errno}. */
    private Object del(Req r) {
        int uid = signedIn(r.needInt("uid")).uid();
        Map<String, Object> a = bySid.get(r.needInt("sid"));
        if (a == null || toInt(a.get("uid")) != uid) return err(E_NOT_FOUND);
        bySid.remove(toInt(a.get("sid")));
        return ok();
    }
}
