// Stand-in for the backend's accounts: POST /login trades a portal GLBID for the user's hash (a user is created the
// first time a GLBID of the portal's accounts is seen), /me reads and changes the profile, /me/apns keeps the push
// token, /me/prefs keeps the user's chosen sections and sports.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.UUID;

import standin.StandInServer.Res;

final class Accounts {

    static void register(StandInServer s) {
        s.route("POST", "/login", r -> {
            String glbid = r.param("GLBID");
            JsonObject account = null;
            for (JsonElement a : s.data.getAsJsonArray("accounts")) {
                if (a.getAsJsonObject().get("glbid").getAsString().equals(glbid)) account = a.getAsJsonObject();
            }
            if (account == null) return Res.error(401, "unknown GLBID");
            if (!account.has("hash")) {
                String hash = UUID.randomUUID().toString();
                account.addProperty("hash", hash);
                JsonObject user = account.getAsJsonObject("user").deepCopy();
                user.addProperty("uuid", UUID.randomUUID().toString());
                JsonObject state = new JsonObject();
                state.add("user", user);
                state.add("prefs", new JsonArray());
                s.users.put(hash, state);
            }
            JsonObject o = new JsonObject();
            o.addProperty("euatleta_hash", account.get("hash").getAsString());
            return Res.json(o);
        });
        s.route("GET", "/me", r -> me(s.user(r)));
        s.route("PUT", "/me", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject user = state.getAsJsonObject("user");
            if (r.param("sex") != null) user.addProperty("sex", r.param("sex"));
            if (r.param("height") != null) user.addProperty("height", Integer.parseInt(r.param("height")));
            if (r.param("birthday") != null) {
                LocalDate birthday = LocalDate.parse(r.param("birthday"));
                user.addProperty("birthday", birthday.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
                user.addProperty("age", Period.between(birthday, LocalDate.now()).getYears());
            }
            if (r.param("weight") != null) {
                JsonObject change = new JsonObject();
                change.addProperty("obj_id", UUID.randomUUID().toString());
                change.addProperty("weight", Double.parseDouble(r.param("weight")));
                change.addProperty("date", r.param("weight_date"));
                StandInServer.list(state, "weights").add(change);
                user.addProperty("weight", Double.parseDouble(r.param("weight")));
            }
            return me(state);
        });
        s.route("PATCH", "/me", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            String facebook = r.param("facebook.id");
            if (facebook != null && facebook.isEmpty()) {
                state.getAsJsonObject("user").remove("facebook");
            } else if (facebook != null) {
                JsonObject fb = new JsonObject();
                fb.addProperty("id", facebook);
                state.getAsJsonObject("user").add("facebook", fb);
            }
            return me(state);
        });
        s.route("POST", "/me/apns", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            state.addProperty("apns", r.param("token"));
            state.addProperty("device", r.param("device"));
            return Res.json(new JsonObject());
        });
        s.route("GET", "/me/prefs", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonArray prefs = new JsonArray();
            for (JsonElement p : state.getAsJsonArray("prefs")) {
                String type = r.param("type");
                if (type == null || type.equals(p.getAsJsonObject().get("type").getAsString())) prefs.add(p);
            }
            JsonObject o = new JsonObject();
            o.add("prefs", prefs);
            return Res.json(o);
        });
        s.route("POST", "/me/prefs", r -> {
            JsonObject state = s.user(r);
            if (state == null) return Res.error(401, "no user");
            JsonObject pref = new JsonObject();
            pref.addProperty("_id", UUID.randomUUID().toString());
            for (String key : new String[] {"preference_id", "type", "weight", "name", "range"}) {
                if (r.param(key) != null) pref.addProperty(key, r.param(key));
            }
            state.getAsJsonArray("prefs").add(pref);
            return Res.json(pref);
        });
        s.route("PUT", "/me/prefs/([^/]+)", r -> {
            JsonObject pref = pref(s.user(r), r.group(1), false);
            if (pref == null) return Res.error(404, "no such preference");
            if (r.param("weight") != null) pref.addProperty("weight", r.param("weight"));
            if (r.param("range") != null) pref.addProperty("range", r.param("range"));
            return Res.json(pref);
        });
        s.route("DELETE", "/me/prefs/([^/]+)", r -> {
            JsonObject pref = pref(s.user(r), r.group(1), true);
            return pref == null ? Res.error(404, "no such preference") : Res.json(pref);
        });
    }

    private static Res me(JsonObject state) {
        if (state == null) return Res.error(401, "no user");
        JsonObject o = new JsonObject();
        o.add("user", state.getAsJsonObject("user"));
        return Res.json(o);
    }

    private static JsonObject pref(JsonObject state, String id, boolean remove) {
        if (state == null) return null;
        for (Iterator<JsonElement> it = state.getAsJsonArray("prefs").iterator(); it.hasNext(); ) {
            JsonObject pref = it.next().getAsJsonObject();
            if (pref.get("_id").getAsString().equals(id)) {
                if (remove) it.remove();
                return pref;
            }
        }
        return null;
    }
}
