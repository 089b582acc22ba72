// Backend stand-in (stubs/server): feedback messages (add2) and the conversation list (list2).
package com.lantelor.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class FeedbackApi implements Area {
    /** Items {sid, uid, type (0 user message, 1 support reply), txt, time, contact, version}. */
    private final List<Map<String, Object>> items = new ArrayList<>();
    private int nextSid = 1;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/feedback/add2.php", this::add);
        s.route("itf/feedback/list2.php", this::list);
    }

    /** The user's conversation (copies), oldest first. */
    public List<Map<String, Object>> messages(int uid) {
        synchronized (server) { // a copy made while no request writes
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> m : items) {
                if (toInt(m.get("uid")) != uid) continue;
                Map<String, Object> c = new LinkedHashMap<>(m);
                c.remove("uid");
                l.add(c);
            }
            return l;
        }
    }

    /** Adds a support reply (type 1) to the user's conversation, as the support staff would. */
    public void reply(int uid, String txt) {
        add(uid, 1, txt, "", "");
    }

    private void add(int uid, int type, String txt, String contact, String version) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sid", nextSid++);
        m.put("uid", uid);
        m.put("type", type);
        m.put("txt", txt);
        m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("contact", contact);
        m.put("version", version);
        items.add(m);
    }

    /** POST info {uid, version, txt, contact, gender, birthday} → {errno}; 105 when not signed in. */
    private Object add(Req r) {
        Map<String, Object> info = r.info();
        int uid = server.area(UserApi.class).signedIn(toInt(info.get("uid"))).uid();
        String txt = str(info.get("txt")).trim();
        if (txt.isEmpty()) return err(E_PARAMS);
        add(uid, 0, txt, str(info.get("contact")), str(info.get("version")));
        return ok();
    }

    /** POST uid → {errno, items:[{sid, type, txt, time}]}. */
    private Object list(Req r) {
        int uid = server.area(UserApi.class).known(r.needInt("uid")).uid();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : messages(uid)) {
            m.remove("contact");
            m.remove("version");
            l.add(m);
        }
        return ok("items", l);
    }
}
