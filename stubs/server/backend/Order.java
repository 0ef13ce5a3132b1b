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
    String remark = "";
    java.util.List<java.util.Map<String, String>> goods = new java.util.ArrayList<>();
    java.util.List<Orders.Log> logs = new java.util.ArrayList<>();
    int is_bt;
    int bt_state;
    String bt_return_time = "";
    String bt_amount = "0";
    String bt_return_amount = "0";
    int bt_is_clear;
    transient java.util.List<Orders.Bill> bills = new java.util.ArrayList<>();
}
