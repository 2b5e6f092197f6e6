// Stand-in server part: the link site www.primewire.ag: its search, and a title's page with a row per version of a
// film (a show's page has none).
package com.obsanex.stub;

import com.google.gson.JsonObject;

public class PrimewireHandler extends Handler {

    PrimewireHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (r.is()) {
            for (JsonObject title : data.named(r.query.getOrDefault("s", ""))) {
                html.append("<div class=\"index_item index_item_ie\"><a href=\"/watch-").append(FiveMoviesHandler.slug(title))
                        .append("\" title=\"").append(StubData.name(title)).append(" (").append(data.year(title))
                        .append(")\">").append(StubData.name(title)).append("</a></div>");
            }
        } else if (r.is("*") && r.part(0).startsWith("watch-")) {
            String id = r.part(0).substring(r.part(0).lastIndexOf('-') + 1);
            JsonObject title = data.title(null, id);
            for (int i = 0; StubData.type(title).equals("movie") && i < VideoHostHandler.HOSTS.length; i++) {
                html.append("<table><tr><td class=\"movie_version_link\"><a href=\"#\">Version ").append(i + 1)
                        .append("</a> <a href=\"https:").append(VideoHostHandler.embed(VideoHostHandler.HOSTS[i], id))
                        .append("\">").append(VideoHostHandler.HOSTS[i][0]).append("</a></td></tr></table>");
            }
        } else {
            throw notFound(String.join("/", r.path));
        }
        return html.append("</body></html>").toString();
    }
}
