// Stand-in server part: the link site www.watchepisodeseries1.com (shows only): a show's page listing its episodes,
// an episode's page listing its links, and the site's "not found" page for any other name.
package com.obsanex.stub;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WatchEpisodeHandler extends Handler {

    WatchEpisodeHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        StringBuilder html = new StringBuilder("<html><body>");
        try {
            if (r.path.size() != 1) throw notFound(String.join("/", r.path));
            Matcher episode = Pattern.compile("(.+)-s(\\d+)e(\\d+)").matcher(r.part(0));
            if (episode.matches()) {
                String file = episode(data.titleNamed("tv", episode.group(1)), Integer.parseInt(episode.group(2)),
                        Integer.parseInt(episode.group(3))).get("id").getAsString();
                for (String[] host : VideoHostHandler.HOSTS) {
                    html.append("<div class=\"ldr-item\"><a href=\"https:").append(VideoHostHandler.embed(host, file))
                            .append("\">").append(host[0]).append("</a></div>");
                }
            } else {
                for (JsonObject each : data.episodes(data.titleNamed("tv", r.part(0)))) {
                    int season = each.get("season_number").getAsInt();
                    int number = each.get("episode_number").getAsInt();
                    html.append("<div class=\"el-item\"><a href=\"").append("https://www.watchepisodeseries1.com/").append(r.part(0))
                            .append(String.format("-s%02de%02d", season, number)).append("\">Season ").append(season)
                            .append(" Episode ").append(number).append("</a></div>");
                }
            }
        } catch (Status missing) {
            html.append("<h1>Requested page not found!</h1>");
        }
        return html.append("</body></html>").toString();
    }

    private JsonObject episode(JsonObject show, int season, int number) {
        for (JsonObject episode : data.season(show, season)) {
            if (episode.get("episode_number").getAsInt() == number) return episode;
        }
        throw notFound("episode " + number);
    }
}
