// Backend stand-in (stubs/server): learning videos and H5 games from data.json ("videos", "games") — lists (all, per
// tag), cover pictures, the video stream, the game pages and icons — and the babies' recorded scores ("beaten %").
package com.lantelor.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class VideoApi implements Area {
    /** Size of the media data in each streamed video file. */
    static final int VIDEO_BYTES = 48 * 1024;

    /** bbid → the last score recorded for the baby. */
    private final Map<Integer, Integer> scores = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/video/list.php", r -> ok("items", videos(0)));
        s.route("itf/video/get_list_by_tag.php", r -> ok("items", MallApi.page(videos(r.needInt("tag")), r, 20)));
        s.route("itf/game/get_list_by_tag.php", r -> ok("items", MallApi.page(games(r.needInt("tag")), r, 20)));
        s.route("itf/video/image.php", r -> video(r) == null ? null : Media.png("video_" + r.p("tvid") + "_" + r.p("episodeid"), 240, 160));
        s.route("itf/video/play.php", r -> video(r) == null ? null : Media.mp4(VIDEO_BYTES));
        s.route("itf/view/record_bb_score.php", this::recordScore);
        s.route("itf/view/record_all_bb_score.php", this::recordAllScores);
        // The game pages and icons live on res1.games.example / res1.cdn.example (port 80 in the app's URLs).
        for (Map<String, Object> g : MallApi.list(s.data().get("games"))) {
            String id = str(g.get("id")), name = str(g.get("name"));
            s.route("h5game/" + id + "/index.html", r -> Media.page(name,
                    "<p id=\"s\"></p><button onclick=\"send({msgid:'1004',kp:'" + str(g.get("kps")) + "'.split(',')})\">完成</button>"
                            + "<button onclick=\"send({msgid:'1003'})\">退出</button>",
                    "function send(o){o.gid='" + id + "';if(window.android)android.msgFromHtml(JSON.stringify(o));}"
                            + "function androidCallJs(t){document.getElementById('s').textContent=t;}send({msgid:'1001'});"));
            s.route("leqiH5Icon/" + id + ".jpg", r -> Media.png("game_" + id, 120, 120));
        }
    }

    /** Videos of the tag (0 = all) by seq, as {tvid, episodeid, name, bonus, kps, seq, score, cost, tag}. */
    private List<Map<String, Object>> videos(int tag) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> v : MallApi.list(server.data().get("videos"))) if (tag == 0 || toInt(v.get("tag")) == tag) l.add(v);
        l.sort(Comparator.comparing((Map<String, Object> v) -> toInt(v.get("seq"))));
        return l;
    }

    /** Games of the tag as {id, name, bonus}. */
    private List<Map<String, Object>> games(int tag) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : MallApi.list(server.data().get("games")))
            if (toInt(g.get("tag")) == tag) l.add(MallApi.map("id", g.get("id"), "name", g.get("name"), "bonus", g.get("bonus")));
        return l;
    }

    /** The video of the request's tvid and episodeid, or null. */
    private Map<String, Object> video(Req r) {
        for (Map<String, Object> v : videos(0))
            if (str(v.get("tvid")).equals(r.p("tvid")) && str(v.get("episodeid")).equals(r.p("episodeid"))) return v;
        return null;
    }

    /** The share of the other recorded babies with a lower score, in percent (as text). */
    private String surpass(int bbid) {
        int mine = scores.get(bbid), others = 0, below = 0;
        for (Map.Entry<Integer, Integer> e : scores.entrySet()) {
            if (e.getKey() == bbid) continue;
            others++;
            if (e.getValue() < mine) below++;
        }
        return String.valueOf(others == 0 ? 0 : below * 100 / others);
    }

    /** The last score recorded for the baby, or null. */
    public Integer score(int bbid) {
        return scores.get(bbid);
    }

    /** POST uid, bb_id, score (default: the baby's stored score) → {errno, surpass}. */
    private Object recordScore(Req r) {
        int uid = server.area(UserApi.class).signedIn(r.needInt("uid")).uid();
        Map<String, Object> b = server.area(BabyApi.class).baby(r.needInt("bb_id"));
        if (b == null || toInt(b.get("uid")) != uid) return err(E_NOT_FOUND);
        int bbid = toInt(b.get("bbid"));
        scores.put(bbid, toInt(r.p("score"), toInt(b.get("score"), 0)));
        return ok("surpass", surpass(bbid));
    }

    /** POST uid → {errno, items:[{bb_id, score, surpass}]}: records the stored score of each of the user's babies. */
    private Object recordAllScores(Req r) {
        int uid = server.area(UserApi.class).signedIn(r.needInt("uid")).uid();
        List<Map<String, Object>> babies = server.area(BabyApi.class).babiesOf(uid);
        for (Map<String, Object> b : babies) scores.put(toInt(b.get("bbid")), toInt(b.get("score"), 0));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> b : babies) {
            int bbid = toInt(b.get("bbid"));
            items.add(MallApi.map("bb_id", bbid, "score", scores.get(bbid), "surpass", surpass(bbid)));
        }
        return ok("items", items);
    }
}
