/*
 * Part of the stand-in for the app's server: one system message as my/messages lists it.
 */
package backend;

class Msg {
    int id;
    transient int user_id;
    String title;
    String content;
    int type;
    long jump_id;
    int state;
    String created_at;
    String updated_at;
}
