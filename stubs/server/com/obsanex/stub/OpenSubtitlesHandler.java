// Stand-in server part: OpenSubtitles' XML-RPC API (api.opensubtitles.org/xml-rpc: LogIn, SearchSubtitles) and its
// downloads (dl.opensubtitles.org): a zip of an SRT file, in UTF-8, built from the film or episode of the data.
package com.obsanex.stub;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import com.google.gson.JsonObject;

public class OpenSubtitlesHandler extends Handler {

    /** Each subtitle language: ISO 639-2 code, name, and a line of its own with accented letters. */
    static final String[][] LANGUAGES = {
            {"eng", "English", "Voilà: the café's crème brûlée, déjà vu."},
            {"fre", "French", "Où êtes-vous allés ? Déjà l'été à la côte."},
            {"ger", "German", "Schöne Grüße aus München, früher übermorgen."},
            {"spa", "Spanish", "¿Dónde está él? Mañana sí, señor."},
            {"ita", "Italian", "Perché è già così tardi? Più tardi."},
            {"por", "Portuguese", "Não é possível, você está lá?"},
    };

    /** The releases each film or episode has a subtitle for. */
    static final String[] RELEASES = {"720p.WEB", "1080p.BluRay"};

    private final Set<String> tokens = new HashSet<>();

    OpenSubtitlesHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) throws Exception {
        if (r.is("en", "download", "subad", "*")) {
            String[] file = r.part(3).split("-");
            return zip(data, file[0], Integer.parseInt(file[2]), language(file[1], 0), StandardCharsets.UTF_8);
        }
        if (!r.is("xml-rpc") || !r.method.equals("POST")) throw notFound(String.join("/", r.path));
        Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(r.body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        List<Object> params = new ArrayList<>();
        for (Element param : children(first(call, "params"))) params.add(value(first(param, "value")));
        String method = first(call, "methodName").getTextContent().trim();
        Map<String, Object> result = new LinkedHashMap<>();
        if (method.equals("LogIn")) {
            String token = UUID.randomUUID().toString().replace("-", "").substring(0, 26);
            tokens.add(token);
            result.put("token", token);
            result.put("status", "200 OK");
        } else if (method.equals("SearchSubtitles")) {
            if (!tokens.contains(params.get(0))) {
                result.put("status", "401 Unauthorized");
            } else {
                List<Object> found = search((List<?>) params.get(1), ((Map<?, ?>) params.get(2)).get("limit"));
                result.put("status", "200 OK");
                // The service answers false, not an empty array, when nothing matches
                result.put("data", found.isEmpty() ? Boolean.FALSE : found);
            }
        } else {
            result.put("status", "405 Method not found");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param>");
        write(xml, result);
        return xml.append("</param></params></methodResponse>").toString();
    }

    /** Each query's films, or its show's episodes (of the season and episode when given), in its language. */
    private List<Object> search(List<?> queries, Object limit) {
        List<Object> found = new ArrayList<>();
        for (Object query : queries) {
            Map<?, ?> criteria = (Map<?, ?>) query;
            // Only one code is matched here, so a comma-separated list such as "eng,fre" or the
            // value "all" finds no language and the query yields nothing; the real service accepts
            // both forms.
            String[] language = language(String.valueOf(criteria.get("sublanguageid")), 0);
            String words = String.valueOf(criteria.get("query")).toLowerCase();
            for (JsonObject title : data.titles(null)) {
                // Only the query, season and episode criteria are read here (besides the
                // language), and the query matches as a plain substring of the name; the real
                // service can also search by moviehash, moviebytesize, imdbid and tag.
                if (language == null || !StubData.name(title).toLowerCase().contains(words)) continue;
                for (String file : files(data, title, criteria.get("season"), criteria.get("episode"))) {
                    for (int n = 0; n < RELEASES.length; n++) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("SubFileName", release(data, file, n) + "." + language[0] + ".srt");
                        row.put("ZipDownloadLink", "https://dl.opensubtitles.org/en/download/subad/" + file + "-" + language[0] + "-" + n);
                        row.put("MovieName", StubData.name(title));
                        row.put("MovieYear", String.valueOf(data.year(title)));
                        row.put("SubLanguageID", language[0]);
                        // The encoding is always UTF-8 here, matching the zip built at the
                        // download path, while the real service reports each file's own encoding,
                        // which varies between uploads.
                        row.put("SubEncoding", "UTF-8");
                        if (limit == null || found.size() < (Integer) limit) found.add(row);
                    }
                }
            }
        }
        return found;
    }

    /** A film's id, or its show's episode ids that fit the season and episode given. */
    static List<String> files(StubData data, JsonObject title, Object season, Object episode) {
        List<String> files = new ArrayList<>();
        if (StubData.type(title).equals("movie")) {
            files.add(String.valueOf(StubData.id(title)));
        }
        for (JsonObject e : data.episodes(title)) {
            if ((season == null || season.equals(e.get("season_number").getAsInt()))
                    && (episode == null || episode.equals(e.get("episode_number").getAsInt()))) {
                files.add(e.get("id").getAsString());
            }
        }
        return files;
    }

    /** The language of this code or name (in its column), or null. */
    static String[] language(String key, int column) {
        for (String[] language : LANGUAGES) {
            if (language[column].equalsIgnoreCase(key)) return language;
        }
        return null;
    }

    /** The film or the episode a file id names: [title, episode or null]. */
    static JsonObject[] file(StubData data, String id) {
        for (JsonObject title : data.titles(null)) {
            if (StubData.type(title).equals("movie") && id.equals(String.valueOf(StubData.id(title)))) {
                return new JsonObject[]{title, null};
            }
            for (JsonObject episode : data.episodes(title)) {
                if (id.equals(episode.get("id").getAsString())) return new JsonObject[]{title, episode};
            }
        }
        throw notFound("file " + id);
    }

    /** A release's name, e.g. Harbour.Lights.2018.720p.WEB or Night.Shift.Nine.S02E01.720p.WEB. */
    static String release(StubData data, String id, int n) {
        JsonObject[] file = file(data, id);
        String name = StubData.name(file[0]).replaceAll("[^A-Za-z0-9]+", ".");
        return name + "." + (file[1] == null ? String.valueOf(data.year(file[0])) : tag(file[1])) + "." + RELEASES[n];
    }

    private static String tag(JsonObject episode) {
        return String.format("S%02dE%02d", episode.get("season_number").getAsInt(), episode.get("episode_number").getAsInt());
    }

    /** A zip holding the release's SRT file in the charset: the title or episode, then the language's line. */
    static byte[] zip(StubData data, String id, int n, String[] language, Charset charset) throws Exception {
        JsonObject[] file = file(data, id);
        String heading = file[1] == null ? StubData.name(file[0]) + " (" + data.year(file[0]) + ")"
                : StubData.name(file[0]) + " " + tag(file[1]) + " - " + file[1].get("name").getAsString();
        String srt = "1\r\n00:00:01,000 --> 00:00:04,000\r\n" + heading + "\r\n\r\n"
                + "2\r\n00:00:05,000 --> 00:00:08,000\r\n" + language[2] + "\r\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(release(data, id, n) + "." + language[0] + ".srt"));
            zip.write(srt.getBytes(charset));
        }
        return bytes.toByteArray();
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) children.add((Element) node);
        }
        return children;
    }

    private static Element first(Element element, String tag) {
        return (Element) element.getElementsByTagName(tag).item(0);
    }

    /** An XML-RPC value: a string (typed or not), int, boolean, double, struct or array. */
    private static Object value(Element value) {
        if (children(value).isEmpty()) return value.getTextContent();
        Element typed = children(value).get(0);
        String text = typed.getTextContent().trim();
        switch (typed.getTagName()) {
            case "i4":
            case "int":
                return Integer.parseInt(text);
            case "boolean":
                return text.equals("1");
            case "double":
                return Double.parseDouble(text);
            case "struct":
                Map<String, Object> struct = new LinkedHashMap<>();
                for (Element member : children(typed)) {
                    struct.put(first(member, "name").getTextContent().trim(), value(first(member, "value")));
                }
                return struct;
            case "array":
                List<Object> array = new ArrayList<>();
                for (Element item : children(first(typed, "data"))) array.add(value(item));
                return array;
            default:
                return typed.getTextContent();
        }
    }

    private static void write(StringBuilder xml, Object value) {
        xml.append("<value>");
        if (value instanceof Map) {
            xml.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                xml.append("<member><name>").append(member.getKey()).append("</name>");
                write(xml, member.getValue());
                xml.append("</member>");
            }
            xml.append("</struct>");
        } else if (value instanceof List) {
            xml.append("<array><data>");
            for (Object item : (List<?>) value) write(xml, item);
            xml.append("</data></array>");
        } else if (value instanceof Boolean) {
            xml.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
        } else {
            xml.append("<string>").append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</string>");
        }
        xml.append("</value>");
    }
}
