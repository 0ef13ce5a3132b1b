/*
 * Part of the stand-in for the app's server: contacts, contact requests, search, recommendations, buyers and sellers, hidden users and data-statistics grants.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves the contact endpoints from one Contacts instance, which holds requests, buyer and seller
 * groups and statistics grants. Contacts and hidden users live in the shared Backend maps.
 * contact/audit with state 1 adds each user to the other's contact set. Each new request, each
 * audit and each new grant also writes a system message through Backend.message.
 */
class Contacts {

    /** A contact request: from asks to, state 0 pending, 1 passed, 2 refused. */
    static class Apply {
        int id;
        int from;
        int to;
        String say_hello;
        int state;
        String created_at;
    }

    private final Backend b;
    private final List<Apply> applies = new ArrayList<>();
    /** My buyers ("1") and my sellers ("2"), by owner. */
    private final Map<Integer, Set<Integer>> buyers = new HashMap<>();
    private final Map<Integer, Set<Integer>> sellers = new HashMap<>();
    /** The users whose data statistics each user may see. */
    private final Map<Integer, Set<Integer>> grants = new HashMap<>();

    private Contacts(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        Contacts c = new Contacts(b);
        b.route("POST", "contact", c::request);
        b.route("POST", "contact/audit", c::audit);
        b.route("GET", "my/newContacts", r -> {
            int me = r.user().id;
            JsonArray list = new JsonArray();
            // Walks the list backwards so the newest requests come first.
            for (int i = c.applies.size() - 1; i >= 0; i--) {
                Apply a = c.applies.get(i);
                if (a.to != me) continue;
                User from = b.userById(a.from);
                JsonObject o = b.gson.toJsonTree(a).getAsJsonObject();
                o.addProperty("user_id", from.id);
                o.addProperty("name", from.name);
                o.addProperty("avatar", from.avatar);
                list.add(o);
            }
            return list;
        });
        b.route("POST", "contact/search", c::search);
        b.route("POST", "contact/otherSearch", c::search);
        b.route("GET", "contact/recommend", c::recommend);
        b.route("GET", "contact/recommend_5", r -> {
            JsonArray list = new JsonArray();
            for (int i = b.users.size() - 1; i >= 0 && list.size() < 5; i--) {
                if (b.users.get(i).state == 1) list.add(person(b, b.users.get(i)));
            }
            return list;
        });
        b.route("GET", "contact/other", c::potential);
        b.route("POST", "contact/group", r -> {
            User me = r.user();
            Set<Integer> group = c.group(me.id, r.s("group_id"));
            List<Integer> ids = new ArrayList<>();
            for (String id : r.need("user_ids", "请先添加联系人").split(",")) {
                int uid = parse(id.trim());
                // Every id must already be a contact. One bad id fails the call before any id is
                // added, because addAll runs after the loop.
                if (!b.set(b.friends, me.id).contains(uid)) throw new Backend.Fail(422, "只能添加通讯录中的联系人");
                ids.add(uid);
            }
            group.addAll(ids);
            return "{}";
        });
        b.route("DELETE", "contact", r -> {
            User me = r.user();
            if (!c.group(me.id, r.s("group_id")).remove(r.i("user_id"))) throw new Backend.Fail(404, "联系人不存在");
            return "{}";
        });
        b.route("GET", "my/contacts", r -> {
            User me = r.user();
            JsonObject o = new JsonObject();
            o.add("contacts", c.persons(b.set(b.friends, me.id)));
            o.add("my_buyer", c.persons(b.set(c.buyers, me.id)));
            o.add("my_seller", c.persons(b.set(c.sellers, me.id)));
            return o;
        });
        b.route("GET", "contact/info", c::info);
        b.route("POST", "hide/user", r -> {
            User me = r.user();
            User u = b.userById(r.i("user_id"));
            if (r.s("on_off").equals("1")) {
                b.set(b.hidden, me.id).add(u.id);
            } else {
                b.set(b.hidden, me.id).remove(u.id);
            }
            return "{}";
        });
        b.route("GET", "my/colleague", r -> {
            User me = r.user();
            JsonArray list = new JsonArray();
            for (User u : b.users) {
                if (me.cp_id != 0 && u.cp_id == me.cp_id && u.id != me.id && u.state == 1) list.add(person(b, u));
            }
            return list;
        });
        b.route("POST", "my/reportUser", r -> {
            User me = r.user();
            User u = b.userById(r.i("user_id"));
            if (u.id == me.id) throw new Backend.Fail(422, "不能添加自己");
            // Needs an sms/check of type "4" on the other user's mobile from the last ten minutes.
            // The check is removed whether or not it is still fresh.
            Long checked = b.smsChecked.remove(u.mobile + "/4");
            if (checked == null || System.currentTimeMillis() - checked > 10 * 60 * 1000) {
                throw new Backend.Fail(422, "请先验证对方手机号");
            }
            b.set(c.grants, me.id).add(u.id);
            b.message(u.id, 7, "数据统计授权", me.name + "已获得查看您的数据统计的权限", me.id);
            return "{}";
        });
        b.route("DELETE", "my/reportUser", r -> {
            if (!b.set(c.grants, r.user().id).remove(r.i("user_id"))) throw new Backend.Fail(404, "用户不存在");
            return "{}";
        });
        b.route("GET", "my/reportUsers", r -> Backend.page(c.persons(b.set(c.grants, r.user().id)).asList(), r.i("page_num")));
    }

