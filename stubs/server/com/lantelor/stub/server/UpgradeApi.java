// Backend stand-in (stubs/server): the app's upgrade check (check_version.php at the base URL's root).
package com.lantelor.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class UpgradeApi implements Area {
    private final Map<String, Object> latest = new LinkedHashMap<>();

    @Override
    public void register(BackendServer s) {
        // The latest release is the app's own (versionCode 4000) unless the data file names another under "version".
        latest.put("versioncode", "4000");
        latest.put("version", "4.0.0");
        latest.put("time", "");
        latest.put("updateinfo", "");
        Object v = s.data().get("version");
        if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) latest.put(String.valueOf(e.getKey()), str(e.getValue()));
        s.route("check_version.php", r -> new LinkedHashMap<>(latest));
    }

    /** Sets the latest release the server announces (e.g. "4001", "4.0.1"). */
    public void setLatest(String versioncode, String version, String updateinfo) {
        latest.put("versioncode", versioncode);
        latest.put("version", version);
        latest.put("updateinfo", updateinfo);
    }
}
