/*
 * Part of the stand-in for the app's server: picture uploads, kept in memory and served back
 * under /uploads/.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

class Uploads {

    static void register(Backend b) {
        b.route("POST", "image/upload", r -> {
            r.user();
            if (r.file == null || r.file.length == 0) throw new Backend.Fail(422, "请选择图片");
            String name = UUID.randomUUID() + (r.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
            b.uploads.put(name, r.file);
            JsonObject o = new JsonObject();
            o.addProperty("url", b.base + "uploads/" + name);
            return o;
        });
    }
}
