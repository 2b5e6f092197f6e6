// Stand-in server part: Subscene (subscene.com): a title's page of subtitles in a language, each subtitle's page
// with its download button, and the download: a zip of an SRT file in windows-1252, built from the data.
package com.obsanex.stub;

import com.google.gson.JsonObject;

import java.nio.charset.Charset;

public class SubsceneHandler extends Handler {

    SubsceneHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) throws Exception {
        if (r.is("subtitles", "*", "*") && r.part(1).endsWith("-text")) {
            String[] file = r.part(2).split("-");
            String[] language = OpenSubtitlesHandler.language(r.part(1).replace("-text", ""), 1);
            if (language == null) throw notFound(r.part(1));
            return OpenSubtitlesHandler.zip(data, file[0], Integer.parseInt(file[1]), language, Charset.forName("windows-1252"));
        }
        if (r.is("subtitles", "*", "*")) return subtitles(title(r.part(1)), r.part(1), r.part(2));
        if (r.is("subtitles", "*", "*", "*")) {
            title(r.part(1));
            return "<html><body><div class=\"download\"><a id=\"downloadButton\" href=\"/subtitles/" + r.part(2)
                    + "-text/" + r.part(3) + "\">Download " + r.part(2) + " Subtitle</a></div></body></html>";
        }
        throw notFound(String.join("/", r.path));
    }

    /** The title whose page this is: its name in lower case, words joined by '-'. */
    private JsonObject title(String slug) {
        for (JsonObject title : data.titles(null)) {
            if (StubData.name(title).toLowerCase().replaceAll("[^a-z0-9]+", "-").equals(slug)) return title;
        }
        throw notFound(slug);
    }

    /** One row per release of the film, or of each of the show's episodes; none for a language it has not. */
    private String subtitles(JsonObject title, String slug, String languageName) {
        String[] language = OpenSubtitlesHandler.language(languageName, 1);
        StringBuilder html = new StringBuilder("<html><body><table><tbody>");
        if (language != null) {
            for (String file : OpenSubtitlesHandler.files(data, title, null, null)) {
                for (int n = 0; n < OpenSubtitlesHandler.RELEASES.length; n++) {
                    html.append("<tr><td class=\"a1\"><a href=\"/subtitles/").append(slug).append('/')
                            .append(languageName).append('/').append(file).append('-').append(n)
                            .append("\"><span class=\"l r positive-icon\">").append(language[1])
                            .append("</span> <span>").append(OpenSubtitlesHandler.release(data, file, n))
                            .append("</span></a></td></tr>");
                }
            }
        }
        return html.append("</tbody></table></body></html>").toString();
    }
}
