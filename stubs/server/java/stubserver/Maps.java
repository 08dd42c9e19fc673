// Stand-in for Google's geocode and distance-matrix web services: addresses are placed by the zip code
// or the "city, state" they contain, from the small gazetteer in stubs/data/gazetteer.json, and
// distances are great-circle distances.
package stubserver;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Reply;

final class Maps {
    private static final double EARTH_RADIUS_M = 6371000;
    private static final double METRES_PER_MILE = 1609.344;

    private static JSONObject gazetteer;

    private Maps() {
    }

    static Reply geocode(Map<String, String> query) throws JSONException {
        JSONObject place = find(query.getOrDefault("address", ""));
        if (place == null) {
            return new Reply(200, new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray()));
        }
        // Results carry only formatted_address and geometry, whereas Google's geocoding results
        // also hold address_components, place_id and types.
        JSONObject result = new JSONObject()
                .put("formatted_address", place.getString("city") + ", " + place.getString("state") + " " + place.getString("zip") + ", USA")
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))
                        .put("location_type", "APPROXIMATE"));
        return new Reply(200, new JSONObject().put("status", "OK").put("results", new JSONArray().put(result)));
    }

    /** The last known zip code in the text, else the first place whose city and state (code or name) both appear in it. */
    private static JSONObject find(String address) throws JSONException {
        if (gazetteer == null) {
            gazetteer = StubServer.readJson("gazetteer.json");
        }
        JSONArray places = gazetteer.getJSONArray("places");
        JSONObject found = null;
        for (Matcher m = Pattern.compile("\\b(\\d{5})(-\\d{4})?\\b").matcher(address); m.find(); ) {
            for (int i = 0; i < places.length(); i++) {
                if (places.getJSONObject(i).getString("zip").equals(m.group(1))) {
                    found = places.getJSONObject(i);
                }
            }
        }
        if (found != null) {
            return found;
        }
        String text = " " + address.toLowerCase(Locale.US).replaceAll("[^a-z]+", " ") + " ";
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String state = place.getString("state");
            String stateName = gazetteer.getJSONObject("states").optString(state, state);
            if (text.contains(" " + place.getString("city").toLowerCase(Locale.US) + " ")
                    && (text.contains(" " + state.toLowerCase(Locale.US) + " ") || text.contains(" " + stateName.toLowerCase(Locale.US) + " "))) {
                return place;
            }
        }
        return null;
    }

    static Reply distance(Map<String, String> query) throws JSONException {
        // Only the first |-separated entry of origins and of destinations is read, and only as
        // lat,lng, whereas the Distance Matrix service also takes addresses and answers one row
        // per origin.
        double[] from = latLng(query.get("origins"));
        double[] to = latLng(query.get("destinations"));
        if (from == null || to == null) {
            return new Reply(200, new JSONObject().put("status", "INVALID_REQUEST")
                    .put("error", new JSONObject().put("errorMsg", "origins and destinations must be given as lat,lng")));
        }
        long metres = Math.round(greatCircle(from, to));
        // Each element gives a distance only, with its text always in miles, whereas Google's
        // elements also carry a duration.
        JSONObject element = new JSONObject().put("status", "OK").put("distance", new JSONObject().put("value", metres)
                .put("text", String.format(Locale.US, "%.1f mi", metres / METRES_PER_MILE)));
        return new Reply(200, new JSONObject().put("status", "OK")
                .put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element)))));
    }

    private static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split("\\|")[0].split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double greatCircle(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }
}
