/*
 * Part of the stand-in for the app's server: articles and their categories (seeded).
 */
package backend;

class Articles {

    static void register(Backend b) {
    }
}
