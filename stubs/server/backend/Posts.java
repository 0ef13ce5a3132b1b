/*
 * Part of the stand-in for the app's server: the business feed: posts, tags and follows.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Posts {

    static final List<String> TAGS = Arrays.asList("买卖", "找车");

    static void register(Backend b) {
        b.route("GET", "discovery/tags", r -> {
            r.user();
            List<Map<String, String>> tags = new ArrayList<>();
            for (String t : TAGS) {
                Map<String, String> tag = new HashMap<>();
                tag.put("name", t);
                tags.add(tag);
            }
            return tags;
        });
        b.route("POST", "discovery", r -> {
            User u = r.user();
            Post p = new Post();
            p.title = r.need("title", "请输入你想发布的内容");
            p.tag = r.s("tag");
            if (!TAGS.contains(p.tag)) throw new Backend.Fail(422, "请选择标签");
            try {
                for (JsonElement e : JsonParser.parseString(r.s("images").isEmpty() ? "[]" : r.s("images")).getAsJsonArray()) {
                    JsonElement url = e.getAsJsonObject().get("url");
                    // failed uploads come as ""
                    if (url != null && !url.isJsonNull() && !url.getAsString().isEmpty()) p.images.add(url.getAsString());
                }
            } catch (RuntimeException e) {
                throw new Backend.Fail(422, "图片格式错误");
            }
            p.id = b.posts.isEmpty() ? 1 : b.posts.get(b.posts.size() - 1).id + 1;
            p.user_id = u.id;
            p.created_at = b.now();
            b.posts.add(p);
            return "{}";
        });
        b.route("DELETE", "discovery", r -> {
            User u = r.user();
            Post p = post(b, r.i("id"));
            if (p.user_id != u.id) throw new Backend.Fail(403, "只能删除自己发布的内容");
            b.posts.remove(p);
            return "{}";
        });
        b.route("GET", "discoveries", r -> {
            User u = r.user();
            String q = r.s("q");
            String tag = r.s("tag");
            List<Post> list = new ArrayList<>();
            for (Post p : b.posts) {
                if (!q.isEmpty() && !p.title.contains(q)) continue;
                if (!tag.isEmpty() && !tag.equals("全部") && !tag.equals(p.tag)) continue;
                if (!r.s("user_id").isEmpty() && p.user_id != r.i("user_id")) continue;
                if (b.set(b.hidden, u.id).contains(p.user_id)) continue;
                list.add(p);
            }
            return page(b, u, list, r.i("page_num"));
        });
        b.route("GET", "my/discoveries", r -> {
            User u = r.user();
            List<Post> list = new ArrayList<>();
            for (Post p : b.posts) if (p.user_id == u.id) list.add(p);
            return page(b, u, list, r.i("page_num"));
        });
        b.route("GET", "my/follows", r -> {
            User u = r.user();
            List<Post> list = new ArrayList<>();
            for (Post p : b.posts) if (p.followers.contains(u.id)) list.add(p);
            return page(b, u, list, r.i("page_num"));
        });
        b.route("POST", "follow", r -> {
            if (!post(b, r.i("discovery_id")).followers.add(r.user().id)) throw new Backend.Fail(422, "已关注");
            return "{}";
        });
        b.route("POST", "follow_cancel", r -> {
            if (!post(b, r.i("discovery_id")).followers.remove(r.user().id)) throw new Backend.Fail(422, "未关注");
            return "{}";
        });
    }

    static Post post(Backend b, int id) {
        for (Post p : b.posts) if (p.id == id) return p;
        throw new Backend.Fail(404, "该信息不存在");
    }

    /** One page (1-based; less than 1 counts as 1) of the posts, newest first, as the viewer sees them. */
    static List<JsonObject> page(Backend b, User viewer, List<Post> posts, int pageNum) {
        List<JsonObject> page = new ArrayList<>();
        List<Post> newest = new ArrayList<>(posts);
        Collections.reverse(newest);
        for (Post p : Backend.page(newest, pageNum)) page.add(found(b, p, viewer));
        return page;
    }

    /** A post as FoundBean reads it. */
    static JsonObject found(Backend b, Post p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("tag", p.tag);
        o.addProperty("created_format", format(b, p.created_at));
        o.addProperty("follow_num", p.followers.size());
        o.addProperty("is_follow", p.followers.contains(viewer.id) ? 1 : 0);
        List<Map<String, String>> images = new ArrayList<>();
        for (String url : p.images) {
            Map<String, String> image = new HashMap<>();
            image.put("url", url);
            images.add(image);
        }
        o.add("images", b.gson.toJsonTree(images));
        User u = b.userById(p.user_id);
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("name", u.name);
        user.addProperty("avatar", u.avatar);
        user.addProperty("mobile", u.mobile);
        user.addProperty("is_qy", u.is_qy);
        o.add("user", user);
        return o;
    }

    /** "刚刚", "N分钟前", "N小时前" within a day, otherwise the date. */
    static String format(Backend b, String createdAt) {
        try {
            long minutes = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(b.now()).getTime()
                    - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt).getTime()) / 60000;
            if (minutes < 1) return "刚刚";
            if (minutes < 60) return minutes + "分钟前";
            if (minutes < 24 * 60) return minutes / 60 + "小时前";
        } catch (ParseException e) {
            // shown as stored
        }
        return createdAt.substring(0, 10);
    }
}
