/*
 * Part of the stand-in for the app's server: trade groups and their members. The creator owns the
 * group and is its first member; when the last member leaves, the group is gone.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Groups {

    /** A group as group/info and group/refresh answer it (GroupInfoBean). */
    static class Group {
        int id;
        String group_name;
        int uid;
        int state = 1;
        String created_at;
        String updated_at;
        String group_avatar = "";
        transient List<Member> members = new ArrayList<>();
    }

    static class Member {
        int id;
        int user_id;
        String created_at;
    }

    static void register(Backend b) {
        Map<Integer, Group> groups = new LinkedHashMap<>();
        int[] ids = new int[2];

        b.route("POST", "group/create", r -> {
            User owner = r.user();
            Group g = new Group();
            g.id = ++ids[0];
            g.group_name = r.need("group_name", "群组昵称不能为空");
            g.uid = owner.id;
            g.created_at = g.updated_at = b.now();
            groups.put(g.id, g);
            join(b, g, owner.id, ids);
            Map<String, Object> created = new LinkedHashMap<>();
            created.put("id", g.id);
            created.put("group_name", g.group_name);
            created.put("uid", g.uid);
            created.put("state", g.state);
            created.put("create_at", g.created_at);
            created.put("updated_at", g.updated_at);
            return created;
        });
        b.route("POST", "group/join", r -> {
            Group g = group(groups, r);
            User u = b.userById(r.i("user_id"));
            if (member(g, u.id) != null) throw new Backend.Fail(422, "该用户已在群组中");
            join(b, g, u.id, ids);
            return "{}";
        });
        b.route("POST", "group/quit", r -> {
            Group g = group(groups, r);
            Member m = member(g, r.i("user_id"));
            if (m == null) throw new Backend.Fail(422, "该用户不在群组中");
            if (m.user_id == g.uid && g.members.size() > 1) throw new Backend.Fail(422, "请先转让群主");
            g.members.remove(m);
            if (g.members.isEmpty()) groups.remove(g.id);
            return "{}";
        });
        b.route("GET", "group/info", r -> group(groups, r));
        b.route("GET", "group/users", r -> {
            r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            if (r.s("group_id").isEmpty()) return list;
            Group g = group(groups, r);
            for (Member m : g.members) {
                User u = b.userById(m.user_id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", m.id);
                row.put("group_id", g.id);
                row.put("user_id", u.id);
                row.put("name", u.name);
                row.put("avatar", u.avatar);
                row.put("is_disable", "0");
                row.put("is_top", "0");
                row.put("created_at", m.created_at);
                row.put("updated_at", m.created_at);
                list.add(row);
            }
            return list;
        });
        b.route("POST", "group/refresh", r -> {
            Group g = owned(groups, r, "只有群主可以修改群组信息");
            g.group_name = r.need("group_name", "群组昵称不能为空");
            g.group_avatar = r.s("group_avatar");
            g.updated_at = b.now();
            return g;
        });
        b.route("POST", "group/owner", r -> {
            Group g = owned(groups, r, "只有群主可以转让群组");
            Member m = member(g, r.i("user_id"));
            if (m == null) throw new Backend.Fail(422, "该用户不在群组中");
            g.uid = m.user_id;
            g.updated_at = b.now();
            return g;
        });
        b.route("GET", "my/groups", r -> {
            User me = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (member(g, me.id) == null) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", String.valueOf(g.id));
                row.put("group_name", g.group_name);
                row.put("group_avatar", g.group_avatar);
                list.add(row);
            }
            return list;
        });
    }

    private static void join(Backend b, Group g, int userId, int[] ids) {
        Member m = new Member();
        m.id = ++ids[1];
        m.user_id = userId;
        m.created_at = b.now();
        g.members.add(m);
    }

    private static Group group(Map<Integer, Group> groups, Backend.Req r) {
        Group g = groups.get(r.i("group_id"));
        if (g == null) throw new Backend.Fail(404, "群组不存在");
        return g;
    }

    /** The group, if the caller (by token) owns it. */
    private static Group owned(Map<Integer, Group> groups, Backend.Req r, String refusal) {
        User me = r.user();
        Group g = group(groups, r);
        if (g.uid != me.id) throw new Backend.Fail(403, refusal);
        return g;
    }

    private static Member member(Group g, int userId) {
        for (Member m : g.members) if (m.user_id == userId) return m;
        return null;
    }
}