    private Object request(Backend.Req r) {
        User me = r.user();
        User to = b.userById(r.i("user_id"));
        if (to.id == me.id) throw new Backend.Fail(422, "不能添加自己为联系人");
        if (b.set(b.friends, me.id).contains(to.id)) throw new Backend.Fail(422, "对方已经是您的联系人");
        for (Apply a : applies) {
            if (a.from == me.id && a.to == to.id && a.state == 0) throw new Backend.Fail(422, "已发送过申请，请等待对方验证");
        }
        Apply a = new Apply();
        a.id = applies.size() + 1;
        a.from = me.id;
        a.to = to.id;
        a.say_hello = r.s("say_hello");
        a.created_at = b.now();
        applies.add(a);
        b.message(to.id, 2, "新的联系人申请", me.name + "申请添加您为联系人", a.id);
        return "{}";
    }

    private Object audit(Backend.Req r) {
        User me = r.user();
        int id = r.i("apply_id");
        // Apply ids are the list index plus one, so id 3 is applies.get(2). Ids outside 1 to size
        // give 404.
        Apply a = id < 1 || id > applies.size() ? null : applies.get(id - 1);
        if (a == null || a.to != me.id) throw new Backend.Fail(404, "申请不存在");
        if (a.state != 0) throw new Backend.Fail(422, "该申请已处理");
        String state = r.s("state");
        if (state.equals("1")) {
            a.state = 1;
            b.set(b.friends, me.id).add(a.from);
            b.set(b.friends, a.from).add(me.id);
            b.message(a.from, 3, "联系人申请已通过", me.name + "已通过您的联系人申请", me.id);
        } else if (state.equals("2")) {
            a.state = 2;
            b.message(a.from, 3, "联系人申请未通过", me.name + "拒绝了您的联系人申请", me.id);
        } else {
            throw new Backend.Fail(422, "参数错误");
        }
        return "{}";
    }

    private Object search(Backend.Req r) {
        r.user();
        User u = b.userByMobile(r.need("mobile", "请输入手机号").trim());
        if (u == null) throw new Backend.Fail(404, "用户不存在");
        return other(b, u);
    }

