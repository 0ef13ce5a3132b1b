/*
 * Part of the stand-in for the app's server: one user as the app's UserBean reads it. Transient
 * fields stay on the server.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

class User {
    int id;
    String name = "";
    String avatar = "";
    String mobile;
    String address = "";
    String id1 = "";
    String id2 = "";
    int is_cp;
    int is_master;
    int state;
    String token;
    int cp_id;
    String cp_name = "";
    String cp_license = "";
    String rong_token;
    int num_mobile;
    int num_unread;
    List<Tag> tags = new ArrayList<>();
    String is_qy = "0";
    String mer_id = "";
    String created_at;
    transient String password;
    transient List<Money.Card> cards = new ArrayList<>();

    static class Tag {
        String name;
    }

    /** The user's extra contact numbers (my/mobiles). */
    List<Mobile> mobiles = new ArrayList<>();

    static class Mobile {
        int id;
        String mobile;
    }
}
