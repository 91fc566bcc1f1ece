/*
 * Converts a places search reply into one string map per result, kept in reply order.
 */
package places;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Reads a nearby-places JSON reply ({"results":[{name, vicinity, geometry.location.lat/lng}]}). */
public class PlacesParser {

    /** One map per place, with keys place_name, vicinity, lat and lng. */
    public List<HashMap<String, String>> parse(String jsonData) throws JSONException {
        JSONArray results = new JSONObject(jsonData).getJSONArray("results");
        List<HashMap<String, String>> places = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject place = results.getJSONObject(i);
            // geometry.location is required: a result without it throws JSONException and fails
            // the whole parse, while a missing name or vicinity becomes "-NA-".
            JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
            HashMap<String, String> row = new HashMap<>();
            row.put("place_name", place.optString("name", "-NA-"));
            row.put("vicinity", place.optString("vicinity", "-NA-"));
            // Coordinates are kept in their string form.
            row.put("lat", location.getString("lat"));
            row.put("lng", location.getString("lng"));
            places.add(row);
        }
        return places;
    }
}
