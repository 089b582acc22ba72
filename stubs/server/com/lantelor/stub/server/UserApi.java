// Backend stand-in (stubs/server): accounts — register, login (phone and third party), password reset,
// sessions, profile (get/edit_user_info, phone binding) and the avatar upload served back as an image.
package com.lantelor.stub.server;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.lantelor.stub.server.BackendServer.*;

public class UserApi implements Area {
    /** One account. Read-only for tests; the areas change it. */
    public static final class Account {
        final int uid, type;
        final String account;
        String phone = "", password, nickname = "", gender = "", ssid = "";
        int currentBb, vmoney;
        boolean online;
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Account(int uid, int type, String account) { this.uid = uid; this.type = type; this.account = account; }

        public int uid() { return uid; }
        /** 1 phone, 2 QQ, 3 WeChat, 4 Sina, 5 Xiaomi. */
        public int type() { return type; }
        /** The phone (type 1) or the third-party account id. */
        public String account() { return account; }
        public String phone() { return phone; }
        /** The raw password (null for a third-party account without one). */
        public String password() { return password; }
        public String nickname() { return nickname; }
        /** Sets the nickname (as the user would in their profile). */
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String gender() { return gender; }
        public int currentBb() { return currentBb; }
        public int vmoney() { return vmoney; }
        /** VIP balance in cents (for the mall areas). */
        public void setVmoney(int cents) { vmoney = cents; }
        public boolean online() { return online; }
        public String ssid() { return ssid; }
        /** An uploaded file (e.g. "1001.jpg"), or null. */
        public byte[] file(String name) { return files.get(name); }
    }

    static final int E_REG_EXISTS = 2001, E_REG_PHONE = 2002, E_REG_PWD = 2003, E_REG_CHECK = 2004, E_REG_PARAMS = 2005;
    static final int E_RESET_PWD = 2301, E_RESET_CHECK = 2302;

    private final Map<Integer, Account> byUid = new LinkedHashMap<>();
    private final Map<String, Account> byKey = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1001;
    private BackendServer server;

    @Override
    public void register(BackendServer s) {
        server = s;
        s.route("itf/user/register.php", this::registerUser);
        s.route("itf/user/login.php", this::login);
        s.route("itf/user/resetpwd.php", this::resetpwd);
        s.route("itf/user/logout.php", this::logout);
        s.route("itf/user/islogin.php", this::islogin);
        s.route("itf/user/get_user_info.php", this::getUserInfo);
        s.route("itf/user/edit_user_info.php", this::editUserInfo);
        s.route("itf/user/put.php", this::put);
        s.route("itf/user/get.php", this::get);
    }

    // ---- lookups for tests and the other areas ----

    public Account byUid(int uid) {
        return byUid.get(uid);
    }

