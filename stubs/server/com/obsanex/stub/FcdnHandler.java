// Stand-in server part: fcdn.stream, the video host whose player asks /api/source/<id> (a form post) for the video's
// files, one per quality.
package com.obsanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FcdnHandler extends Handler {

    private static final String[] LABELS = {"720p", "480p"};

    FcdnHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (!r.is("api", "source", "*") || !r.method.equals("POST")) throw notFound(String.join("/", r.path));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", VideoHostHandler.isFile(data, r.part(2)));
        if (!VideoHostHandler.isFile(data, r.part(2))) {
            answer.addProperty("data", "Video not found or has been removed");
            return answer;
        }
        JsonArray files = new JsonArray();
        for (String label : LABELS) {
            JsonObject file = new JsonObject();
            file.addProperty("file", "https://fcdn.stream/file/" + r.part(2) + "-" + label + ".mp4");
            file.addProperty("label", label);
            file.addProperty("type", "mp4");
            files.add(file);
        }
        answer.add("data", files);
        return answer;
    }
}
