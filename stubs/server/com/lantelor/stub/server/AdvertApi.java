// Backend stand-in (stubs/server): adverts per tag, the boot (start-up) ad and the system notice, with their pictures,
// from data.json ("adverts", "boot_ads", "notice").
package com.lantelor.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class AdvertApi implements Area {
    /** The notice shown now: {id ("0" = none), url, to, pic}. */
    private final Map<String, Object> notice = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        Object n = s.data().get("notice");
        setNotice("0", "", "", "");
        if (n instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) n).entrySet()) notice.put(String.valueOf(e.getKey()), str(e.getValue()));
        s.route("itf/advert/list.php", this::list);
        s.route("itf/advert/image.php", this::image);
        s.route("itf/advert/list_boot_ad.php", r -> ok("items", items("boot_ads", null)));
        s.route("itf/notice/get.php", r -> ok("id", notice.get("id"), "url", notice.get("url"), "to", notice.get("to")));
        s.route("itf/notice/image.php", r -> "0".equals(notice.get("id")) || !notice.get("id").equals(r.p("id"))
                ? null : Media.png(str(notice.get("pic")).isEmpty() ? "notice_" + notice.get("id") : str(notice.get("pic")), 300, 400));
    }

    /** Sets the current notice; id "0" = none. to: "0" open url, "1" feedback, "2" the gift tab. */
    public void setNotice(String id, String url, String to, String pic) {
        notice.put("id", id);
        notice.put("url", url);
        notice.put("to", to);
        notice.put("pic", pic);
    }

    /** The adverts of that data list (of one tag when tag is not null) as {id, pic, jsondata}. */
    private List<Object> items(String key, String tag) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> a : MallApi.list(server.data().get(key)))
            if (tag == null || tag.equals(a.get("tag"))) l.add(MallApi.map("id", a.get("id"), "pic", a.get("pic"), "jsondata", a.get("jsondata")));
        return l;
    }

    /** GET tag (推荐, 认知, 美术, 音乐, 语言, 数学) → {errno, items:[{id, pic, jsondata:{type, url|id|coupon_type}}]}. */
    private Object list(Req r) {
        return ok("items", items("adverts", str(r.p("tag"))));
    }

    /** GET id → the advert's picture (the same as oss/get.php?fn=its pic); 404 unknown. */
    private Object image(Req r) {
        int id = r.needInt("id");
        for (Map<String, Object> a : MallApi.list(server.data().get("adverts")))
            if (toInt(a.get("id")) == id) return Media.png(str(a.get("pic")), 200, 200);
        return null;
    }
}
