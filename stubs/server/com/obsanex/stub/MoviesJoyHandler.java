// Stand-in server part: the link site moviesjoy.cam: its search (a film, or each episode of a show), a film's or an
// episode's page of links, and each link's address, which sends the client on to the video host's embed page.
package com.obsanex.stub;

import com.google.gson.JsonObject;

public class MoviesJoyHandler extends Handler {

    MoviesJoyHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (r.is()) return search(r.query.getOrDefault("s", ""));
        if ((r.is("movie", "*", "*") || r.is("episode", "*", "*")) && VideoHostHandler.isFile(data, r.part(1))) {
            StringBuilder html = new StringBuilder("<html><body>");
            for (int i = 0; i < VideoHostHandler.HOSTS.length; i++) {
                html.append("<a class=\"propper-link\" href=\"/go/").append(r.part(1)).append('/').append(i)
                        .append("\">").append(VideoHostHandler.HOSTS[i][0]).append("</a>");
            }
            return html.append("</body></html>").toString();
        }
        if (r.is("go", "*", "*") && VideoHostHandler.isFile(data, r.part(1))) {
            throw redirect("https:" + VideoHostHandler.embed(VideoHostHandler.HOSTS[Integer.parseInt(r.part(2))], r.part(1)));
        }
        throw notFound(String.join("/", r.path));
    }

    private String search(String words) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (JsonObject title : data.named(words)) {
            String name = StubData.name(title) + " (" + data.year(title) + ")";
            if (StubData.type(title).equals("movie")) {
                item(html, "movie/" + StubData.id(title) + "/" + FiveMoviesHandler.slug(title), name);
            }
            for (JsonObject episode : data.episodes(title)) {
                item(html, "episode/" + episode.get("id").getAsString() + "/" + FiveMoviesHandler.slug(title) + "-season-"
                        + episode.get("season_number") + "-episode-" + episode.get("episode_number"), name);
            }
        }
        return html.append("</body></html>").toString();
    }

    private static void item(StringBuilder html, String path, String name) {
        html.append("<div class=\"index_item\"><a href=\"").append("https://moviesjoy.cam/").append(path).append("\" title=\"").append(name)
                .append("\">").append(name).append("</a></div>");
    }
}
