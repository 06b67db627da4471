// Stand-in for the backend's assistant: GET /me/suggestions/ answers the cards for the user's saved sports and
// sections (events and places near latlng, news), paged, leaving out what the user blacklisted; POST
// /me/blacklist/{id} keeps a dismissed card out; GET /news/{id} answers one article with the one after it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer.Res;

final class Suggestions {

    /** News per page; places and events near latlng come on every page that is not news only. */
    static final int PAGE = 3;
    /** How far (km) from latlng a place or event still counts as near. */
    static final double NEAR_KM = 30;
    /** Events this many days away or fewer get the countdown card, later ones the suggested-event card. */
    static final int COUNTDOWN_DAYS = 30;

    static void register(StandInServer s) {
        s.route("GET", "/me/suggestions/?", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            String[] latlng = r.param("latlng").split(",");
            double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]);
            int page = Integer.parseInt(r.param("page"));
            Set<String> sports = new HashSet<>(), sections = new HashSet<>();
            for (JsonElement e : state.getAsJsonArray("prefs")) {
                JsonObject p = e.getAsJsonObject();
                (p.get("type").getAsString().equals("sports") ? sports : sections).add(p.get("name").getAsString());
            }
            JsonArray blacklist = StandInServer.list(state, "blacklist");
            JsonArray cards = new JsonArray();
            if (!"news".equals(r.param("type"))) {
                for (JsonElement e : s.data.getAsJsonArray("events")) {
                    JsonObject ev = e.getAsJsonObject();
                    String sport = ev.get("sport").getAsString();
                    if (!sports.contains(sport) || !ev.has("route") || ev.getAsJsonObject("route").get("points").isJsonNull()
                            || blacklisted(blacklist, ev.get("_id"))) continue;
                    double[] at = Places.firstPoint(ev.getAsJsonObject("route").get("points").getAsString());
                    long days = LocalDate.now().until(LocalDate.parse(ev.get("date").getAsString().split("T")[0]),
                            ChronoUnit.DAYS);
                    if (days < 0 || km(lat, lng, at[0], at[1]) > NEAR_KM) continue;
                    JsonObject c = card(days <= COUNTDOWN_DAYS ? "evento" : "sugeridos", ev.get("name"), ev.get("_id"), sport);
                    c.add("mensagem", ev.get("start_address"));
                    c.add("nome_evento", ev.get("name"));
                    c.add("data_evento", ev.get("date"));
                    c.add("event_date", ev.get("date"));
                    c.add("id_evento", ev.get("_id"));
                    c.addProperty("sport", sport);
                    c.add("ranges", ev.get("ranges"));
                    cards.add(c);
                }
                for (JsonElement e : s.data.getAsJsonArray("places")) {
                    JsonObject pl = e.getAsJsonObject();
                    String type = pl.get("type").getAsString();
                    if (!sports.contains(type) || blacklisted(blacklist, pl.get("uuid"))) continue;
                    JsonArray routes = pl.getAsJsonArray("routes");
                    double[] at = Places.firstPoint(routes.get(0).getAsJsonObject().get("points").getAsString());
                    if (km(lat, lng, at[0], at[1]) > NEAR_KM) continue;
                    JsonObject c = card("places", pl.get("name"), pl.get("uuid"), type);
                    c.add("mensagem", pl.get("address"));
                    c.add("thumb", pl.get("thumb"));
                    cards.add(c);
                }
            }
            JsonArray news = s.data.getAsJsonArray("news");
            int n = 0;
            for (int i = 0; i < news.size(); i++) {
                JsonObject nw = news.get(i).getAsJsonObject();
                String sport = nw.get("sport").getAsString();
                if (!sports.contains(sport) && !sections.contains(nw.get("section").getAsString())) continue;
                if (blacklisted(blacklist, nw.get("id"))) continue;
                if (n++ / PAGE != page - 1) continue;
                JsonObject c = card("news", nw.get("title"), nw.get("id"), sport);
                c.add("thumb", nw.get("thumb"));
                c.add("noticia", article(news, i));
                cards.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("suggestions", cards);
            return Res.json(o);
        });
        s.route("POST", "/me/blacklist/([^/]+)", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject b = new JsonObject();
            b.addProperty("id", r.group(1));
            b.addProperty("modality", r.param("modality"));
            StandInServer.list(state, "blacklist").add(b);
            return Res.json(b);
        });
        s.route("GET", "/news/([^/]+)", r -> {
            JsonArray news = s.data.getAsJsonArray("news");
            for (int i = 0; i < news.size(); i++) {
                if (news.get(i).getAsJsonObject().get("id").getAsString().equals(r.group(1))) {
                    JsonObject o = new JsonObject();
                    o.add("news", article(news, i));
                    return Res.json(o);
                }
            }
            return Res.error(404, "no such news");
        });
    }

    /** An unlocked card; modalidade is the item's sport, id_objeto what a dismissal blacklists. */
    private static JsonObject card(String tipo, JsonElement titulo, JsonElement id, String sport) {
        JsonObject c = new JsonObject();
        c.addProperty("tipo", tipo);
        c.add("titulo", titulo);
        c.add("id_objeto", id);
        c.addProperty("locked", false);
        JsonObject modalidade = new JsonObject();
        modalidade.addProperty("tipo", sport);
        modalidade.addProperty("nome", sport);
        c.add("modalidade", modalidade);
        return c;
    }

    /** News i with the article after it in the seed order (the last one's next is the first). */
    private static JsonObject article(JsonArray news, int i) {
        JsonObject nw = news.get(i).getAsJsonObject();
        JsonObject next = news.get((i + 1) % news.size()).getAsJsonObject();
        JsonObject a = new JsonObject();
        a.add("id", nw.get("id"));
        a.add("url", nw.get("url"));
        a.add("thumb", nw.get("thumb"));
        a.add("url_next", next.get("url"));
        a.add("id_next", next.get("id"));
        a.add("titulo_proxima_noticia", next.get("title"));
        return a;
    }

    private static boolean blacklisted(JsonArray blacklist, JsonElement id) {
        for (JsonElement e : blacklist) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) return true;
        }
        return false;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
