// Stand-in for the backend's Diary area (to be written).
package standin;

final class Diary {
    static void register(StandInServer s) {
    }
}
