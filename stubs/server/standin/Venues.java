// Stand-in for the backend's Venues area (to be written).
package standin;

final class Venues {
    static void register(StandInServer s) {
    }
}
