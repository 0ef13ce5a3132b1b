/*
 * Part of the stand-in for the app's server: trade groups and their members.
 */
package backend;

class Groups {

    static void register(Backend b) {
    }
}
