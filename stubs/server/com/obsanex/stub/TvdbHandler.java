// Stand-in server part: TheTVDB's API v2 (api.thetvdb.com): login, series by id, series search.
package com.obsanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class TvdbHandler extends Handler {

    TvdbHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (r.is("login")) {
            // Any apikey gives a token, and any bearer token is accepted below, where TheTVDB
            // checks both.
            if (!r.json().has("apikey")) throw new Status(401, "API Key Required");
            JsonObject token = new JsonObject();
            token.addProperty("token", "tvdb-" + r.json().get("apikey").getAsString());
            return token;
        }
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) throw new Status(401, "Not authorized");
        JsonObject answer = new JsonObject();
        if (r.is("series", "*")) {
            for (JsonObject title : data.titles("tv")) {
                if (title.get("tvdb").getAsString().equals(r.part(1))) {
                    answer.add("data", series(title));
                    return answer;
                }
            }
            throw new Status(404, "ID: " + r.part(1) + " not found");
        }
        if (r.is("search", "series")) {
            JsonArray found = new JsonArray();
            String name = r.query.getOrDefault("name", "").toLowerCase();
            for (JsonObject title : data.titles("tv")) {
                if (!name.isEmpty() && StubData.name(title).toLowerCase().contains(name)) found.add(series(title));
            }
            if (found.size() == 0) throw new Status(404, "Resource not found");
            answer.add("data", found);
            return answer;
        }
        throw new Status(404, "Resource not found");
    }

    @Override
    protected Object error(Status status) {
        JsonObject error = new JsonObject();
        error.addProperty("Error", status.getMessage());
        return error;
    }

    private JsonObject series(JsonObject title) {
        JsonObject series = new JsonObject();
        series.add("id", title.get("tvdb"));
        series.addProperty("seriesName", StubData.name(title));
        series.addProperty("firstAired", data.date(title));
        series.add("overview", title.get("overview"));
        series.addProperty("status", title.get("status").getAsString().equals("Ended") ? "Ended" : "Continuing");
        series.addProperty("imdbId", StubData.imdb(title));
        return series;
    }
}
