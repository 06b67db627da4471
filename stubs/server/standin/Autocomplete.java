// Stand-in for the Google Places Autocomplete web service (maps.googleapis.com/maps/api/place/autocomplete/json):
// predictions are the seed places ("name, address") whose text holds the input, ignoring case and accents.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.Locale;

import standin.StandInServer.Res;

final class Autocomplete {
    static void register(StandInServer s) {
        s.route("GET", "/maps/api/place/autocomplete/json", r -> {
            String input = r.param("input");
            JsonArray predictions = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("places")) {
                JsonObject place = e.getAsJsonObject();
                String description = place.get("name").getAsString() + ", " + place.get("address").getAsString();
                if (input != null && !input.trim().isEmpty() && plain(description).contains(plain(input.trim()))) {
                    JsonObject p = new JsonObject();
                    p.addProperty("description", description);
                    p.addProperty("place_id", place.get("uuid").getAsString());
                    predictions.add(p);
                }
            }
            JsonObject o = new JsonObject();
            o.add("predictions", predictions);
            o.addProperty("status", input == null || input.trim().isEmpty() ? "INVALID_REQUEST"
                    : predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
            return Res.json(o);
        });
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
