// Stand-in for the backend's Events area (to be written).
package standin;

final class Events {
    static void register(StandInServer s) {
    }
}
