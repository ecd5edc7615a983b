// Stand-in for the app's backend: log-in, SMS codes, register and passwords, profile, check-in, station texts, account monitoring.
package backend;

class AccountApi {
    static void register(Server s) {
    }
}