    /** Users with the role as a tag (any for 全部), not me and not my contacts, 10 a page. */
    private Object recommend(Backend.Req r) {
        User me = r.user();
        String role = r.s("category_name");
        JsonArray list = new JsonArray();
        for (int i = b.users.size() - 1; i >= 0; i--) {
            User u = b.users.get(i);
            if (u.id == me.id || u.state != 1 || b.set(b.friends, me.id).contains(u.id)) continue;
            boolean tagged = role.isEmpty() || role.equals("全部");
            for (User.Tag t : u.tags) tagged |= role.equals(t.name);
            if (tagged) list.add(other(b, u));
        }
        JsonObject o = new JsonObject();
        o.add("list", b.gson.toJsonTree(Backend.page(list.asList(), r.i("page_num"))));
        return o;
    }

    /** People I may know: my contacts' contacts and my colleagues; is_add 1 for my contacts. */
    private Object potential(Backend.Req r) {
        User me = r.user();
        Set<Integer> mine = b.set(b.friends, me.id);
        Set<Integer> ids = new LinkedHashSet<>();
        for (int friend : mine) ids.addAll(b.set(b.friends, friend));
        for (User u : b.users) {
            if (me.cp_id != 0 && u.cp_id == me.cp_id && u.state == 1) ids.add(u.id);
        }
        ids.remove(me.id);
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject o = other(b, b.userById(id));
            o.addProperty("is_add", mine.contains(id) ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    /** A user as the viewer sees him (InfoBean). */
    private Object info(Backend.Req r) {
        User me = r.user();
        User u = b.userById(r.i("id"));
        JsonObject o = other(b, u);
        o.addProperty("is_friend", b.set(b.friends, me.id).contains(u.id) ? 1 : 0);
        o.addProperty("on_off", b.set(b.hidden, me.id).contains(u.id) ? 1 : 0);
        Post latest = null;
        for (Post p : b.posts) if (p.user_id == u.id) latest = p;
        JsonObject first = new JsonObject();
        first.addProperty("title", latest == null || latest.title == null ? "" : latest.title);
        first.addProperty("image", latest == null || latest.images.isEmpty() ? "" : latest.images.get(0));
        o.add("first_discovery", first);
        int orders = 0;
        for (Order d : b.orders) {
            // An order counts only if the viewer is its buyer or seller. For oneself that is all
            // such orders; otherwise it is only those that also have u on one side.
            boolean mine = d.buyer == me.id || d.seller == me.id;
            if (mine && (u.id == me.id || d.buyer == u.id || d.seller == u.id)) orders++;
        }
        o.addProperty("num_order", orders);
        int unread = 0;
        // Counts only when the viewer looks at himself, so for another user num_unread stays 0.
        for (Msg m : b.messages) if (u.id == me.id && m.user_id == me.id && m.state == 0) unread++;
        o.addProperty("num_unread", unread);
        JsonArray phones = new JsonArray();
        JsonObject main = new JsonObject();
        main.addProperty("mobile", u.mobile);
        phones.add(main);
        if (o.has("mobiles")) phones.addAll(o.getAsJsonArray("mobiles"));
        o.add("mobiles", phones);
        return o;
    }

    private Set<Integer> group(int owner, String groupId) {
        if (groupId.equals("1")) return b.set(buyers, owner);
        if (groupId.equals("2")) return b.set(sellers, owner);
        throw new Backend.Fail(422, "参数错误");
    }

    private JsonArray persons(Set<Integer> ids) {
        JsonArray list = new JsonArray();
        for (int id : ids) list.add(person(b, b.userById(id)));
        return list;
    }

    /** Another user as search and lists show him: no login or IM token. */
    static JsonObject other(Backend b, User u) {
        JsonObject o = b.gson.toJsonTree(u).getAsJsonObject();
        o.remove("token");
        o.remove("rong_token");
        return o;
    }

    /** A user as the address-book lists show him (PersonBean). */
    static JsonObject person(Backend b, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("avatar", u.avatar);
        o.addProperty("mobile", u.mobile);
        o.addProperty("is_qy", u.is_qy);
        return o;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Backend.Fail(404, "用户不存在");
        }
    }
}
