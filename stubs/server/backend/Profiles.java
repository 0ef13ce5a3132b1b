/*
 * Part of the stand-in for the app's server: the user's own profile, company and staff, phone numbers, uploads and the app version.
 * A company is known by cp_id; its founder (is_master 1) holds its name and certification pictures.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class Profiles {

    /** The business-scope labels (user/role). */
    static final String[] ROLES = {"养殖户", "屠宰场", "批发商", "零售商", "冷链物流"};

    static void register(Backend b) {
        JsonObject version = b.version;
        version.addProperty("version_number", "1.0");
        version.addProperty("version_url", "");
        version.addProperty("change_log", "");
        version.addProperty("is_force_update", "0");
        int[] mobileIds = {0};

        b.route("GET", "user/role", r -> {
            r.user();
            List<User.Tag> roles = new ArrayList<>();
            for (String name : ROLES) {
                User.Tag t = new User.Tag();
                t.name = name;
                roles.add(t);
            }
            return roles;
        });
        b.route("POST", "user", r -> {
            User u = incomplete(r.user());
            String name = r.need("name", "请填写联系人姓名");
            String address = r.need("address", "请填写联系地址");
            List<User.Tag> tags = tags(b, r);
            String cpName = r.s("cp_name").trim();
            User master = company(b, cpName);
            u.name = name;
            u.address = address;
            u.tags = tags;
            JsonObject o = b.gson.toJsonTree(u).getAsJsonObject();
            if (master != null && master != u) {
                // The company exists: the user may ask its founder to join (user/joinCompany).
                o.addProperty("company_is_exist", 1);
                o.addProperty("cp_id", master.cp_id);
                o.addProperty("cp_name", master.cp_name);
                o.addProperty("cp_master_name", master.name);
                o.addProperty("cp_master_mobile", master.mobile);
                o.addProperty("cp_master_address", master.address);
                return o;
            }
            if (cpName.isEmpty()) {
                u.cp_id = u.is_cp = u.is_master = 0;
                u.cp_name = "";
            } else if (master == null) {
                u.cp_id = nextCompanyId(b);
                u.is_cp = u.is_master = 1;
                u.cp_name = cpName;
            }
            u.state = 1;
            return b.gson.toJsonTree(u);
        });
        b.route("POST", "user/joinCompany", r -> {
            User u = incomplete(r.user());
            User master = null;
            for (User m : b.users) if (m.is_master == 1 && m.cp_id == r.i("cp_id")) master = m;
            if (master == null || master == u) throw new Backend.Fail(404, "企业不存在");
            u.cp_id = master.cp_id;
            u.cp_name = master.cp_name;
            u.is_cp = 1;
            u.is_master = 0;
            u.state = 11;
            b.message(master.id, 1, "员工审核", u.name + "申请加入" + master.cp_name + "，请审核", u.id);
            return "{}";
        });
        b.route("GET", "user/company/members", r -> {
            User u = master(r.user());
            int type = r.i("type");
            List<JsonObject> list = new ArrayList<>();
            for (User m : b.users) {
                if (m == u || m.cp_id != u.cp_id) continue;
                if (type == 0 ? m.state == 1 || m.state == 2 || m.state == 11 : m.state == type) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", m.id);
                    o.addProperty("name", m.name);
                    o.addProperty("mobile", m.mobile);
                    o.addProperty("state", m.state);
                    o.addProperty("created_at", m.created_at);
                    list.add(o);
                }
            }
            return list;
        });
        b.route("POST", "user/updateMemberState", r -> {
            User u = master(r.user());
            User m = b.userById(r.i("user_id"));
            if (m == u || m.cp_id != u.cp_id) throw new Backend.Fail(403, "该用户不是本企业员工");
            int state = r.i("state");
            // A pending request is approved (1) or returned (10); a staff account is enabled (1) or disabled (2).
            boolean ok = m.state == 11 ? state == 1 || state == 10
                    : (m.state == 1 || m.state == 2) && (state == 1 || state == 2);
            if (!ok) throw new Backend.Fail(422, "账号状态不正确");
            m.state = state;
            return "{}";
        });
        b.route("POST", "user/company", r -> {
            User u = r.user();
            String cpName = r.need("cp_name", "请填写企业名称").trim();
            String license = r.need("cp_license", "请上传营业执照");
            String id1 = r.need("id1", "请上传身份证正面");
            String id2 = r.need("id2", "请上传身份证背面");
            if (u.cp_id != 0 && u.is_master != 1) throw new Backend.Fail(403, "只有企业创建者可以变更认证");
            User other = company(b, cpName);
            if (other != null && other != u) throw new Backend.Fail(422, "该企业名称已被使用");
            if (u.cp_id == 0) {
                u.cp_id = nextCompanyId(b);
                u.is_cp = u.is_master = 1;
            }
            for (User m : b.users) if (m.cp_id == u.cp_id) m.cp_name = cpName;
            u.cp_license = license;
            u.id1 = id1;
            u.id2 = id2;
            return "{}";
        });
        b.route("POST", "user/tags", r -> {
            r.user().tags = tags(b, r);
            return "{}";
        });
        b.route("POST", "user/modifyPassword", r -> {
            User u = r.user();
            if (!u.password.equals(r.s("oldPassword"))) throw new Backend.Fail(422, "旧密码错误");
            u.password = r.need("password", "请输入新密码");
            return u;
        });
        b.route("POST", "user/mobile", r -> {
            User u = r.user();
            String mobile = r.need("mobile", "请填写手机号码");
            Long checked = b.smsChecked.remove(mobile + "/1");
            if (checked == null || System.currentTimeMillis() - checked > 10 * 60 * 1000) {
                throw new Backend.Fail(422, "请先验证手机号");
            }
            if (b.userByMobile(mobile) != null) throw new Backend.Fail(422, "该手机号已注册");
            u.mobile = mobile;
            return "{}";
        });
        b.route("GET", "my/info", r -> {
            User u = r.user();
            // The merchant number is issued once, on first asking.
            if (u.mer_id.isEmpty()) u.mer_id = String.valueOf(880000000000L + u.id);
            return u;
        });
        b.route("POST", "user/name", r -> {
            r.user().name = r.need("name", "请填写联系人姓名");
            return "{}";
        });
        b.route("POST", "user/address", r -> {
            r.user().address = r.need("address", "请填写联系地址");
            return "{}";
        });
        b.route("POST", "user/avatar", r -> {
            r.user().avatar = r.need("avatar", "请上传头像");
            return "{}";
        });
        b.route("POST", "image/upload", r -> {
            r.user();
            if (r.file == null || r.file.length == 0) throw new Backend.Fail(422, "请选择图片");
            String name = UUID.randomUUID() + ".jpg";
            b.uploads.put(name, r.file);
            JsonObject o = new JsonObject();
            o.addProperty("url", b.base + "uploads/" + name);
            return o;
        });
        b.route("GET", "my/mobiles", r -> r.user().mobiles);
        b.route("POST", "user/addMobile", r -> {
            User u = r.user();
            String mobile = r.need("mobile", "请输入手机号");
            for (User.Mobile m : u.mobiles) if (m.mobile.equals(mobile)) throw new Backend.Fail(422, "该号码已添加");
            User.Mobile m = new User.Mobile();
            m.id = ++mobileIds[0];
            m.mobile = mobile;
            u.mobiles.add(m);
            u.num_mobile = u.mobiles.size();
            return m;
        });
        b.route("POST", "user/delMobile", r -> {
            User u = r.user();
            if (!u.mobiles.removeIf(m -> m.mobile.equals(r.s("mobile")))) throw new Backend.Fail(404, "号码不存在");
            u.num_mobile = u.mobiles.size();
            return "{}";
        });
        b.route("GET", "conf/version_android", r -> {
            r.user();
            return version;
        });
    }

    /** Completing the profile and joining a company are for new or returned users only. */
    static User incomplete(User u) {
        if (u.state != 0 && u.state != 10) throw new Backend.Fail(422, "帐号状态不正确");
        return u;
    }

    static User master(User u) {
        if (u.is_master != 1) throw new Backend.Fail(403, "只有企业创建者可以管理员工账号");
        return u;
    }

    /** The founder of the company with this name, or null. */
    static User company(Backend b, String cpName) {
        for (User u : b.users) if (u.is_master == 1 && !cpName.isEmpty() && cpName.equals(u.cp_name)) return u;
        return null;
    }

    static int nextCompanyId(Backend b) {
        int id = 0;
        for (User u : b.users) id = Math.max(id, u.cp_id);
        return id + 1;
    }

    static List<User.Tag> tags(Backend b, Backend.Req r) {
        try {
            List<User.Tag> tags = b.gson.fromJson(r.s("tags"), new TypeToken<List<User.Tag>>() {
            }.getType());
            return tags == null ? new ArrayList<>() : tags;
        } catch (JsonParseException e) {
            throw new Backend.Fail(422, "经营范围格式不正确");
        }
    }
}
