// Stand-in for the app's backend: coupons, learning cards, points, messages, favourite lists, my comments, feedback and FAQ.
package backend;

class MineApi {
    static void register(Server s) {
    }
}
