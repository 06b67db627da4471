// Stand-in for the backend's events: the year calendar (gzip-encoded, paged by events from the asked date on), one
// event, and joining and leaving. The user's joined event ids are kept in the user's state ("joined_events"); joining
// adds the user's Facebook id, if any, to the event's participants and counts the user in total_participants.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Res;

final class Events {

    static void register(StandInServer s) {
        for (JsonElement e : s.data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            if (!event.has("total_participants")) {
                event.addProperty("total_participants", event.getAsJsonArray("participants_fb_ids").size());
            }
        }
        // page 0: the twelve months of the date's year, each with its sports and whether the user joined one, and
        // the first `limit` events of that year from the date on; page n: the months of the next `limit` events
        s.route("GET", "/events/calendar", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            String[] d = r.param("date").split("-");
            LocalDate from = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            int page = Integer.parseInt(r.param("page"));
            int limit = Integer.parseInt(r.param("limit"));
            List<JsonObject> year = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("events")) {
                if (day(e.getAsJsonObject()).getYear() == from.getYear()) year.add(e.getAsJsonObject());
            }
            year.sort(Comparator.comparing(e -> e.get("date").getAsString()));
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject e : year) {
                if (!day(e).isBefore(from)) next.add(e);
            }
            List<JsonObject> shown = next.subList(Math.min(page * limit, next.size()),
                    Math.min((page + 1) * limit, next.size()));
            Map<Integer, JsonObject> months = new LinkedHashMap<>();
            for (int m = 1; m <= 12; m++) {
                JsonObject month = new JsonObject();
                month.addProperty("data", from.getYear() + "-" + m);
                month.add("modalidades", new JsonArray());
                month.add("eventos", new JsonArray());
                month.addProperty("joined_evento", false);
                months.put(m, month);
            }
            for (JsonObject e : year) {
                JsonObject month = months.get(day(e).getMonthValue());
                JsonPrimitive sport = e.getAsJsonPrimitive("sport");
                if (!month.getAsJsonArray("modalidades").contains(sport)) month.getAsJsonArray("modalidades").add(sport);
                if (joined(s, state).contains(e.get("_id"))) month.addProperty("joined_evento", true);
                if (shown.contains(e)) month.getAsJsonArray("eventos").add(view(s, state, e));
            }
            JsonArray entries = new JsonArray();
            for (JsonObject month : months.values()) {
                if (page == 0 || month.getAsJsonArray("eventos").size() > 0) entries.add(month);
            }
            JsonObject o = new JsonObject();
            o.add("entries", entries);
            return Res.json(o).gzipped();
        });
        s.route("GET", "/events/([^/]+)", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject event = find(s, r.group(1));
            if (event == null) return Res.error(404, "no such event");
            JsonObject o = new JsonObject();
            o.add("event", view(s, state, event));
            return Res.json(o);
        });
        s.route("GET", "/me/events", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonArray events = new JsonArray();
            for (JsonElement id : joined(s, state)) events.add(view(s, state, find(s, id.getAsString())));
            JsonObject o = new JsonObject();
            o.add("events", events);
            return Res.json(o);
        });
        s.route("POST", "/me/events", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject event = r.param("event_id") == null ? null : find(s, r.param("event_id"));
            if (event == null) return Res.error(404, "no such event");
            if (!joined(s, state).contains(event.get("_id"))) {
                joined(s, state).add(event.get("_id"));
                JsonPrimitive fb = facebook(state);
                if (fb != null && !event.getAsJsonArray("participants_fb_ids").contains(fb)) {
                    event.getAsJsonArray("participants_fb_ids").add(fb);
                }
                event.addProperty("total_participants", event.get("total_participants").getAsInt() + 1);
            }
            JsonObject o = new JsonObject();
            o.add("event", view(s, state, event));
            return Res.json(o);
        });
        s.route("DELETE", "/me/events/([^/]+)", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject event = find(s, r.group(1));
            if (event == null || !joined(s, state).remove(event.get("_id"))) return Res.error(404, "not joined");
            event.getAsJsonArray("participants_fb_ids").remove(facebook(state));
            event.addProperty("total_participants", event.get("total_participants").getAsInt() - 1);
            JsonObject o = new JsonObject();
            o.add("event", view(s, state, event));
            return Res.json(o);
        });
    }

    /** The user's joined event ids; the first time, the events whose participants hold the user's Facebook id. */
    static JsonArray joined(StandInServer s, JsonObject state) {
        if (!state.has("joined_events")) {
            JsonArray ids = StandInServer.list(state, "joined_events");
            JsonPrimitive fb = facebook(state);
            if (fb != null) {
                for (JsonElement e : s.data.getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject();
                    if (event.getAsJsonArray("participants_fb_ids").contains(fb)) ids.add(event.get("_id"));
                }
            }
        }
        return state.getAsJsonArray("joined_events");
    }

    private static JsonPrimitive facebook(JsonObject state) {
        JsonObject user = state.getAsJsonObject("user");
        return user.has("facebook") ? user.getAsJsonObject("facebook").getAsJsonPrimitive("id") : null;
    }

    private static JsonObject find(StandInServer s, String id) {
        for (JsonElement e : s.data.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static LocalDate day(JsonObject event) {
        return LocalDateTime.parse(event.get("date").getAsString()).toLocalDate();
    }

    /** The event as the app reads it (model Eventos), with is_participant for this user. */
    private static JsonObject view(StandInServer s, JsonObject state, JsonObject event) {
        JsonObject o = event.deepCopy();
        o.remove("days_from_today");
        o.remove("time");
        o.addProperty("is_participant", joined(s, state).contains(event.get("_id")));
        return o;
    }
}
