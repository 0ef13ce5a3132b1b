/*
 * Part of the stand-in for the app's server: system messages (my/messages); Backend.message writes them.
 */
package backend;

class Messages {

    static void register(Backend b) {
    }
}
