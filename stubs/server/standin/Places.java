// Stand-in for the backend's Places area: GET /places/near and GET /events answer the places and the events of a sport
// whose pin (the first point of their first route) lies inside the map's bounds; GET /places/{uuid} answers one place.
// Events are answered in the place shape the map's task reads (an event without route points has no position: left
// out).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandInServer.Res;

final class Places {

    static void register(StandInServer s) {
        s.route("GET", "/places/near", r -> {
            double[] box = bounds(r.param("bounds"));
            JsonArray places = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("places")) {
                JsonObject place = e.getAsJsonObject();
                if (practises(place, r.param("sport")) && inside(place, box)) places.add(place);
            }
            JsonObject o = new JsonObject();
            o.add("places", places);
            return Res.json(o);
        });
        s.route("GET", "/events", r -> {
            double[] box = bounds(r.param("bounds"));
            JsonArray events = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("events")) {
                JsonObject event = asPlace(e.getAsJsonObject());
                if (event != null && practises(event, r.param("sport")) && inside(event, box)) events.add(event);
            }
            JsonObject o = new JsonObject();
            o.add("events", events);
            return Res.json(o);
        });
        // an event's pin opens the same screen, so its uuid is looked up among the events too
        s.route("GET", "/places/([^/]+)", r -> {
            JsonObject place = null;
            for (JsonElement e : s.data.getAsJsonArray("places")) {
                if (e.getAsJsonObject().get("uuid").getAsString().equals(r.group(1))) place = e.getAsJsonObject();
            }
            for (JsonElement e : s.data.getAsJsonArray("events")) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(r.group(1))) place = asPlace(e.getAsJsonObject());
            }
            if (place == null) return Res.error(404, "no such place");
            place = place.deepCopy();
            // the asked sport, when practised there, gives the screen its pins and colours
            if (r.param("type") != null && practises(place, r.param("type"))) place.addProperty("type", r.param("type"));
            JsonObject o = new JsonObject();
            o.add("place", place);
            return Res.json(o);
        });
    }

    /** An event in the place shape, or null when it has no route points to place it by. */
    static JsonObject asPlace(JsonObject event) {
        JsonElement points = event.has("route") ? event.getAsJsonObject("route").get("points") : null;
        if (points == null || !points.isJsonPrimitive()) return null;
        JsonObject place = new JsonObject();
        place.add("uuid", event.get("_id"));
        place.add("name", event.get("name"));
        place.add("address", event.get("start_address"));
        place.add("type", event.get("sport"));
        place.add("link", event.get("link"));
        place.addProperty("is_route", true);
        JsonObject route = new JsonObject();
        route.add("points", points);
        JsonArray routes = new JsonArray();
        routes.add(route);
        place.add("routes", routes);
        JsonArray sports = new JsonArray();
        sports.add(event.get("sport"));
        place.add("sports", sports);
        JsonArray people = new JsonArray();
        for (JsonElement id : event.getAsJsonArray("participants_fb_ids")) {
            JsonObject person = new JsonObject();
            person.add("id", id);
            people.add(person);
        }
        place.add("people", people);
        return place;
    }

    static boolean practises(JsonObject place, String sport) {
        if (place.get("type").getAsString().equals(sport)) return true;
        for (JsonElement e : place.getAsJsonArray("sports")) {
            if (e.getAsString().equals(sport)) return true;
        }
        return false;
    }

    /** "neLat,neLng,swLat,swLng" as {north, east, south, west}. */
    static double[] bounds(String s) {
        String[] parts = s.split(",");
        double[] box = new double[4];
        for (int i = 0; i < 4; i++) box[i] = Double.parseDouble(parts[i]);
        return box;
    }

    static boolean inside(JsonObject place, double[] box) {
        double[] pin = firstPoint(place.getAsJsonArray("routes").get(0).getAsJsonObject().get("points").getAsString());
        return pin[0] <= box[0] && pin[1] <= box[1] && pin[0] >= box[2] && pin[1] >= box[3];
    }

    /** The first point of an encoded polyline, {lat, lng}. */
    static double[] firstPoint(String encoded) {
        double[] point = new double[2];
        int index = 0;
        for (int i = 0; i < 2; i++) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            point[i] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1)) / 1E5;
        }
        return point;
    }
}
