// Stand-in server part: the catalog server the app's -Dip_server setting names (catalog.server): a title's status,
// and lite mode's catalog (list, search, a title's detail with its episodes, an episode's link).
package com.obsanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CatalogHandler extends Handler {

    CatalogHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (r.is("status")) {
            // The title by its name and, when given, its year; its status as the film database has it.
            String year = r.query.getOrDefault("year", "");
            for (JsonObject title : data.titles(null)) {
                if (StubData.name(title).equalsIgnoreCase(r.query.getOrDefault("title", ""))
                        && (year.isEmpty() || data.date(title).startsWith(year))) {
                    JsonObject answer = new JsonObject();
                    answer.add("status", title.get("status"));
                    return answer;
                }
            }
        }
        if (r.is("list") || r.is("search")) {
            // "start" is an offset into the type's titles; search keeps those whose name holds the keyword.
            String keyword = r.query.getOrDefault("keyword", "").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject title : data.titles(r.query.get("type"))) {
                if (StubData.name(title).toLowerCase().contains(keyword)) found.add(title);
            }
            int start = Integer.parseInt(r.query.getOrDefault("start", "0"));
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "20"));
            JsonArray items = new JsonArray();
            for (int i = start; i < Math.min(found.size(), start + limit); i++) items.add(item(found.get(i)));
            return wrap(items);
        }
        if (r.is("detail")) {
            // A show's entries are its episodes; a film is its own one entry.
            JsonObject title = data.title(null, r.query.getOrDefault("id", ""));
            JsonObject detail = item(title);
            JsonArray episodes = new JsonArray();
            if (StubData.type(title).equals("movie")) {
                episodes.add(episode(title, StubData.id(title), 0, 0, StubData.name(title)));
            }
            for (JsonObject e : data.episodes(title)) {
                int season = e.get("season_number").getAsInt(), number = e.get("episode_number").getAsInt();
                episodes.add(episode(title, e.get("id").getAsLong(), season, number,
                        "S" + season + " E" + number + " " + e.get("name").getAsString()));
            }
            detail.add("episodes", episodes);
            return wrap(detail);
        }
        if (r.is("item", "*")) {
            // A film or an episode by its id: its video link.
            for (JsonObject title : data.titles(null)) {
                boolean found = StubData.type(title).equals("movie") && r.part(1).equals(String.valueOf(StubData.id(title)));
                for (JsonObject e : data.episodes(title)) found |= r.part(1).equals(e.get("id").getAsString());
                if (found) {
                    JsonObject link = new JsonObject();
                    link.addProperty("id", r.part(1));
                    link.addProperty("link", "http://catalog.server/video/" + r.part(1) + ".mp4");
                    return wrap(link);
                }
            }
        }
        throw notFound(String.join("/", r.path) + " " + r.query);
    }

    private JsonObject item(JsonObject title) {
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(StubData.id(title)));
        item.addProperty("title", StubData.name(title));
        item.addProperty("themoviedb_id", String.valueOf(StubData.id(title)));
        item.addProperty("thumb", "http://image.tmdb.org/t/p/w342" + StubData.poster(title));
        item.addProperty("year", String.valueOf(data.year(title)));
        return item;
    }

    private static JsonObject episode(JsonObject title, long id, int season, int number, String name) {
        JsonObject episode = new JsonObject();
        episode.addProperty("id", String.valueOf(id));
        episode.addProperty("movie_id", String.valueOf(StubData.id(title)));
        episode.addProperty("season_number", String.valueOf(season));
        episode.addProperty("episode_number", String.valueOf(number));
        episode.addProperty("episode_name", name);
        return episode;
    }

    private static JsonObject wrap(JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add("data", value);
        return answer;
    }
}
