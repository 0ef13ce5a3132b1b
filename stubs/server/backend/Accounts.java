/*
 * Part of the stand-in for the app's server: SMS codes, register, log in, passwords, and the IM
 * token that the IM stand-in resolves back to a user.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

class Accounts {

    /**
     * Codes are keyed by mobile, "/" and type. user/register checks type "1". user/resetPassword
     * needs an sms/check of type "2" from the last ten minutes, and that check is removed when it
     * is read.
     */
    static void register(Backend b) {
        b.route("POST", "sms/send", r -> {
            String mobile = r.need("mobile", "请填写手机号码");
            // nextInt(1000000) gives 0 to 999999, padded to six digits, so 4321 becomes "004321".
            String code = String.format("%06d", b.random.nextInt(1000000));
            b.smsCodes.put(mobile + "/" + r.s("type"), code);
            System.out.println("[backend] SMS to " + mobile + " (type " + r.s("type") + "): " + code);
            return "{}";
        });
        b.route("POST", "sms/check", r -> {
            checkCode(b, r.s("mobile"), r.s("type"), r.s("code"));
            b.smsChecked.put(r.s("mobile") + "/" + r.s("type"), System.currentTimeMillis());
            return "{}";
        });
        b.route("POST", "user/register", r -> {
            String mobile = r.need("mobile", "请填写手机号码");
            checkCode(b, mobile, "1", r.s("code"));
            if (b.userByMobile(mobile) != null) throw new Backend.Fail(422, "该手机号已注册");
            return self(b.newUser(mobile, r.need("password", "请填写密码")));
        });
        b.route("POST", "user/login", r -> {
            User u = b.userByMobile(r.s("mobile"));
            if (u == null || !u.password.equals(r.s("password"))) throw new Backend.Fail(422, "手机号或密码错误");
            return self(u);
        });
        b.route("POST", "user/resetPassword", r -> {
            String mobile = r.s("mobile");
            Long checked = b.smsChecked.remove(mobile + "/2");
            if (checked == null || System.currentTimeMillis() - checked > 10 * 60 * 1000) {
                throw new Backend.Fail(422, "请先验证手机号");
            }
            User u = b.userByMobile(mobile);
            if (u == null) throw new Backend.Fail(404, "用户不存在");
            u.password = r.need("password", "请填写密码");
            return "{}";
        });
        b.route("POST", "user/getToken", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("mRYToken", rongToken(b.userById(r.i("userId"))));
            return o;
        });
        b.route("GET", "im/user", r -> {
            for (User u : b.users) {
                if (r.s("token").equals(u.rong_token)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", String.valueOf(u.id));
                    return o;
                }
            }
            throw new Backend.Fail(401, "token 无效");
        });
    }

    static void checkCode(Backend b, String mobile, String type, String code) {
        String sent = b.smsCodes.get(mobile + "/" + type);
        if (code.isEmpty() || !code.equals(sent)) throw new Backend.Fail(422, "验证码错误");
    }

    /** The user as the user sees himself: with a fresh login token and the IM token. */
    static User self(User u) {
        if (u.token == null) u.token = UUID.randomUUID().toString();
        rongToken(u);
        return u;
    }

    static String rongToken(User u) {
        if (u.rong_token == null) u.rong_token = "im-" + UUID.randomUUID();
        return u.rong_token;
    }
}
