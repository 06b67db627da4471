// Stand-in for the Google Places Autocomplete web service (maps.googleapis.com/maps/api/place/autocomplete/json):
// predictions are the seed places ("name, address") whose text holds the input, ignoring case and accents.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandInServer.Res;

/**
 * Unlike Google's Autocomplete service, this stub checks no key and sends no status field; each
 * prediction holds only a description.
 */
final class Autocomplete {
    static void register(StandInServer s) {
        s.route("GET", "/maps/api/place/autocomplete/json", r -> {
            String input = Venues.plain(r.param("input"));
            JsonArray predictions = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("places")) {
                JsonObject place = e.getAsJsonObject();
                String description = place.get("name").getAsString() + ", " + place.get("address").getAsString();
                if (!input.isEmpty() && Venues.plain(description).contains(input)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("description", description);
                    predictions.add(p);
                }
            }
            JsonObject o = new JsonObject();
            o.add("predictions", predictions);
            return Res.json(o);
        });
    }
}
