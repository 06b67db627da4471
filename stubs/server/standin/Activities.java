// Stand-in for the backend's Activities area (to be written).
package standin;

final class Activities {
    static void register(StandInServer s) {
    }
}
