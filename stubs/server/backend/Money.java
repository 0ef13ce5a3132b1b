/*
 * Part of the stand-in for the app's server: credit (白条) ledgers, payments, bank cards and trading statistics.
 */
package backend;

class Money {

    static void register(Backend b) {
    }
}
