/*
 * Stand-in for the app's HTTP backend: the account paths under /user/api (SMS gateway stand-in,
 * image captcha, SMS / password / WeChat sign-in, profile, phone and password changes).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.BackendServer.BAD;
import static stubserver.BackendServer.FORBIDDEN;
import static stubserver.BackendServer.Fail;
import static stubserver.BackendServer.NOT_FOUND;
import static stubserver.BackendServer.Raw;
import static stubserver.BackendServer.Req;
import static stubserver.BackendServer.ok;
import static stubserver.Store.blank;
import static stubserver.Store.str;

final class AccountApi {
    /** SMS gateway stand-in: last code per mobile / userId, and the pending codes per type. */
    static final Map<String, String> lastSms = new ConcurrentHashMap<>();
    static final Map<String, String> captchas = new ConcurrentHashMap<>();   // uuid -> text
    private static final Map<String, Object[]> pending = new ConcurrentHashMap<>();   // "type|target" -> {code, expiry}
    private static final SecureRandom RND = new SecureRandom();
    private static final long CODE_TTL_MS = 5 * 60_000;
    private static final String DEFAULT_AVATAR = BackendServer.BASE + "/img/avatar-default.png";

    private final Store st;

    AccountApi(Store st) { this.st = st; }

    // ---- SMS gateway stand-in and captcha ----

    private static void sendCode(int type, String target, String mobile) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        pending.put(type + "|" + target, new Object[]{code, System.currentTimeMillis() + CODE_TTL_MS});
        lastSms.put(target, code);
        if (mobile != null) lastSms.put(mobile, code);
        System.out.println("[sms-gateway] to " + (mobile != null ? mobile : target) + " (type " + type + "): code " + code);
    }

    /** True once for a pending, unexpired, matching code; the code is then used up. */
    private static boolean useCode(int type, String target, String code) {
        Object[] p = pending.get(type + "|" + target);
        if (p == null || (long) p[1] < System.currentTimeMillis() || !p[0].equals(code.trim())) return false;
        pending.remove(type + "|" + target);
        return true;
    }

    private static void checkCaptcha(Req r) {
        String uuid = r.need("imageCodeUuid"), text = captchas.get(uuid);
        if (text == null || !text.equalsIgnoreCase(r.need("imageCode"))) throw new Fail(BAD, "图形验证码错误");
        captchas.remove(uuid);
    }

    Object imageCode(Req r) {
        String uuid = r.need("uuid"), text = String.format("%04d", RND.nextInt(10_000));
        captchas.put(uuid, text);
        return new Raw("image/png", Pictures.captcha(text));
    }

    private static String mobile(Req r) {
        String m = r.need("mobile");
        if (!m.matches("1\\d{10}")) throw new Fail(BAD, "请输入正确的手机号");
        return m;
    }

    /**
     * {mobile, type} or {userId, type} (code to the user's own phone); types 3 (password), 6 (bind
     * after WeChat) and any by-userId request also carry the image captcha, checked first.
     */
    Object sendSms(Req r) {
        int type = r.i("type", 1);
        boolean byUser = blank(r.s("mobile")) && !blank(r.s("userId"));
        if (type == 3 || type == 6 || byUser || !blank(r.s("imageCodeUuid"))) checkCaptcha(r);
        if (byUser) {
            JsonObject u = st.users.get(r.need("userId"));
            if (u == null || blank(str(u, "mobile"))) throw new Fail(NOT_FOUND, "用户不存在或未绑定手机号");
            sendCode(type, str(u, "userId"), str(u, "mobile"));
        } else {
            String m = mobile(r);
            if (type == 5 && st.userByMobile(m) != null) throw new Fail(BAD, "该手机号已被注册");
            sendCode(type, m, null);
        }
        return ok("验证码已发送", null);
    }

    /** The UserInfo the sign-in screens store: avatar, gender, token, userId, userName, IM account. */
    private JsonObject signedIn(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "userName", "avatar", "mobile", "openId", "wyAccid", "wyToken"}) o.addProperty(k, str(u, k));
        o.addProperty("gender", Store.num(u, "gender"));
        o.addProperty("mobileNumber", str(u, "mobile"));
        o.addProperty("isBindPhone", blank(str(u, "mobile")) ? 0 : 1);
        o.addProperty("token", st.newSession(u));
        return o;
    }

    private JsonObject newUser(String mobile, String openId, String name, String avatar, int gender) {
        JsonObject u = new JsonObject();
        String id = st.newId();
        u.addProperty("userId", id);
        u.addProperty("userName", blank(name) ? "用户" + id : name);
        u.addProperty("mobile", mobile == null ? "" : mobile);
        u.addProperty("openId", openId == null ? "" : openId);
        u.addProperty("avatar", blank(avatar) ? DEFAULT_AVATAR : avatar);
        u.addProperty("gender", gender == 2 ? 2 : 1);
        u.addProperty("birthday", 0L);
        u.addProperty("createTime", System.currentTimeMillis());
        u.addProperty("wyAccid", "im" + id);
        u.addProperty("wyToken", Long.toHexString(RND.nextLong()));
        st.users.put(id, u);
        return u;
    }

    /**
     * Type 1: SMS code (an unknown mobile is registered on its first login). Type 2: password.
     * The password arrives RSA-encrypted with the app's public key and this stand-in has no private
     * key, so it is a plain sign-in stand-in: any well-formed Base64 ciphertext of one 2048-bit
     * RSA block (256 bytes) is accepted for a known mobile.
     */
    Object mobileLogin(Req r) {
        String m = mobile(r);
        int type = r.i("type", 1);
        JsonObject u = st.userByMobile(m);
        if (type == 1) {
            if (!useCode(1, m, r.need("verificationCode"))) throw new Fail(BAD, "验证码错误或已失效");
            if (u == null) u = newUser(m, null, null, null, 1);
        } else if (type == 2) {
            if (u == null) throw new Fail(BAD, "该手机号未注册");
            if (!wellFormedCipher(r.need("password"))) throw new Fail(BAD, "账号或密码错误");
        } else {
            throw new Fail(BAD, "不支持的登录方式");
        }
        return ok("登录成功", signedIn(u));
    }

    private static boolean wellFormedCipher(String b64) {
        try { return Base64.getDecoder().decode(b64.trim()).length == 256; } catch (IllegalArgumentException e) { return false; }
    }

    /**
     * WeChat's code exchange: the code a run hands WXEntryActivity maps to openId "wx_" + code;
     * that user is found, or created without a phone.
     */
    Object wxInformation(Req r) {
        String openId = "wx_" + r.need("code");
        JsonObject u = st.userByOpenId(openId);
        if (u == null) u = newUser(null, openId, "微信用户" + (st.users.size() + 1), null, 1);
        return ok("登录成功", signedIn(u));
    }

    /** Bind a phone after WeChat sign-in (type 6): the phone's account takes the openId. */
    Object wxLogin(Req r) {
        String m = mobile(r), openId = r.need("openId");
        if (!useCode(6, m, r.need("verificationCode"))) throw new Fail(BAD, "验证码错误或已失效");
        JsonObject byPhone = st.userByMobile(m), byWx = st.userByOpenId(openId), u = byPhone != null ? byPhone : byWx;
        if (u == null) u = newUser(m, openId, r.s("userName"), r.s("avatar"), r.i("gender", 1));
        if (byWx != null && byWx != u && blank(str(byWx, "mobile"))) st.users.remove(str(byWx, "userId"));
        u.addProperty("mobile", m);
        u.addProperty("openId", openId);
        return ok("绑定成功", signedIn(u));
    }

    /** Checks the code sent to the user's own phone {userId, type, smsCode}. */
    Object checkSms(Req r) {
        if (!useCode(r.i("type", 5), r.need("userId"), r.need("smsCode"))) throw new Fail(BAD, "验证码错误或已失效");
        return ok("验证成功", null);
    }

    Object updMobile(Req r) {
        JsonObject u = st.users.get(st.mustUser(r));
        String m = mobile(r);
        JsonObject other = st.userByMobile(m);
        if (other != null && other != u) throw new Fail(BAD, "该手机号已被注册");
        if (!useCode(r.i("type", 5), m, r.need("smsCode"))) throw new Fail(BAD, "验证码错误或已失效");
        u.addProperty("mobile", m);
        return ok("手机号修改成功", null);
    }

    /** New password, RSA-encrypted: without the private key only its form is checked (see mobileLogin). */
    Object updatePwd(Req r) {
        JsonObject u = st.users.get(st.mustUser(r));
        if (!wellFormedCipher(r.need("password"))) throw new Fail(BAD, "密码格式错误");
        u.addProperty("hasPassword", true);
        return ok("密码修改成功", null);
    }

    /** {username | nickname, avatar, birthday (ms or yyyy-MM-dd), gender 1/2, token}; absent fields stay. */
    Object updUser(Req r) {
        JsonObject u = st.users.get(st.mustUser(r));
        String name = !blank(r.s("username")) ? r.s("username") : r.s("nickname");
        if (!blank(name)) {
            if (name.trim().length() > 30) throw new Fail(BAD, "昵称过长");
            u.addProperty("userName", name.trim());
        }
        if (!blank(r.s("avatar"))) u.addProperty("avatar", r.s("avatar").trim());
        String b = r.s("birthday");
        if (!blank(b)) {
            try {
                u.addProperty("birthday", b.matches("\\d+") ? Long.parseLong(b)
                        : LocalDate.parse(b.trim().substring(0, 10)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            } catch (RuntimeException e) {
                throw new Fail(BAD, "生日格式错误");
            }
        }
        int g = r.i("gender", 0);
        if (g == 1 || g == 2) u.addProperty("gender", g);
        return ok("修改成功", st.profileView(u));
    }

    Object queryByUid(Req r) {
        String uid = st.mustUser(r), asked = r.s("userId");
        if (!blank(asked) && !asked.equals(uid)) throw new Fail(FORBIDDEN, "无权查看该用户");
        return ok("success", st.profileView(st.users.get(uid)));
    }

    Object wxUnbind(Req r) {
        JsonObject u = st.users.get(st.mustUser(r));
        if (blank(str(u, "openId"))) throw new Fail(BAD, "未绑定微信");
        u.addProperty("openId", "");
        return ok("解绑成功", null);
    }

    /** Ends the session(s) the request carries; succeeds even if already ended. */
    Object logOut(Req r) {
        for (String t : r.tokens()) st.sessions.remove(t);
        return ok("退出成功", null);
    }
}
