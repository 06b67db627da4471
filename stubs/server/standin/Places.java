// Stand-in for the backend's Places area (to be written).
package standin;

final class Places {
    static void register(StandInServer s) {
    }
}
