/*
 * Reads a store's coordinates once from a geo point; optDouble yields NaN for a missing or
 * non-numeric key, so an incomplete point produces NaN coordinates instead of failing.
 */
package app.model;

import org.json.JSONObject;

/**
 * A store's position, from a geo point {"latitude": .., "longitude": ..}.
 */
public class Location {
    private final double latitude;
    private final double longitude;

    public Location(JSONObject geoPoint) {
        latitude = geoPoint.optDouble("latitude");
        longitude = geoPoint.optDouble("longitude");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
