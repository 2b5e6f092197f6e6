// Stand-in server part: TMDB's API (api.themoviedb.org, v3 and the v4 list), answered from the data file.
package com.obsanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TmdbHandler extends Handler {

    TmdbHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        // Only the presence of api_key is checked, so any value passes, whereas TMDB answers an
        // unknown key with 401 and status_code 7. A request that authenticates only with a Bearer
        // header, which TMDB accepts, gets 401 here.
        if (!r.query.containsKey("api_key")) throw new Status(401, "Invalid API key: You must be granted a valid key.");
        Map<String, String> q = r.query;
        if (r.is("4", "list", "*")) return list(r.part(2), q);
        if (!r.part(0).equals("3")) throw notFound(r.part(0));
        String type = r.part(1);
        // Results are always ordered by popularity, while TMDB ranks search results by relevance.
        // A "multi" search here returns titles only, never the person results TMDB mixes in.
        if (r.is("3", "search", "*")) return page(sorted(search(r.part(2), q.get("query")), "popularity.desc"), q.get("page"));
        // Only the year, with_genres, sort_by and page parameters are read; every other TMDB
        // discover filter is ignored and narrows nothing.
        if (r.is("3", "discover", "*")) return page(sorted(discover(type(r.part(2)), q), q.get("sort_by")), q.get("page"));
        if (r.is("3", "genre", "*", "list")) return genres(r.part(2));
        // The time-window segment (day or week) is ignored: every title of the type is listed,
        // most popular first.
        if (r.is("3", "trending", "*", "*")) return page(sorted(items(data.titles(r.part(2))), "popularity.desc"), q.get("page"));
        if (r.is("3", "person", "*")) return person(r.part(2), false);
        if (r.is("3", "person", "*", "combined_credits")) return person(r.part(2), true);
        if (r.is("3", "tv", "*", "season", "*")) return season(data.title("tv", r.part(2)), r.part(4));
        if (r.is("3", "*", "*") && !r.part(2).matches("\\d+")) return page(chart(type(type), r.part(2)), q.get("page"));
        if (r.is("3", "*", "*")) return details(data.title(type(type), r.part(2)));
        if (r.is("3", "*", "*", "*")) return related(data.title(type(type), r.part(2)), r.part(3), q.get("page"));
        throw notFound(String.join("/", r.path));
    }

    @Override
    protected Object error(Status status) {
        JsonObject error = new JsonObject();
        error.addProperty("success", false);
        // Every status other than 401 gets TMDB's not-found code 34 and message, whatever its HTTP
        // code.
        error.addProperty("status_code", status.code == 401 ? 7 : 34);
        error.addProperty("status_message", status.code == 401 ? status.getMessage()
                : "The resource you requested could not be found.");
        return error;
    }

    private static String type(String type) {
        if (!type.equals("movie") && !type.equals("tv")) throw notFound(type);
        return type;
    }

    /** A title as TMDB lists it. */
    JsonObject item(JsonObject title) {
        boolean movie = StubData.type(title).equals("movie");
        JsonObject item = new JsonObject();
        item.addProperty("id", StubData.id(title));
        item.addProperty("media_type", StubData.type(title));
        item.addProperty(movie ? "title" : "name", StubData.name(title));
        item.addProperty(movie ? "original_title" : "original_name", StubData.name(title));
        item.addProperty(movie ? "release_date" : "first_air_date", data.date(title));
        item.addProperty("overview", title.get("overview").getAsString());
        item.addProperty("poster_path", StubData.poster(title));
        item.addProperty("backdrop_path", StubData.backdrop(title));
        item.add("genre_ids", title.get("genres"));
        item.add("popularity", title.get("popularity"));
        item.add("vote_average", title.get("vote"));
        item.addProperty("adult", false);
        return item;
    }

    private List<JsonObject> items(List<JsonObject> titles) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject title : titles) items.add(item(title));
        return items;
    }

    private List<JsonObject> search(String type, String query) {
        List<JsonObject> found = new ArrayList<>();
        String needle = query == null ? "" : query.trim().toLowerCase();
        for (JsonObject title : data.titles(type.equals("multi") ? null : type)) {
            if (!needle.isEmpty() && StubData.name(title).toLowerCase().contains(needle)) found.add(item(title));
        }
        return found;
    }

    private List<JsonObject> discover(String type, Map<String, String> q) {
        String year = q.getOrDefault(type.equals("tv") ? "first_air_date_year" : "primary_release_year", q.get("year"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject title : data.titles(type)) {
            if (year != null && !year.isEmpty() && !year.equals(String.valueOf(data.year(title)))) continue;
            if (hasGenres(title, q.get("with_genres"))) found.add(item(title));
        }
        return found;
    }

    /** TMDB's with_genres: ',' needs all, '|' any one. */
    private static boolean hasGenres(JsonObject title, String genres) {
        if (genres == null || genres.isEmpty()) return true;
        boolean any = genres.contains("|");
        for (String genre : genres.split("[,|]")) {
            boolean has = false;
            for (JsonElement id : title.getAsJsonArray("genres")) has |= id.getAsString().equals(genre.trim());
            if (has == any) return any;
        }
        return !any;
    }

    private List<JsonObject> chart(String type, String chart) {
        String today = data.today.toString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject title : data.titles(type)) {
            boolean in;
            switch (chart) {
                // popular and top_rated take every title of the type and differ only in sort
                // order, unlike TMDB's charts, which are selections.
                case "popular": case "top_rated": in = true; break;
                // Any title dated today or earlier counts as now playing, and any later one as
                // upcoming, with no window of recent or coming weeks as TMDB applies.
                case "now_playing": in = data.date(title).compareTo(today) <= 0; break;
                case "upcoming": in = data.date(title).compareTo(today) > 0; break;
                case "airing_today": case "on_the_air":
                    String until = chart.equals("airing_today") ? today : data.today.plusDays(7).toString();
                    in = data.episodes(title).stream().anyMatch(e -> e.get("air_date").getAsString().compareTo(today) >= 0
                            && e.get("air_date").getAsString().compareTo(until) <= 0);
                    break;
                default: throw notFound(chart);
            }
            if (in) found.add(item(title));
        }
        return sorted(found, chart.equals("top_rated") ? "vote_average.desc"
                : chart.equals("now_playing") ? "release_date.desc" : "popularity.desc");
    }

    /** Sorts TMDB items by a sort_by value such as "popularity.desc"; "original_order" keeps the order. */
    private static List<JsonObject> sorted(List<JsonObject> items, String sortBy) {
        String by = sortBy == null || sortBy.isEmpty() ? "popularity.desc" : sortBy;
        String field = by.substring(0, by.lastIndexOf('.'));
        if (field.equals("original_order")) return items;
        Comparator<JsonObject> order = Comparator.comparing(item -> {
            if (field.endsWith("date")) return date(item);
            if (field.equals("title")) return item.has("title") ? item.get("title").getAsString() : item.get("name").getAsString();
            return String.format("%08.2f", item.get(field).getAsDouble());
        });
        items.sort(by.endsWith(".desc") ? order.reversed() : order);
        return items;
    }

    private static String date(JsonObject item) {
        return (item.has("release_date") ? item.get("release_date") : item.get("first_air_date")).getAsString();
    }

    private JsonObject genres(String type) {
        JsonArray genres = new JsonArray();
        for (JsonElement genre : data.root.getAsJsonObject("genres").getAsJsonArray(type(type))) {
            genres.add(genre(genre.getAsJsonArray().get(0).getAsInt(), genre.getAsJsonArray().get(1).getAsString()));
        }
        JsonObject answer = new JsonObject();
        answer.add("genres", genres);
        return answer;
    }

    private static JsonObject genre(int id, String name) {
        JsonObject genre = new JsonObject();
        genre.addProperty("id", id);
        genre.addProperty("name", name);
        return genre;
    }

    private JsonObject details(JsonObject title) {
        JsonObject details = item(title);
        details.remove("media_type");
        details.remove("genre_ids");
        JsonArray genres = new JsonArray();
        for (JsonElement id : title.getAsJsonArray("genres")) {
            genres.add(genre(id.getAsInt(), data.genreName(StubData.type(title), id.getAsInt())));
        }
        details.add("genres", genres);
        details.add("status", title.get("status"));
        // vote_count is ten times the popularity, not a count of votes: a popularity of 12.34
        // gives 123.
        details.addProperty("vote_count", (int) (title.get("popularity").getAsDouble() * 10));
        if (StubData.type(title).equals("movie")) {
            details.add("runtime", title.get("runtime"));
            details.addProperty("imdb_id", StubData.imdb(title));
            return details;
        }
        JsonArray runtimes = new JsonArray();
        runtimes.add(title.get("runtime"));
        details.add("episode_run_time", runtimes);
        JsonArray seasons = new JsonArray();
        for (List<JsonObject> episodes : data.seasons(title)) {
            JsonObject season = season(title, episodes);
            season.addProperty("episode_count", episodes.size());
            season.remove("episodes");
            seasons.add(season);
        }
        details.addProperty("number_of_seasons", seasons.size());
        details.add("seasons", seasons);
        return details;
    }

    private JsonObject season(JsonObject title, String number) {
        List<List<JsonObject>> seasons = data.seasons(title);
        int n = number.matches("\\d+") ? Integer.parseInt(number) : 0;
        if (n < 1 || n > seasons.size()) throw notFound("season " + number);
        return season(title, seasons.get(n - 1));
    }

    private JsonObject season(JsonObject title, List<JsonObject> episodes) {
        int number = episodes.get(0).get("season_number").getAsInt();
        JsonObject season = new JsonObject();
        season.addProperty("id", StubData.id(title) * 100 + number);
        season.addProperty("name", "Season " + number);
        season.addProperty("season_number", number);
        season.add("air_date", episodes.get(0).get("air_date"));
        season.addProperty("overview", "Season " + number + " of " + StubData.name(title) + ".");
        season.addProperty("poster_path", "/season-" + StubData.id(title) + "-" + number + ".png");
        JsonArray list = new JsonArray();
        episodes.forEach(list::add);
        season.add("episodes", list);
        return season;
    }

    private Object related(JsonObject title, String what, String page) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", StubData.id(title));
        switch (what) {
            case "credits":
                answer.add("cast", credits(title, "cast", "character"));
                answer.add("crew", credits(title, "crew", "job"));
                return answer;
            case "videos":
                JsonArray videos = new JsonArray();
                for (JsonElement key : title.getAsJsonArray("videos")) {
                    JsonObject video = new JsonObject();
                    video.addProperty("id", key.getAsString());
                    video.add("key", key);
                    // The first key is named and typed Trailer and each later one Teaser, all on
                    // YouTube; TMDB's video entries also carry fields such as language, size and
                    // publication time, which are absent here.
                    video.addProperty("name", StubData.name(title) + " " + (videos.size() == 0 ? "Trailer" : "Teaser"));
                    video.addProperty("site", "YouTube");
                    video.addProperty("type", videos.size() == 0 ? "Trailer" : "Teaser");
                    videos.add(video);
                }
                answer.add("results", videos);
                return answer;
            case "external_ids":
                answer.addProperty("imdb_id", StubData.imdb(title));
                if (title.has("tvdb")) answer.add("tvdb_id", title.get("tvdb"));
                return answer;
            case "images":
                // Each list holds one image with only file_path; TMDB's image entries also give
                // width, height and vote figures.
                answer.add("backdrops", images(StubData.backdrop(title)));
                answer.add("posters", images(StubData.poster(title)));
                return answer;
            case "recommendations": case "similar":
                // Titles of the same kind sharing a genre, most popular first.
                List<JsonObject> like = new ArrayList<>();
                // recommendations and similar give the same answer here, unlike TMDB, where they
                // are separate lists.
                for (JsonObject other : data.titles(StubData.type(title))) {
                    if (other != title && other.getAsJsonArray("genres").asList().stream()
                            .anyMatch(title.getAsJsonArray("genres")::contains)) like.add(item(other));
                }
                return page(sorted(like, "popularity.desc"), page);
            default:
                throw notFound(what);
        }
    }

    private JsonArray credits(JsonObject title, String kind, String role) {
        JsonArray credits = new JsonArray();
        for (JsonElement entry : title.getAsJsonArray(kind)) {
            long person = entry.getAsJsonArray().get(0).getAsLong();
            JsonObject credit = new JsonObject();
            credit.addProperty("id", person);
            credit.addProperty("name", data.people.get(person));
            credit.add(role, entry.getAsJsonArray().get(1));
            credit.addProperty("credit_id", StubData.id(title) + "-" + kind + "-" + person);
            credit.addProperty("profile_path", StubData.profile(person));
            credits.add(credit);
        }
        return credits;
    }

    private static JsonArray images(String path) {
        JsonObject image = new JsonObject();
        image.addProperty("file_path", path);
        JsonArray images = new JsonArray();
        images.add(image);
        return images;
    }

    private JsonObject person(String id, boolean credits) {
        Long person = id.matches("\\d+") ? Long.parseLong(id) : null;
        if (!data.people.containsKey(person)) throw notFound("person " + id);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", person);
        if (!credits) {
            answer.addProperty("name", data.people.get(person));
            answer.addProperty("profile_path", StubData.profile(person));
            return answer;
        }
        JsonArray cast = new JsonArray();
        JsonArray crew = new JsonArray();
        for (JsonObject title : data.titles(null)) {
            for (String kind : new String[]{"cast", "crew"}) {
                for (JsonElement entry : title.getAsJsonArray(kind)) {
                    if (entry.getAsJsonArray().get(0).getAsLong() != person) continue;
                    JsonObject item = item(title);
                    item.add(kind.equals("cast") ? "character" : "job", entry.getAsJsonArray().get(1));
                    item.addProperty("credit_id", StubData.id(title) + "-" + kind + "-" + person);
                    (kind.equals("cast") ? cast : crew).add(item);
                }
            }
        }
        answer.add("cast", cast);
        answer.add("crew", crew);
        return answer;
    }

    /** TMDB's v4 list: its items in list order, or sorted by sort_by. */
    private JsonObject list(String id, Map<String, String> q) {
        for (JsonElement element : data.root.getAsJsonArray("lists")) {
            JsonObject list = element.getAsJsonObject();
            if (!list.get("id").getAsString().equals(id)) continue;
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement item : list.getAsJsonArray("items")) items.add(item(data.title(null, item.getAsString())));
            JsonObject answer = page(sorted(items, q.getOrDefault("sort_by", "original_order.asc")), q.get("page"));
            answer.add("id", list.get("id"));
            answer.add("name", list.get("name"));
            return answer;
        }
        throw notFound("list " + id);
    }
}
