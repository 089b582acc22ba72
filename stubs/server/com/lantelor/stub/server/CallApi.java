// Backend stand-in (stubs/server): reminders (add_call, list_call, del_call).
package com.lantelor.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class CallApi implements Area {
    /** event_id → {event_id, uid, txt, valid_date, date_times:[...], mode, repeat_mode}. */
    private final Map<Integer, Map<String, Object>> calls = new LinkedHashMap<>();
    private int nextId = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/user/add_call.php", this::add);
        s.route("itf/user/list_call.php", this::list);
        s.route("itf/user/del_call.php", this::del);
    }

    /** The user's reminders (copies), nearest valid_date first. */
    public List<Map<String, Object>> calls(int uid) {
        synchronized (server) { // a copy made while no request writes
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : calls.values()) {
                if (toInt(c.get("uid")) != uid) continue;
                Map<String, Object> m = new LinkedHashMap<>(c);
                m.remove("uid");
                l.add(m);
            }
            l.sort(Comparator.comparing(m -> str(m.get("valid_date"))));
            return l;
        }
    }

    /** POST info {uid, txt, valid_date, date_times:[...], mode, repeat_mode} → {errno, event_id}. */
    private Object add(Req r) {
        Map<String, Object> info = r.info();
        int uid = server.area(UserApi.class).signedIn(toInt(info.get("uid"))).uid();
        String validDate = str(info.get("valid_date")).trim();
        if (validDate.isEmpty()) return err(E_PARAMS);
        List<Object> times = new ArrayList<>();
        if (info.get("date_times") instanceof List) {
            for (Object t : (List<?>) info.get("date_times")) if (!str(t).trim().isEmpty()) times.add(str(t).trim());
        }
        if (times.isEmpty()) times.add(validDate);
        Map<String, Object> c = new LinkedHashMap<>();
        int id = nextId++;
        c.put("event_id", id);
        c.put("uid", uid);
        c.put("txt", str(info.get("txt")));
        c.put("valid_date", validDate);
        c.put("date_times", times);
        c.put("mode", toInt(info.get("mode"), 1));
        c.put("repeat_mode", toInt(info.get("repeat_mode"), 0));
        calls.put(id, c);
        return ok("event_id", id);
    }

    /** GET uid → {errno, items:[{event_id, txt, valid_date, date_times, mode, repeat_mode}]}. */
    private Object list(Req r) {
        int uid = server.area(UserApi.class).known(r.needInt("uid")).uid();
        return ok("items", calls(uid));
    }

    /** POST uid, event_id → {errno}. */
    private Object del(Req r) {
        int uid = server.area(UserApi.class).signedIn(r.needInt("uid")).uid();
        Map<String, Object> c = calls.get(r.needInt("event_id"));
        if (c == null || toInt(c.get("uid")) != uid) return err(E_NOT_FOUND);
        calls.remove(toInt(c.get("event_id")));
        return ok();
    }
}
