// Stand-in for the app's backend: cart, pre-orders, vouchers at checkout, orders, delivery, refunds, order reviews, addresses and regions.
package backend;

class OrderApi {
    static void register(Server s) {
    }
}
