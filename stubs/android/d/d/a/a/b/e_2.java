// Stand-in for the StartApp SDK's collection helper d.d.a.a.b.e_2 (not served here): folds strings into one JSON value.
package d.d.a.a.b;

import org.json.JSONArray;

import java.util.List;

public final class e_2 {

    private e_2() {
    }

    public static JSONArray f(List<String> values) {
        return new JSONArray(values);
    }
}
