// Stand-in for the backend's Autocomplete area (to be written).
package standin;

final class Autocomplete {
    static void register(StandInServer s) {
    }
}
