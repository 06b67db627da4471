// Stand-in for the backend's preference catalogue: GET /prefs/ answers the sections and sports of the seed data.
package standin;

import com.google.gson.JsonObject;

final class Catalogue {
    static void register(StandInServer s) {
        s.route("GET", "/prefs/?", r -> {
            JsonObject o = new JsonObject();
            o.add("prefs", s.data.getAsJsonArray("prefs"));
            return StandInServer.Res.json(o);
        });
    }
}
