/*
 * Part of the stand-in for the app's server: contacts, contact requests, search, recommendations, buyers and sellers, hidden users and data-statistics grants.
 */
package backend;

class Contacts {

    static void register(Backend b) {
    }
}
