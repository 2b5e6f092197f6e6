// Stand-in server part: Trakt's API (api.trakt.tv): sign-in, lists, calendar, and each user's history, collection,
// watch-list and ratings, kept in memory as the calls change them.
package com.obsanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TraktHandler extends Handler {

    /** user -> list name (history, collection, watchlist, ratings) -> entries: {tmdb, season, number, at, rating}. */
    private final Map<String, Map<String, List<JsonObject>>> users = new HashMap<>();
    private final Map<String, String> deviceCodes = new HashMap<>();

    TraktHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        // Any non-empty trakt-api-key passes here, where Trakt answers 403 to a key it does not
        // know; only the version header must be exactly 2.
        if (r.header("trakt-api-key") == null || !"2".equals(r.header("trakt-api-version"))) {
            throw new Status(403, "invalid_api_key");
        }
        if (r.is("oauth", "device", "code")) return deviceCode();
        if (r.is("oauth", "device", "token") || r.is("oauth", "token")) return token(r);
        // The my or all segment is skipped and no token is checked, so every title in the data
        // shows up, where Trakt limits my calendars to the signed-in user's shows.
        if (r.part(0).equals("calendars")) return calendar(r.part(2), r.part(3), r.part(4));
        if (r.is("users", "*", "lists", "*", "items") || r.is("users", "*", "lists", "*", "items", "*")) {
            return listItems(r.part(1), r.part(3), r.part(5));
        }
        String user = user(r);
        if (r.is("users", "me")) return profile(user);
        if (r.is("users", "settings")) {
            JsonObject settings = new JsonObject();
            settings.add("user", profile(user));
            return settings;
        }
        Map<String, List<JsonObject>> lists = users.computeIfAbsent(user, u -> new LinkedHashMap<>());
        if (r.method.equals("POST") && (r.is("sync", "*") || r.is("sync", "*", "remove"))) {
            return change(lists.computeIfAbsent(r.part(1), l -> new ArrayList<>()), r.part(1).equals("history"), r.json(),
                    r.is("sync", "*", "remove"));
        }
        if (r.is("sync", "watched", "*")) return watched(lists.getOrDefault("history", new ArrayList<>()), r.part(2));
        if (r.is("sync", "*", "*")) return entries(lists.getOrDefault(r.part(1), new ArrayList<>()), r.part(1), r.part(2));
        throw notFound(String.join("/", r.path));
    }

    private String user(Request r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) throw new Status(401, "invalid_token");
        String token = auth.substring(7);
        // A bearer token that was not issued here is taken as the user name itself, where Trakt
        // answers 401 to a token it did not issue.
        return deviceCodes.getOrDefault(token, token);
    }

    private JsonObject deviceCode() {
        String code = "device-" + (deviceCodes.size() + 1);
        deviceCodes.put(code, "");
        JsonObject answer = new JsonObject();
        answer.addProperty("device_code", code);
        answer.addProperty("user_code", "STUB" + deviceCodes.size());
        answer.addProperty("verification_url", "https://trakt.tv/activate");
        answer.addProperty("expires_in", 600);
        answer.addProperty("interval", 1);
        return answer;
    }

    /** The stand-in signs in at once: a known device code, or any authorisation code, gives a token. */
    private JsonObject token(Request r) {
        String code = r.json().has("code") ? r.json().get("code").getAsString() : "";
        if (code.isEmpty() || (r.is("oauth", "device", "token") && !deviceCodes.containsKey(code))) {
            throw notFound("code " + code);
        }
        String token = "token-" + code;
        deviceCodes.put(token, "user-" + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", 7776000);
        answer.addProperty("refresh_token", "refresh-" + code);
        answer.addProperty("scope", "public");
        answer.addProperty("created_at", Instant.now().getEpochSecond());
        return answer;
    }

    private static JsonObject profile(String user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("username", user);
        profile.addProperty("name", user);
        profile.addProperty("private", false);
        JsonObject ids = new JsonObject();
        ids.addProperty("slug", user);
        profile.add("ids", ids);
        return profile;
    }

    /** A title in Trakt's shape: title, year and ids. */
    private JsonObject media(JsonObject title) {
        JsonObject media = new JsonObject();
        media.addProperty("title", StubData.name(title));
        media.addProperty("year", data.year(title));
        JsonObject ids = new JsonObject();
        ids.addProperty("trakt", StubData.id(title));
        ids.addProperty("slug", StubData.name(title).toLowerCase().replace(' ', '-'));
        ids.addProperty("imdb", StubData.imdb(title));
        ids.addProperty("tmdb", StubData.id(title));
        if (title.has("tvdb")) ids.add("tvdb", title.get("tvdb"));
        media.add("ids", ids);
        return media;
    }

    private static JsonObject episode(JsonObject episode) {
        JsonObject answer = new JsonObject();
        answer.add("season", episode.get("season_number"));
        answer.add("number", episode.get("episode_number"));
        answer.add("title", episode.get("name"));
        JsonObject ids = new JsonObject();
        ids.add("trakt", episode.get("id"));
        ids.add("tmdb", episode.get("id"));
        answer.add("ids", ids);
        return answer;
    }

    private JsonArray calendar(String kind, String start, String days) {
        LocalDate from = LocalDate.parse(start, DateTimeFormatter.ofPattern("yyyy-M-d"));
        String first = from.toString();
        String end = from.plusDays(days.isEmpty() ? 7 : Integer.parseInt(days)).toString();
        JsonArray answer = new JsonArray();
        for (JsonObject title : data.titles(kind.equals("movies") ? "movie" : "tv")) {
            if (kind.equals("movies")) {
                if (data.date(title).compareTo(first) < 0 || data.date(title).compareTo(end) >= 0) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("released", data.date(title));
                entry.add("movie", media(title));
                answer.add(entry);
                continue;
            }
            for (JsonObject episode : data.episodes(title)) {
                String date = episode.get("air_date").getAsString();
                if (date.compareTo(first) < 0 || date.compareTo(end) >= 0) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("first_aired", date + "T01:00:00.000Z");
                entry.add("episode", episode(episode));
                entry.add("show", media(title));
                answer.add(entry);
            }
        }
        return answer;
    }

    private JsonArray listItems(String user, String slug, String type) {
        for (JsonElement element : data.root.getAsJsonArray("traktLists")) {
            JsonObject list = element.getAsJsonObject();
            if (!list.get("user").getAsString().equals(user)
                    || !(list.get("slug").getAsString().equals(slug) || list.get("id").getAsString().equals(slug))) continue;
            JsonArray answer = new JsonArray();
            for (JsonElement id : list.getAsJsonArray("items")) {
                JsonObject title = data.title(null, id.getAsString());
                String kind = StubData.type(title).equals("movie") ? "movie" : "show";
                // Trakt's item types: movie, show, … (comma-separated); the plural is taken too.
                if (!type.isEmpty() && !type.matches("(.*,)?" + kind + "s?(,.*)?")) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("rank", answer.size() + 1);
                entry.addProperty("type", kind);
                entry.add(kind, media(title));
                answer.add(entry);
            }
            return answer;
        }
        throw notFound("list " + user + "/" + slug);
    }

    /**
     * Adds or removes the body's movies and shows ({"ids":{"tmdb":…}}, shows optionally with seasons[].episodes[]);
     * a show without seasons stands for all its episodes in history, for the show itself elsewhere.
     */
    private JsonObject change(List<JsonObject> list, boolean history, JsonObject body, boolean remove) {
        int movies = 0, shows = 0, episodes = 0;
        JsonObject notFound = new JsonObject();
        // Only movies and shows are read from the body; a top-level episodes array, which Trakt's
        // sync calls accept, is ignored and gets no not_found entry.
        for (String kind : new String[]{"movies", "shows"}) {
            JsonArray missing = new JsonArray();
            notFound.add(kind, missing);
            if (!body.has(kind)) continue;
            for (JsonElement element : body.getAsJsonArray(kind)) {
                JsonObject item = element.getAsJsonObject();
                // Only the tmdb id is read, where Trakt also resolves trakt, imdb, tvdb and slug
                // ids, so an item sent without a tmdb id is not resolved by this stub.
                String tmdb = item.getAsJsonObject("ids").get("tmdb").getAsString();
                JsonObject title = data.titles.get(tmdb.matches("\\d+") ? Long.parseLong(tmdb) : -1L);
                if (title == null || !StubData.type(title).equals(kind.equals("movies") ? "movie" : "tv")) {
                    missing.add(item);
                    continue;
                }
                List<JsonObject> entries = new ArrayList<>();
                if (kind.equals("shows") && (item.has("seasons") || history)) {
                    for (JsonObject episode : data.episodes(title)) {
                        if (item.has("seasons") ? picked(item.getAsJsonArray("seasons"), episode)
                                : episode.get("air_date").getAsString().compareTo(data.today.toString()) <= 0) {
                            entries.add(entry(tmdb, item, episode));
                        }
                    }
                } else {
                    entries.add(entry(tmdb, item, null));
                }
                for (JsonObject entry : entries) {
                    // Adding never looks for an entry already stored, so a title put twice into
                    // the collection or watch list is stored and counted twice, where Trakt keeps
                    // one and reports the other as existing.
                    boolean changed = remove ? list.removeIf(e -> matches(e, entry)) : list.add(entry);
                    if (changed && entry.has("season")) episodes++;
                    else if (changed && kind.equals("movies")) movies++;
                    else if (changed) shows++;
                }
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("movies", movies);
        counts.addProperty("shows", shows);
        counts.addProperty("episodes", episodes);
        JsonObject answer = new JsonObject();
        answer.add(remove ? "deleted" : "added", counts);
        answer.add("not_found", notFound);
        return answer;
    }

    private static boolean picked(JsonArray seasons, JsonObject episode) {
        for (JsonElement season : seasons) {
            if (season.getAsJsonObject().get("number").getAsInt() != episode.get("season_number").getAsInt()) continue;
            if (!season.getAsJsonObject().has("episodes")) return true;
            for (JsonElement number : season.getAsJsonObject().getAsJsonArray("episodes")) {
                if (number.getAsJsonObject().get("number").getAsInt() == episode.get("episode_number").getAsInt()) return true;
            }
        }
        return false;
    }

    private static JsonObject entry(String tmdb, JsonObject item, JsonObject episode) {
        JsonObject entry = new JsonObject();
        entry.addProperty("tmdb", tmdb);
        if (episode != null) {
            entry.add("season", episode.get("season_number"));
            entry.add("number", episode.get("episode_number"));
        }
        // The time is always now: a watched_at, collected_at or rated_at sent in the body is
        // ignored, where Trakt stores the time it is given.
        entry.addProperty("at", Instant.now().toString());
        if (item.has("rating")) entry.add("rating", item.get("rating"));
        return entry;
    }

    private static boolean matches(JsonObject entry, JsonObject removed) {
        return entry.get("tmdb").equals(removed.get("tmdb"))
                && (!removed.has("season") || (removed.get("season").equals(entry.get("season"))
                && removed.get("number").equals(entry.get("number"))));
    }

    /** GET sync/<list>/<movies|shows|episodes>, newest first. */
    private JsonArray entries(List<JsonObject> list, String name, String type) {
        JsonArray answer = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject stored = list.get(i);
            JsonObject title = data.titles.get(Long.parseLong(stored.get("tmdb").getAsString()));
            boolean movie = StubData.type(title).equals("movie");
            if (movie != type.equals("movies") || (type.equals("episodes") && !stored.has("season"))) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("id", i + 1);
            // Ratings get listed_at here, where Trakt's ratings answers use rated_at.
            entry.add(name.equals("history") ? "watched_at" : name.equals("collection") ? "collected_at" : "listed_at",
                    stored.get("at"));
            if (stored.has("rating")) entry.add("rating", stored.get("rating"));
            String kind = movie ? "movie" : stored.has("season") ? "episode" : "show";
            entry.addProperty("type", kind);
            if (kind.equals("episode")) {
                entry.add("episode", episode(data.seasons(title).get(stored.get("season").getAsInt() - 1)
                        .get(stored.get("number").getAsInt() - 1)));
            }
            entry.add(movie ? "movie" : "show", media(title));
            answer.add(entry);
        }
        return answer;
    }

    /** GET sync/watched/<movies|shows>: one entry per title, shows with their watched seasons and episodes. */
    private JsonArray watched(List<JsonObject> history, String type) {
        Map<String, JsonObject> byTitle = new LinkedHashMap<>();
        for (JsonObject stored : history) {
            JsonObject title = data.titles.get(Long.parseLong(stored.get("tmdb").getAsString()));
            boolean movie = StubData.type(title).equals("movie");
            if (movie != type.equals("movies")) continue;
            JsonObject entry = byTitle.computeIfAbsent(stored.get("tmdb").getAsString(), id -> {
                JsonObject created = new JsonObject();
                created.addProperty("plays", 0);
                created.add(movie ? "movie" : "show", media(title));
                if (!movie) created.add("seasons", new JsonArray());
                return created;
            });
            entry.addProperty("plays", entry.get("plays").getAsInt() + 1);
            entry.add("last_watched_at", stored.get("at"));
            if (movie || !stored.has("season")) continue;
            JsonObject season = null;
            for (JsonElement s : entry.getAsJsonArray("seasons")) {
                if (s.getAsJsonObject().get("number").equals(stored.get("season"))) season = s.getAsJsonObject();
            }
            if (season == null) {
                season = new JsonObject();
                season.add("number", stored.get("season"));
                season.add("episodes", new JsonArray());
                entry.getAsJsonArray("seasons").add(season);
            }
            JsonObject episode = new JsonObject();
            episode.add("number", stored.get("number"));
            // Each history entry adds its own episode record with one play, so an episode watched
            // twice appears twice, where Trakt gives one episode with plays 2.
            episode.addProperty("plays", 1);
            season.getAsJsonArray("episodes").add(episode);
        }
        JsonArray answer = new JsonArray();
        byTitle.values().forEach(answer::add);
        return answer;
    }
}
