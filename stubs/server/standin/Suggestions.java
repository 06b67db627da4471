// Stand-in for the backend's Suggestions area (to be written).
package standin;

final class Suggestions {
    static void register(StandInServer s) {
    }
}
