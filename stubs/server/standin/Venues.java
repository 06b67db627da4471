// Stand-in for the Foursquare venue search (GET https://api.foursquare.com/v2/venues/search?...&query=..): the seed
// data's "venues" whose name holds the query (case and accents ignored), as {"response":{"venues":[...]}}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.Locale;

import standin.StandInServer.Res;

final class Venues {

    static void register(StandInServer s) {
        // Unlike Foursquare, which searches near the ll or near parameter, this ignores location
        // and matches names only.
        s.route("GET", "/v2/venues/search", r -> {
            String query = plain(r.param("query") == null ? "" : r.param("query"));
            JsonArray venues = new JsonArray();
            for (JsonElement v : s.data.getAsJsonArray("venues")) {
                if (plain(v.getAsJsonObject().get("name").getAsString()).contains(query)) venues.add(v);
            }
            JsonObject response = new JsonObject();
            response.add("venues", venues);
            JsonObject o = new JsonObject();
            o.add("response", response);
            return Res.json(o);
        });
    }

    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
