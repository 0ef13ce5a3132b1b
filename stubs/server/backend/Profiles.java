/*
 * Part of the stand-in for the app's server: the user's own profile, company and staff, phone numbers, uploads and the app version.
 */
package backend;

class Profiles {

    static void register(Backend b) {
    }
}
