// Stand-in for the app's backend: splash and home ads, home classifies and courses, search, push channels.
package backend;

class HomeApi {
    static void register(Server s) {
    }
}
