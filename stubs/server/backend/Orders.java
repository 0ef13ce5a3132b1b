/*
 * Part of the stand-in for the app's server: the product catalogue (seeded) and orders with their goods, states and logs.
 */
package backend;

class Orders {

    static void register(Backend b) {
    }
}
