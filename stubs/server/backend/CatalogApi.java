// Stand-in for the app's backend: the catalogue (categories, goods lists, goods details), goods comments, discovery articles, the old help centre.
package backend;

class CatalogApi {
    static void register(Server s) {
    }
}
