/*
 * Part of the stand-in for the app's server: one order between a seller and a buyer.
 */
package backend;

class Order {
    String order_no;
    int buyer;
    int seller;
    String amount;
    int state;
    String created_at;
}
