// Stand-in server part: the link site solarmovie.mom: its search, and a film's info box (the search item's
// data-url), whose watch button leads to the film's embed page on a video host.
package com.obsanex.stub;

import com.google.gson.JsonObject;

public class SolarMovieHandler extends Handler {

    private static final String SITE = "https://solarmovie.mom/";

    /** The video host the watch buttons lead to: upstream.to. */
    private static final String[] HOST = VideoHostHandler.HOSTS[5];

    SolarMovieHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (r.is("search", "*")) {
            for (JsonObject title : data.named(r.part(1))) {
                html.append("<div class=\"ml-item\"><a href=\"").append(SITE).append("film/")
                        .append(FiveMoviesHandler.slug(title)).append("/\" title=\"").append(StubData.name(title))
                        .append("\" data-url=\"").append(SITE).append("ajax/movie_load_info/").append(StubData.id(title))
                        .append("\">").append(StubData.name(title)).append("</a></div>");
            }
        } else if (r.is("ajax", "movie_load_info", "*")) {
            data.title("movie", r.part(2));
            html.append("<a class=\"bwac-btn\" href=\"https:").append(VideoHostHandler.embed(HOST, r.part(2)))
                    .append("\">Watch movie</a>");
        } else {
            throw notFound(String.join("/", r.path));
        }
        return html.append("</body></html>").toString();
    }
}
