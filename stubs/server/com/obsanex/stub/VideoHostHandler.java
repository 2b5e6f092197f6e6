// Stand-in server part: the video hosts the link site's links lead to (vidoza.net, mixdrop.co, …); each file is a
// film or an episode of the data, and its embed page holds the player's video element.
package com.obsanex.stub;

public class VideoHostHandler extends Handler {

    /** Each host: its name, the link the link site gives, the embed page's path, the video's source. */
    static final String[][] HOSTS = {
            {"vidoza.net", "//vidoza.net/%s.html", "/embed-%s.html", "https://vidoza.net/v/%s.mp4"},
            {"abcvideo.cc", "//abcvideo.cc/%s.html", "/embed-%s.html", "https://abcvideo.cc/v/%s.mp4"},
            {"streamtape.com", "//streamtape.com/v/%s/", "/e/%s", "//streamtape.com/get_video/%s.mp4"},
            {"mixdrop.co", "//mixdrop.co/e/%s", "/e/%s", "//mixdrop.co/v/%s.mp4"},
            {"videobin.co", "//videobin.co/embed-%s.html", "/embed-%s.html", "https://videobin.co/v/%s.mp4"},
            {"upstream.to", "//upstream.to/embed-%s.html", "/embed-%s.html", "https://upstream.to/v/%s.mp4"},
    };

    private final String[] host;

    VideoHostHandler(StubData data, String[] host) {
        super(data);
        this.host = host;
    }

    @Override
    protected Object answer(Request r) {
        String path = "/" + String.join("/", r.path);
        if (!path.matches(host[2].replace("%s", "\\d+"))) throw notFound(path);
        String file = path.replaceAll("\\D", "");
        if (!isFile(data, file)) throw notFound(path);
        return "<html><body><video id=\"vplayer\" controls><source src=\"" + String.format(host[3], file)
                + "\" type=\"video/mp4\"></video></body></html>";
    }

    /** The address of a file's embed page on the host, without its scheme, as the link sites give it. */
    static String embed(String[] host, String file) {
        return "//" + host[0] + String.format(host[2], file);
    }

    /** A film's id or an episode's. */
    static boolean isFile(StubData data, String file) {
        for (com.google.gson.JsonObject title : data.titles(null)) {
            if (StubData.type(title).equals("movie") && file.equals(String.valueOf(StubData.id(title)))) return true;
            for (com.google.gson.JsonObject episode : data.episodes(title)) {
                if (file.equals(episode.get("id").getAsString())) return true;
            }
        }
        return false;
    }
}
