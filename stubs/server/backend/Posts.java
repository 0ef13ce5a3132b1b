/*
 * Part of the stand-in for the app's server: the business feed: posts, tags and follows.
 */
package backend;

class Posts {

    static void register(Backend b) {
    }
}
