// Stand-in server part: the data file stubs/data/stub-data.json, read once, with the values derived from it.
package com.obsanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Titles are the file's objects (id, type "movie"/"tv", title, date, genres, popularity, vote, runtime, status,
 * overview, cast/crew as [person id, role], videos as keys, tv: tvdb and seasons as lists of day offsets from today).
 * Derived here: a show's episodes (id = title id * 1000 + season * 100 + number) and dates, image paths.
 */
public class StubData {

    public final LocalDate today = LocalDate.now();
    public final JsonObject root;
    public final Map<Long, JsonObject> titles = new LinkedHashMap<>();
    public final Map<Long, String> people = new LinkedHashMap<>();

    private StubData(JsonObject root) {
        this.root = root;
        for (JsonElement title : root.getAsJsonArray("titles")) {
            titles.put(title.getAsJsonObject().get("id").getAsLong(), title.getAsJsonObject());
        }
        for (JsonElement person : root.getAsJsonArray("people")) {
            people.put(person.getAsJsonArray().get(0).getAsLong(), person.getAsJsonArray().get(1).getAsString());
        }
    }

    static StubData load() throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                StubData.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)) {
            return new StubData(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    public List<JsonObject> titles(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject title : titles.values()) {
            if (type == null || type.equals("all") || type.equals(type(title))) list.add(title);
        }
        return list;
    }

    public JsonObject title(String type, String id) {
        JsonObject title = id.matches("\\d+") ? titles.get(Long.parseLong(id)) : null;
        if (title == null || (type != null && !type.equals(type(title)))) throw Handler.notFound(type + " " + id);
        return title;
    }

    public static String type(JsonObject title) {
        return title.get("type").getAsString();
    }

    public static long id(JsonObject title) {
        return title.get("id").getAsLong();
    }

    public static String name(JsonObject title) {
        return title.get("title").getAsString();
    }

    /** A film's release date, a show's first episode's air date. */
    public String date(JsonObject title) {
        if (title.has("date")) return title.get("date").getAsString();
        return seasons(title).get(0).get(0).get("air_date").getAsString();
    }

    public int year(JsonObject title) {
        return Integer.parseInt(date(title).substring(0, 4));
    }

    public String genreName(String type, int id) {
        for (JsonElement genre : root.getAsJsonObject("genres").getAsJsonArray(type)) {
            if (genre.getAsJsonArray().get(0).getAsInt() == id) return genre.getAsJsonArray().get(1).getAsString();
        }
        return "";
    }

    /** A show's seasons, each a list of TMDB-shaped episodes. */
    public List<List<JsonObject>> seasons(JsonObject title) {
        List<List<JsonObject>> seasons = new ArrayList<>();
        JsonArray days = title.has("seasons") ? title.getAsJsonArray("seasons") : new JsonArray();
        for (int s = 0; s < days.size(); s++) {
            List<JsonObject> episodes = new ArrayList<>();
            for (int e = 0; e < days.get(s).getAsJsonArray().size(); e++) {
                JsonObject episode = new JsonObject();
                episode.addProperty("id", id(title) * 1000 + (s + 1) * 100 + e + 1);
                episode.addProperty("name", "Episode " + (e + 1));
                episode.addProperty("overview", name(title) + ", season " + (s + 1) + ", episode " + (e + 1) + ".");
                episode.addProperty("season_number", s + 1);
                episode.addProperty("episode_number", e + 1);
                episode.addProperty("air_date", today.plusDays(days.get(s).getAsJsonArray().get(e).getAsLong()).toString());
                episode.addProperty("still_path", "/still-" + episode.get("id").getAsLong() + ".png");
                episodes.add(episode);
            }
            seasons.add(episodes);
        }
        return seasons;
    }

    public List<JsonObject> episodes(JsonObject title) {
        List<JsonObject> all = new ArrayList<>();
        for (List<JsonObject> season : seasons(title)) all.addAll(season);
        return all;
    }

    /** The titles whose name holds the words, as a site's search finds them. */
    public List<JsonObject> named(String words) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject title : titles.values()) {
            if (name(title).toLowerCase().contains(words.toLowerCase())) found.add(title);
        }
        return found;
    }

    /** The title a link site's address names by its words, e.g. "Harbour-Lights": letters and digits, any case. */
    public JsonObject titleNamed(String type, String words) {
        for (JsonObject title : titles(type)) {
            if (letters(name(title)).equals(letters(words))) return title;
        }
        throw Handler.notFound(type + " " + words);
    }

    private static String letters(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /** Season {@code season}, from 1, of a show. */
    public List<JsonObject> season(JsonObject show, int season) {
        List<List<JsonObject>> seasons = seasons(show);
        if (season < 1 || season > seasons.size()) throw Handler.notFound("season " + season);
        return seasons.get(season - 1);
    }

    public static String poster(JsonObject title) {
        return "/poster-" + id(title) + ".png";
    }

    public static String backdrop(JsonObject title) {
        return "/backdrop-" + id(title) + ".png";
    }

    public static String profile(long person) {
        return "/person-" + person + ".png";
    }

    public static String imdb(JsonObject title) {
        return "tt9" + String.format("%06d", id(title));
    }
}
