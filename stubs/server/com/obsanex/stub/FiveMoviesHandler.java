// Stand-in server part: the link site 5movies.to: search pages, a film's or an episode's page with its links block,
// a show's page with its episodes, and getlink.php, which gives a link's address on its video host.
package com.obsanex.stub;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FiveMoviesHandler extends Handler {

    private static final int PAGE_SIZE = 10;

    FiveMoviesHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (r.is("search.php")) return search(r.query.getOrDefault("q", ""), r.query.getOrDefault("page", "1"));
        if (r.is("movie", "*")) return links(String.valueOf(StubData.id(title("movie", r.part(1)))));
        if (r.is("tv", "*")) return episodes(title("tv", r.part(1)), r.part(1));
        if (r.is("tv", "*", "*")) return links(episode(title("tv", r.part(1)), r.part(2)).get("id").getAsString());
        if (r.is("getlink.php") && "get".equals(r.query.get("Action"))) return getLink(r.query.get("host"), r.query.get("file"));
        throw notFound(String.join("/", r.path));
    }

    /** The titles whose name holds the words, a page of them; past one page, the pagination links the others. */
    private String search(String words, String page) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject title : data.titles(null)) {
            if (StubData.name(title).toLowerCase().contains(words.toLowerCase())) found.add(title);
        }
        StringBuilder html = new StringBuilder("<html><body>");
        if (found.isEmpty()) return html.append("<p>No results</p></body></html>").toString();
        int number = Integer.parseInt(page);
        for (int i = (number - 1) * PAGE_SIZE; i < Math.min(found.size(), number * PAGE_SIZE); i++) {
            JsonObject title = found.get(i);
            html.append("<div class=\"movie-list\"><a href=\"//5movies.to/").append(StubData.type(title)).append('/')
                    .append(slug(title)).append("/\" title=\"").append(StubData.name(title)).append(" (")
                    .append(data.year(title)).append(")\">").append(StubData.name(title)).append("</a></div>");
        }
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pages == 1) return html.append("</body></html>").toString();
        String href = "search.php?q=" + URLEncoder.encode(words, StandardCharsets.UTF_8) + "&amp;page=";
        html.append("<div class=\"pagination\">");
        for (int p = 1; p <= pages; p++) {
            html.append(p == number ? "<span>" + p + "</span>" : "<a href=\"" + href + p + "\">" + p + "</a>");
        }
        if (number < pages) {
            html.append("<a href=\"").append(href).append(number + 1).append("\">Next</a><a href=\"").append(href)
                    .append(pages).append("\">Last</a>");
        }
        return html.append("</div></body></html>").toString();
    }

    static String slug(JsonObject title) {
        return StubData.name(title).toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-" + StubData.id(title);
    }

    private JsonObject title(String type, String slug) {
        return data.title(type, slug.substring(slug.lastIndexOf('-') + 1));
    }

    private JsonObject episode(JsonObject show, String tag) {
        for (JsonObject episode : data.episodes(show)) {
            if (tag.equals("s" + episode.get("season_number") + "e" + episode.get("episode_number"))) return episode;
        }
        throw notFound(tag);
    }

    /** A show's page: every season's episodes in one Season block. */
    private String episodes(JsonObject show, String slug) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"Season\">");
        for (List<JsonObject> season : data.seasons(show)) {
            html.append("<h3>Season ").append(season.get(0).get("season_number")).append("</h3><ul>");
            for (JsonObject episode : season) {
                String tag = "s" + episode.get("season_number") + "e" + episode.get("episode_number");
                html.append("<li><a href=\"//5movies.to/tv/").append(slug).append('/').append(tag).append("/\">")
                        .append(episode.get("name").getAsString()).append("</a></li>");
            }
            html.append("</ul>");
        }
        return html.append("</div></body></html>").toString();
    }

    /** A film's or an episode's links block: one list per video host, the button's href keeping the link's id. */
    private String links(String file) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"links\">");
        for (String[] host : VideoHostHandler.HOSTS) {
            html.append("<ul><li class=\"link-button\"><a href=\"#host=").append(host[0]).append("&amp;file=")
                    .append(file).append("\">Play</a></li><li class=\"link-name\">").append(host[0]).append("</li></ul>");
        }
        return html.append("</div></body></html>").toString();
    }

    private String getLink(String name, String file) {
        for (String[] host : VideoHostHandler.HOSTS) {
            if (host[0].equals(name) && file != null && VideoHostHandler.isFile(data, file)) return String.format(host[1], file);
        }
        throw notFound(name + " " + file);
    }
}
