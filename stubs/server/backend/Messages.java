/*
 * Part of the stand-in for the app's server: system messages (my/messages); Backend.message writes them.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

class Messages {

    static void register(Backend b) {
        // state 0 unread, 1 read; newest first, 10 a page from page_num 1.
        b.route("GET", "my/messages", r -> {
            User u = r.user();
            int state = r.i("state");
            List<Msg> mine = new ArrayList<>();
            for (int i = b.messages.size() - 1; i >= 0; i--) {
                Msg m = b.messages.get(i);
                if (m.user_id == u.id && m.state == state) mine.add(m);
            }
            return Backend.page(mine, r.i("page_num"));
        });
        // Reading a message marks it read.
        b.route("GET", "my/messagesInfo", r -> {
            User u = r.user();
            for (Msg m : b.messages) {
                if (m.id == r.i("id") && m.user_id == u.id) {
                    if (m.state == 0) {
                        m.state = 1;
                        m.updated_at = b.now();
                    }
                    return m;
                }
            }
            throw new Backend.Fail(404, "消息不存在");
        });
    }
}
