/*
 * Part of the stand-in for the app's server: one post of the business feed.
 */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Post {
    int id;
    int user_id;
    String title;
    String tag;
    List<String> images = new ArrayList<>();
    String created_at;
    Set<Integer> followers = new HashSet<>();
}
