// Stand-in server part: the link sites built on one template (watchserieshd.co, ww3.series9.ac): a film's or a
// season's watching page, one le-server block per video host holding the player's address of the film or of each
// episode.
package com.obsanex.stub;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerListHandler extends Handler {

    ServerListHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (!r.is("film", "*", "watching.html")) throw notFound(String.join("/", r.path));
        Matcher season = Pattern.compile("(.+)-season-(\\d+)").matcher(r.part(1));
        List<JsonObject> files = season.matches()
                ? data.season(data.titleNamed("tv", season.group(1)), Integer.parseInt(season.group(2)))
                : List.of(data.titleNamed("movie", r.part(1)));
        StringBuilder html = new StringBuilder("<html><body>");
        for (String[] host : VideoHostHandler.HOSTS) server(html, host[0], VideoHostHandler.embed(host, "%s"), files);
        server(html, "fcdn.stream", "//fcdn.stream/v/%s", files);
        return html.append("</body></html>").toString();
    }

    private static void server(StringBuilder html, String name, String player, List<JsonObject> files) {
        html.append("<div class=\"le-server bk\"><div class=\"les-title\"><strong>").append(name)
                .append("</strong></div><div class=\"les-content\">");
        for (JsonObject file : files) {
            String number = file.has("episode_number") ? file.get("episode_number").getAsString() : "";
            html.append("<a class=\"btn-eps\" episode-data=\"").append(number).append("\" player-data=\"")
                    .append(String.format(player, file.get("id").getAsString())).append("\">")
                    .append(number.isEmpty() ? "Full" : "Episode " + number).append("</a>");
        }
        html.append("</div></div>");
    }
}
