// Stand-in server part: the app's config host (ApiClient.config()): GET /config answers the data file's "config".
package com.obsanex.stub;

public class ConfigHandler extends Handler {

    ConfigHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (!r.is("config")) throw notFound(String.join("/", r.path));
        return data.root.get("config");
    }
}
