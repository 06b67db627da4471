// Stand-in for the backend's diary: GET /me/diary[?date=yyyy-MM] builds the user's months, newest first, from the
// completed activities (state "activities"), the weight changes PUT /me records (state "weights") and the days
// between them; DELETE /activities/{id} removes an activity or a weight change. The body goes gzip-encoded.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import standin.StandInServer.Res;

final class Diary {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter WEIGHT_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

    static void register(StandInServer s) {
        s.route("GET", "/me/diary", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            String only = r.param("date");
            int start = baseline(s, r.headers.getFirst("X-EUATLETA-ID"));
            TreeMap<String, List<JsonObject>> months = new TreeMap<>(Comparator.reverseOrder());
            if (only != null) months.put(only, new ArrayList<>());
            for (JsonObject item : items(s, state, start)) {
                String month = item.get("date").getAsString().substring(0, 7);
                if (only == null || only.equals(month)) months.computeIfAbsent(month, m -> new ArrayList<>()).add(item);
            }
            List<JsonObject> weights = weights(state);
            JsonArray entries = new JsonArray();
            for (String month : months.keySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("date", month);
                entry.add("aggregate", aggregate(months.get(month), weightOn(weights, month, start),
                        weightOn(weights, YearMonth.parse(month).minusMonths(1).toString(), start)));
                entry.add("results", withIntervals(months.get(month)));
                entries.add(entry);
            }
            JsonObject o = new JsonObject();
            o.add("entries", entries);
            return Res.json(o).gzipped();
        });
        s.route("DELETE", "/activities/([^/]+)", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            String id = r.group(1);
            if (remove(StandInServer.list(state, "activities"), "uuid", id)) {
                Activities.totals(state);
                return Res.json(new JsonObject());
            }
            if (remove(StandInServer.list(state, "weights"), "obj_id", id)) {
                // the profile keeps the newest measurement left, or the starting weight
                List<JsonObject> weights = weights(state);
                state.getAsJsonObject("user").addProperty("weight", weights.isEmpty()
                        ? baseline(s, r.headers.getFirst("X-EUATLETA-ID"))
                        : weights.get(weights.size() - 1).get("weight").getAsInt());
                return Res.json(new JsonObject());
            }
            return Res.error(404, "no such diary entry");
        });
    }

    /** The user's diary items, newest first: completed activities and weight changes in the app's shape. */
    private static List<JsonObject> items(StandInServer s, JsonObject state, int start) {
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> weights = weights(state);
        for (JsonElement e : StandInServer.list(state, "activities")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("status") && a.get("status").getAsString().equals("1")) {
                items.add(activity(s, a, weightOn(weights, a.get("started").getAsString(), start)));
            }
        }
        int last = start;
        String lastDate = null;
        for (JsonObject w : weights) {
            JsonObject change = new JsonObject();
            change.addProperty("type", "weight");
            change.addProperty("obj_id", w.get("obj_id").getAsString());
            change.addProperty("weight", w.get("weight").getAsInt());
            change.addProperty("var", w.get("weight").getAsInt() - last);
            change.addProperty("date", w.get("when").getAsString());
            if (lastDate != null) change.addProperty("last_date", lastDate);
            last = w.get("weight").getAsInt();
            lastDate = w.get("when").getAsString();
            items.add(change);
        }
        items.sort(Comparator.comparing((JsonObject i) -> i.get("date").getAsString()).reversed());
        return items;
    }

    /** A completed activity as a diary result: pace and calories are worked out from its numbers. */
    private static JsonObject activity(StandInServer s, JsonObject a, int weightGrams) {
        JsonObject o = new JsonObject();
        String uuid = a.get("uuid").getAsString();
        String modality = a.has("type") ? a.get("type").getAsString() : "running";
        double distance = a.has("distance") ? a.get("distance").getAsDouble() : 0;
        int duration = a.has("duration") ? a.get("duration").getAsInt() : 0;
        int pace = distance > 0 ? (int) Math.round(duration / (distance / 1000)) : 0;
        o.addProperty("type", "activity");
        o.addProperty("uuid", uuid);
        o.addProperty("date", a.get("started").getAsString());
        o.addProperty("modality", modality);
        String sub = a.has("submodality") ? a.get("submodality").getAsString()
                : a.has("subtype") ? a.get("subtype").getAsString() : null;
        if (sub != null && !sub.isEmpty()) o.addProperty("submodality", sub);
        if (a.has("event_id")) {
            o.addProperty("event_id", a.get("event_id").getAsString());
            for (JsonElement e : s.data.getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                if (event.get("_id").getAsString().equals(a.get("event_id").getAsString())) {
                    o.addProperty("event_name", event.get("name").getAsString());
                }
            }
        }
        o.addProperty("is_place", a.has("is_place") && a.get("is_place").getAsString().equals("true"));
        o.addProperty("distance", distance);
        o.addProperty("duration", duration);
        o.addProperty("pace", pace);
        o.addProperty("pace_formatted", pace / 60 + "'" + String.format("%02d", pace % 60) + "''");
        // kcal = MET x kg x hours, sent in thousandths
        o.addProperty("calories", Math.round(met(modality) * weightGrams * duration / 3600.0));
        JsonArray points = a.has("route.points") ? a.getAsJsonArray("route.points") : new JsonArray();
        JsonObject thumb = new JsonObject();
        String img = "https://api.training-log.example/img/diary/" + uuid;
        thumb.addProperty("269x67", points.size() > 1 ? img + "/269x67.png" : "");
        thumb.addProperty("415x150", points.size() > 1 ? img + "/415x150.png" : "");
        o.add("thumbnail", thumb);
        if (points.size() > 0) {
            JsonObject route = new JsonObject();
            route.addProperty("points", encode(points));
            o.add("route", route);
        }
        return o;
    }

    private static double met(String modality) {
        switch (modality) {
            case "running": return 9.8;
            case "walking": return 3.8;
            case "biking": return 7.5;
            case "swimming": return 8.0;
            default: return 6.0;
        }
    }

    /** The month's totals; weight is the measurement in force at its end, weight_var the change during it. */
    private static JsonObject aggregate(List<JsonObject> items, int weight, int weightBefore) {
        int count = 0, calories = 0, duration = 0;
        double distance = 0;
        Set<String> modalities = new LinkedHashSet<>();
        for (JsonObject i : items) {
            if (!i.get("type").getAsString().equals("activity")) continue;
            count++;
            calories += i.get("calories").getAsInt();
            duration += i.get("duration").getAsInt();
            distance += i.get("distance").getAsDouble();
            modalities.add(i.get("modality").getAsString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("activities_count", count);
        o.addProperty("total_calories", calories);
        o.addProperty("total_duration", duration);
        o.addProperty("total_distance", distance);
        o.addProperty("weight", weight);
        o.addProperty("weight_var", weight - weightBefore);
        JsonArray m = new JsonArray();
        modalities.forEach(m::add);
        o.add("modalities", m);
        return o;
    }

    /** The items with an "interval" between two on days further apart than one (the days between them). */
    private static JsonArray withIntervals(List<JsonObject> items) {
        JsonArray results = new JsonArray();
        for (int k = 0; k < items.size(); k++) {
            if (k > 0) {
                long days = ChronoUnit.DAYS.between(day(items.get(k)), day(items.get(k - 1))) - 1;
                if (days > 0) {
                    JsonObject gap = new JsonObject();
                    gap.addProperty("type", "interval");
                    gap.addProperty("days", days);
                    results.add(gap);
                }
            }
            results.add(items.get(k));
        }
        return results;
    }

    private static LocalDate day(JsonObject item) {
        return LocalDateTime.parse(item.get("date").getAsString(), DATE).toLocalDate();
    }

    /** The weight changes, oldest first, each with "when" in the diary's date format. */
    private static List<JsonObject> weights(JsonObject state) {
        List<JsonObject> weights = new ArrayList<>();
        for (JsonElement e : StandInServer.list(state, "weights")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            w.addProperty("when", LocalDateTime.parse(w.get("date").getAsString(), WEIGHT_DATE).format(DATE));
            weights.add(w);
        }
        weights.sort(Comparator.comparing((JsonObject w) -> w.get("when").getAsString()));
        return weights;
    }

    /** The weight in force at date (a diary date, or a month yyyy-MM up to its end): the last measured by then. */
    private static int weightOn(List<JsonObject> weights, String date, int start) {
        int weight = start;
        for (JsonObject w : weights) {
            if (w.get("when").getAsString().substring(0, date.length()).compareTo(date) <= 0) {
                weight = w.get("weight").getAsInt();
            }
        }
        return weight;
    }

    /** The weight the account started with (its seed profile). */
    private static int baseline(StandInServer s, String hash) {
        for (JsonElement a : s.data.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (account.has("hash") && account.get("hash").getAsString().equals(hash)) {
                return account.getAsJsonObject("user").get("weight").getAsInt();
            }
        }
        return 0;
    }

    private static boolean remove(JsonArray list, String key, String id) {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Google's encoded polyline of "lat,lon" points. */
    private static String encode(JsonArray points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (JsonElement p : points) {
            String[] ll = p.getAsString().split(",");
            long lat = Math.round(Double.parseDouble(ll[0]) * 1e5), lon = Math.round(Double.parseDouble(ll[1]) * 1e5);
            encode(sb, lat - lastLat);
            encode(sb, lon - lastLon);
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
