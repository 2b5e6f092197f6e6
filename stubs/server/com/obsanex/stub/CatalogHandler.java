// Stand-in server part: the catalog server the app's -Dip_server setting names (catalog.server): a title's status.
package com.obsanex.stub;

import com.google.gson.JsonObject;

public class CatalogHandler extends Handler {

    CatalogHandler(StubData data) {
        super(data);
    }

    @Override
    protected Object answer(Request r) {
        if (r.is("status")) {
            // The title by its name and, when given, its year; its status as the film database has it.
            String year = r.query.getOrDefault("year", "");
            for (JsonObject title : data.titles(null)) {
                if (StubData.name(title).equalsIgnoreCase(r.query.getOrDefault("title", ""))
                        && (year.isEmpty() || data.date(title).startsWith(year))) {
                    JsonObject answer = new JsonObject();
                    answer.add("status", title.get("status"));
                    return answer;
                }
            }
        }
        throw notFound(String.join("/", r.path) + " " + r.query);
    }
}