    public Account byPhone(String phone) {
        for (Account a : byUid.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    /** The account of that uid; unknown fails with 104. */
    Account known(int uid) {
        Account a = byUid.get(uid);
        if (a == null) throw new Fail(E_NO_USER);
        return a;
    }

    /** The account of that uid, signed in; else fails with 104 or 105. */
    Account signedIn(int uid) {
        Account a = known(uid);
        if (!a.online) throw new Fail(E_NOT_LOGGED_IN);
        return a;
    }

    /** Creates a phone account directly (for tests setting up state). */
    public Account createPhoneUser(String phone, String password) {
        Account a = create(1, phone);
        a.phone = phone;
        a.password = password;
        return a;
    }

    private Account create(int type, String account) {
        Account a = new Account(nextUid++, type, account);
        byUid.put(a.uid, a);
        byKey.put(type + ":" + account, a);
        return a;
    }

    private boolean checkCode(String phone, Object code) {
        return server.area(CommApi.class).useCode(phone, str(code));
    }

    private static boolean pwdOk(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 12;
    }

    // ---- endpoints ----

    /** POST info {type:1, account: phone, pwd: raw, check: SMS code} → {errno, uid}. */
    private Object registerUser(Req r) {
        Map<String, Object> info = r.info();
        String phone = str(info.get("account")).trim(), pwd = str(info.get("pwd"));
        if (toInt(info.get("type"), 1) != 1 || phone.isEmpty() || pwd.isEmpty() || str(info.get("check")).isEmpty())
            return err(E_REG_PARAMS);
        if (!CommApi.isPhone(phone)) return err(E_REG_PHONE);
        if (byPhone(phone) != null || byKey.containsKey("1:" + phone)) return err(E_REG_EXISTS);
        if (!pwdOk(pwd)) return err(E_REG_PWD);
        if (!checkCode(phone, info.get("check"))) return err(E_REG_CHECK);
        int uid = createPhoneUser(phone, pwd).uid;
        server.area(PromoApi.class).welcome(uid);
        return ok("uid", uid);
    }

    /**
     * POST info {type, account, sign}. Type 1: account = phone, sign = MD5 hex of the password.
     * Types 2-5 (QQ, WeChat, Sina, Xiaomi): account = openid / uid / OAuth code, sign = access token;
     * the account is made on first sight (register 1).
     * → {errno, uid, ssid, register, vmoney[, nickname][, pic]}; 104 no such account, 103 wrong password.
     */
    private Object login(Req r) {
        Map<String, Object> info = r.info();
        int type = toInt(info.get("type"));
        String account = str(info.get("account")).trim(), sign = str(info.get("sign"));
        if (type < 1 || type > 5 || account.isEmpty()) return err(E_PARAMS);
        int registered = 0;
        Account a;
        if (type == 1) {
            a = byPhone(account);
            if (a == null) return err(E_NO_USER);
            if (a.password == null || !CommApi.md5(a.password).equalsIgnoreCase(sign)) return err(E_PASSWORD);
        } else {
            a = byKey.get(type + ":" + account);
            if (a == null) {
                a = create(type, account);
                registered = 1;
                server.area(PromoApi.class).welcome(a.uid);
            }
        }
        a.online = true;
        a.ssid = new BigInteger(128, random).toString(16);
        Map<String, Object> m = ok("uid", a.uid, "ssid", a.ssid, "register", registered, "vmoney", a.vmoney);
        if (!a.nickname.isEmpty()) m.put("nickname", a.nickname);
        if (a.files.containsKey(a.uid + ".jpg"))
            m.put("pic", "http://" + r.host + "/itf/user/get.php?uid=" + a.uid + "&fn=" + a.uid + ".jpg");
        return m;
    }

    /** POST info {account: phone, pwd: raw new, check} → {errno}; 2301 bad password, 2302 bad code, 104 unknown. */
    private Object resetpwd(Req r) {
        Map<String, Object> info = r.info();
        String phone = str(info.get("account")).trim(), pwd = str(info.get("pwd"));
        Account a = byPhone(phone);
        if (a == null) return err(E_NO_USER);
        if (!pwdOk(pwd)) return err(E_RESET_PWD);
        if (!checkCode(phone, info.get("check"))) return err(E_RESET_CHECK);
        a.password = pwd;
        return ok();
    }

    /** POST uid → {errno}; ends the session. */
    private Object logout(Req r) {
        Account a = known(r.needInt("uid"));
        a.online = false;
        a.ssid = "";
        return ok();
    }

    /** POST uid → {errno}: 0 while signed in, 105 otherwise. */
    private Object islogin(Req r) {
        signedIn(r.needInt("uid"));
        return ok();
    }

    /** GET uid → {errno, uid, nickname, gender, phone, current_bb}. */
    private Object getUserInfo(Req r) {
        Account a = known(r.needInt("uid"));
        return ok("uid", a.uid, "nickname", a.nickname, "gender", a.gender, "phone", a.phone, "current_bb", a.currentBb);
    }

    /**
     * GET or POST info {uid, and any of: nickname, gender ("男"/"女", or 1 = father), current_bb, phone + check}
     * → {errno}; merges the given fields. Binding a phone needs its SMS code (2004) and a free number (2001).
     */
    private Object editUserInfo(Req r) {
        Map<String, Object> info = r.info();
        Account a = signedIn(toInt(info.get("uid")));
        if (info.containsKey("phone")) {
            String phone = str(info.get("phone")).trim();
            if (!CommApi.isPhone(phone)) return err(E_REG_PHONE);
            Account other = byPhone(phone);
            if (other != null && other != a) return err(E_REG_EXISTS);
            if (!phone.equals(a.phone) && !checkCode(phone, info.get("check"))) return err(E_REG_CHECK);
            a.phone = phone;
        }
        if (info.containsKey("nickname")) a.nickname = str(info.get("nickname"));
        if (info.containsKey("gender")) {
            Object g = info.get("gender");
            a.gender = g instanceof Number ? (((Number) g).intValue() == 1 ? "男" : "女") : str(g);
        }
        if (info.containsKey("current_bb")) a.currentBb = toInt(info.get("current_bb"));
        return ok();
    }

    /** Multipart POST uid + one file (e.g. "<uid>.jpg", "<uid>_<bbid>.jpg") → {errno}; kept for get.php. */
    private Object put(Req r) {
        Account a = signedIn(r.needInt("uid"));
        Req.Upload f = r.file();
        if (f == null || f.bytes.length == 0) return err(E_PARAMS);
        String name = f.filename == null || f.filename.isEmpty() ? a.uid + ".jpg" : f.filename;
        a.files.put(name.substring(name.lastIndexOf('/') + 1), f.bytes);
        return ok();
    }

    /** GET uid, fn (date ignored) → the uploaded image, or 404. */
    private Object get(Req r) {
        Account a = byUid.get(toInt(r.p("uid"), 0));
        byte[] b = a == null ? null : a.files.get(r.need("fn"));
        if (b == null) return null;
        String fn = r.p("fn").toLowerCase();
        return new Blob(fn.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }
}
