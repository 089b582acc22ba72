// Backend stand-in (stubs/server): common endpoints — SMS check codes (kept, never sent) and the visit counter.
package com.lantelor.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class CommApi implements Area {
    /** The app signs send_check_code with MD5(key + phonenum + salt); its source holds this placeholder salt. */
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    static final long CODE_TTL_MS = 30 * 60 * 1000L;
    /** errno for a bad phone number (the app's register code for it). */
    static final int E_PHONE = 2002;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> lastCode = new HashMap<>();
    private final Map<String, Long> issuedAt = new HashMap<>();
    private final List<String[]> visits = new ArrayList<>();

    @Override
    public void register(BackendServer s) {
        s.route("itf/comm/send_check_code.php", this::sendCheckCode);
        s.route("itf/comm/visit.php", this::visit);
    }

    /** POST phonenum, key, sign → {errno}; the code is kept for the phone. */
    private Object sendCheckCode(Req r) {
        String phone = r.need("phonenum"), key = r.need("key"), sign = r.need("sign");
        if (!md5(key + phone + SIGN_SALT).equalsIgnoreCase(sign)) return err(E_SIGN);
        if (!isPhone(phone)) return err(E_PHONE);
        String code = String.format("%06d", random.nextInt(1000000));
        lastCode.put(phone, code);
        issuedAt.put(phone, System.currentTimeMillis());
        return ok();
    }

    /** POST guest_id, channel → {errno}. */
    private Object visit(Req r) {
        visits.add(new String[]{r.need("guest_id"), r.p("channel")});
        return ok();
    }

    /** The last code issued for the phone (also after it was used), or null. */
    public String lastCode(String phone) {
        return lastCode.get(phone);
    }

    /** Visits recorded so far: {guest_id, channel}. */
    public List<String[]> visits() {
        return new ArrayList<>(visits);
    }

    /** True when the code is the one issued for the phone and still fresh; it is then used up. */
    boolean useCode(String phone, String code) {
        String c = lastCode.get(phone);
        Long at = issuedAt.get(phone);
        if (c == null || at == null || !c.equals(code == null ? null : code.trim())
                || System.currentTimeMillis() - at > CODE_TTL_MS) return false;
        issuedAt.remove(phone);
        return true;
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
