/*
 * Part of the stand-in for the app's server: uploaded pictures, kept in memory and served back at
 * an absolute URL on the same server.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

class Uploads {

    static void register(Backend b) {
        b.route("POST", "image/upload", r -> {
            r.user();
            if (r.file == null || r.file.length == 0) throw new Backend.Fail(422, "请选择图片");
            String name = UUID.randomUUID() + ".jpg";
            b.uploads.put(name, r.file);
            JsonObject o = new JsonObject();
            o.addProperty("url", b.base + "uploads/" + name);
            return o;
        });
    }
}
