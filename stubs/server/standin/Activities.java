// Stand-in for the backend's activities: POST /me/activities starts one for the user, PATCH /activities/{uuid}
// completes it (the profile's totals count the completed ones). Each activity keeps the request's parameter names.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import standin.StandInServer.Res;

final class Activities {

    static void register(StandInServer s) {
        s.route("POST", "/me/activities", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject activity = new JsonObject();
            activity.addProperty("uuid", UUID.randomUUID().toString());
            for (String key : new String[] {"type", "subtype", "status", "started", "privacy.share"}) {
                if (r.param(key) != null) activity.addProperty(key, r.param(key));
            }
            StandInServer.list(state, "activities").add(activity);
            JsonObject o = new JsonObject();
            o.addProperty("uuid", activity.get("uuid").getAsString());
            return Res.json(o);
        });
        s.route("PATCH", "/activities/([^/]+)", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject activity = find(state, r.group(1));
            if (activity == null) return Res.error(404, "no such activity");
            for (String key : new String[] {"status", "submodality", "pace", "distance", "duration", "finished",
                    "privacy.share", "is_place", "event_id"}) {
                if (r.param(key) != null) activity.addProperty(key, r.param(key));
            }
            JsonArray points = new JsonArray();
            r.all("route.points").forEach(points::add);
            activity.add("route.points", points);
            totals(state);
            return Res.json(activity);
        });
    }

    /** The profile's totals: the count and distance of the completed activities. */
    static void totals(JsonObject state) {
        int count = 0;
        double distance = 0;
        for (JsonElement e : state.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("status") && a.get("status").getAsString().equals("1")) {
                count++;
                distance += a.has("distance") ? a.get("distance").getAsDouble() : 0;
            }
        }
        JsonObject user = state.getAsJsonObject("user");
        user.addProperty("total_activities", count);
        user.addProperty("total_distance", distance);
    }

    /** The user's activity with that uuid, or null. */
    static JsonObject find(JsonObject state, String uuid) {
        for (JsonElement e : StandInServer.list(state, "activities")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) return e.getAsJsonObject();
        }
        return null;
    }
}
