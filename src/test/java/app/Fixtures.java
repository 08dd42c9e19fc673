/*
 * Test helpers that parse single-quoted JSON and write backend-shaped configuration into
 * OrderConfig's static state.
 */
package app;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import app.order.LocationDetail;
import app.order.OrderConfig;

/** Builds model objects from JSON the way the backend sends it, and points OrderConfig at them. */
public final class Fixtures {
    private Fixtures() {
    }

    public static JSONObject json(String text) {
        try {
            // Every single quote becomes a double quote, so the text cannot contain apostrophes;
            // {'a':1} parses as {"a":1}.
            return new JSONObject(text.replace('\'', '"'));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes location the default one, as choosing it in the app does, without loading its menu. */
    public static LocationDetail useLocation(String locationJson) throws Exception {
        LocationDetail location = new LocationDetail(json(locationJson));
        // The private static field is set by reflection, so renaming defaultLocation breaks this
        // at run time, not at compile time.
        Field field = OrderConfig.class.getDeclaredField("defaultLocation");
        field.setAccessible(true);
        field.set(null, location);
        return location;
    }

    /** Business settings as parseConfig reads them (scheduling and theme). */
    public static void useBusiness(String bizConfig) throws JSONException {
        // Wraps bizConfig in a minimal config with an empty usrAppConfig, so only the business
        // section varies between tests.
        OrderConfig.parseConfig(json("{'name':'Slice','usrAppConfig':{},'bizConfig':" + bizConfig + "}"));
    }
}
