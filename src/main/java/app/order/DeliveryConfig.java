/*
 * Parses a location's delivery settings from JSON into a distance-keyed fee table and a list of
 * area coordinates, and prices delivery by distance. calculateFee divides meters by
 * Constants.distanceUnit, and feeAt takes the first tier whose upper bound covers that distance.
 * The tier fee is returned as is or, for "percentage", applied to the subtotal. getMaxValue
 * converts the largest bound back to meters.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backend.AppUtils;
import app.config.Constants;

public class DeliveryConfig implements DeliveryFeeInfo {
    private final boolean taxDeliveryFee;
    private final double   minAmount;
    private final String   feeType;
    private final String   notifyEmail;

    /**
     * The TreeMap keeps bounds in ascending order, which feeAt's first-match scan depends on. Keys
     * with the same upper bound, such as "0-5" and "5", collapse into one entry, and the one read
     * later wins.
     */
    private Map<Double, Double>    feeMap = new TreeMap<>();
    private ArrayList<LatLng> coordinates = new ArrayList<>();

    public DeliveryConfig(JSONObject locationJsonObject) throws JSONException {
        // taxDeliveryFee defaults to true, and a missing minAmount throws JSONException. Any
        // feeType other than "percentage", including the default "", makes calculateFee return the
        // tier fee unchanged.
        taxDeliveryFee = locationJsonObject.optBoolean("taxDeliveryFee", true);
        minAmount      = locationJsonObject.getDouble("minAmount");
        feeType        = locationJsonObject.optString("feeType", "");
        notifyEmail    = locationJsonObject.optString("notifyEmail", null);

        JSONObject fees = locationJsonObject.optJSONObject("fee");
        if (fees == null)
            fees = new JSONObject();

        Iterator<String> iterator = fees.keys();

        while (iterator.hasNext()) {
            String dist = iterator.next();
            double d;

            // A key like "a-b" is stored under its upper bound
            if (dist.contains("-"))
                d = Double.parseDouble(dist.split("-")[1]);
            else
                d = Double.parseDouble(dist);

            // Fees are rounded to 2 decimals at load. A key that is not a number throws
            // NumberFormatException out of the constructor.
            double fee = AppUtils.roundDecimal(fees.getDouble(dist), 2);

            feeMap.put(d, fee);
        }

        if (locationJsonObject.has("coordinates")) {
            JSONArray coordinatesJsonArray = locationJsonObject.getJSONArray("coordinates");

            for (int i = 0; i < coordinatesJsonArray.length(); i++) {
                JSONObject coordinate = coordinatesJsonArray.getJSONObject(i);
                Double lat = Double.parseDouble(coordinate.getString("lat"));
                Double lng = Double.parseDouble(coordinate.getString("lng"));
                coordinates.add(new LatLng(lat, lng));
            }
        }
    }

    @Override
    public double calculateFee(int distanceInMeters, double taxableSubTotal) {
        // minAmount is not checked here. Example: tiers {2: 3.00, 5: 6.00}, a converted distance
        // of 3.1 and a subtotal of 40 give a fee of 6.00, or 40 * 6 / 100 = 2.40 for "percentage".
        double d   = distanceInMeters / Constants.distanceUnit;
        double fee = feeAt(d);

        return AppUtils.roundDecimal(
                feeType.equals("percentage") ? (taxableSubTotal * fee/100.0) : fee, 2);
    }

    @Override
    public double getMinAmount() {
        return minAmount;
    }

    @Override
    public String getFeeType() {
        return feeType;
    }

    @Override
    public boolean isTaxDeliveryFee() {
        return taxDeliveryFee;
    }

    @Override
    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    @Override
    public int getMaxValue() {
        // Starts at 0.0, so an empty table yields 0. Example: bounds 2 and 5 give 5 *
        // distanceUnit, truncated to an int.
        double maxKey = 0.0;

        for (Map.Entry<Double, Double> entry : feeMap.entrySet()) {
            double key = entry.getKey();

            if (key > maxKey) {
                maxKey = key;
            }
        }

        return (int) (AppUtils.roundDecimal(maxKey, 2) * Constants.distanceUnit);
    }

    /**
     * Bounds are inclusive. A distance past the last bound, or an empty table, gives 0.0, the same
     * as a free tier. Example with {2: 3.00, 5: 6.00}: 1.5 gives 3.00, 2.0 gives 3.00 and 5.01
     * gives 0.0.
     */
    public double feeAt(double distanceMiles) {
        double feeAt = 0.0;

        // Keys are sorted, so the first bound not below the distance applies
        for (Map.Entry<Double, Double> entry : feeMap.entrySet()) {
            if (distanceMiles <= entry.getKey()) {
                feeAt = entry.getValue();
                break;
            }
        }

        return AppUtils.roundDecimal(feeAt, 2);
    }

    @Override
    public String toString() {
        return "DeliveryConfig{" +
                "minAmount=" + minAmount +
                ", notifyEmail='" + notifyEmail + '\'' +
                ", feeType=" + feeType +
                ", deliveryFees=" + feeMap +
                '}';
    }
}
