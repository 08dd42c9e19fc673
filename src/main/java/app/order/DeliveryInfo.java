/*
 * Prices delivery from a two-level matrix parsed from JSON. Each DeliveryRange covers an inclusive
 * range of meters and holds PriceRangeFee bands over inclusive subtotal ranges. calculateFee first
 * enforces minAmount, then feeAt finds the first range containing the distance and the first band
 * in it containing the subtotal. That band's fee is used as a flat amount or a percentage. Ranges
 * and bands are searched in JSON order, and getMaxValue reads the last range's end.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backend.AppUtils;

public class DeliveryInfo implements DeliveryFeeInfo {
    private final boolean                  taxDeliveryFee;
    private final double                   minAmount;
    private final String                   feeType;
    private final String                   notifyEmail;
    /**
     * Kept in JSON order, and the first matching range wins. A distance on a shared boundary, such
     * as 1000 in both 0–1000 and 1000–2000, goes to the earlier range.
     */
    private final ArrayList<DeliveryRange> feeMatrix = new ArrayList<>();
    private ArrayList<LatLng> coordinates = new ArrayList<>();

    /**
     * Returns -1 when no range contains the distance, or when the matching range has no band for
     * the amount. The search stops at the first containing range even if none of its bands match,
     * and later overlapping ranges are not tried.
     */
    private double feeAt(int distanceInMeters, double amount) {
        for (int i = 0; i < feeMatrix.size(); i++) {
            DeliveryRange deliveryRange = feeMatrix.get(i);

            if (deliveryRange.includes(distanceInMeters))
                return deliveryRange.feeFor(distanceInMeters, amount);
        }

        return -1;
    }

    public DeliveryInfo(JSONObject locInfo) throws JSONException {
        taxDeliveryFee = locInfo.optBoolean("taxDeliveryFee", true);
        minAmount      = locInfo.getDouble("minAmount");
        feeType        = locInfo.optString("feeType", "");
        notifyEmail    = locInfo.optString("notifyEmail", null);
        // feeMatrix is required, unlike coordinates. A missing key, or a range or band without its
        // fields, throws JSONException out of the constructor.
        JSONArray feeMatrixArr = locInfo.getJSONArray("feeMatrix");

        for (int i = 0; i < feeMatrixArr.length(); i++) {
            JSONObject range = feeMatrixArr.getJSONObject(i);

            feeMatrix.add(new DeliveryRange(range));
        }

        if (locInfo.has("coordinates")) {
            JSONArray coordinatesJsonArray = locInfo.getJSONArray("coordinates");

            for (int i = 0; i < coordinatesJsonArray.length(); i++) {
                JSONObject coordinate = coordinatesJsonArray.getJSONObject(i);
                Double lat = Double.parseDouble(coordinate.getString("lat"));
                Double lng = Double.parseDouble(coordinate.getString("lng"));
                coordinates.add(new LatLng(lat, lng));
            }
        }
    }

    /**
     * A subtotal below minAmount, or a distance and amount that match no range or band, returns
     * 0.0. For "fixed", the band fee is returned as is. A feeType that is neither "fixed" nor
     * "percentage" yields 0.0.
     */
    @Override
    public double calculateFee(int distanceInMeters, double taxableSubTotal) {
        double serviceCharge = 0.0;

        // Example: with minAmount 15, a subtotal of 12 returns 0.0 before any lookup.
        if (taxableSubTotal < getMinAmount()) {
            return 0.0;
        }

        double fee = feeAt(distanceInMeters, taxableSubTotal);

        // Maps the -1 sentinel for no matching range or band to a zero fee.
        if (fee < 0) {
            return 0.0;
        }

        if (feeType.equals("fixed")) {
            serviceCharge = fee;
        } else if (feeType.equals("percentage")) {
            // Example: band fee 5 on a subtotal of 40.00 gives 2.00.
            serviceCharge =
                    AppUtils.roundDecimal(taxableSubTotal * fee/100.0, 2);
        }

        return serviceCharge;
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
        // -1 for an empty matrix. Otherwise the last entry's rangeEnd, which is the farthest
        // distance only when ranges are listed in ascending order.
        if (feeMatrix.isEmpty()) {
            return -1;
        }

        DeliveryRange deliveryRange = feeMatrix.get(feeMatrix.size() - 1);
        return deliveryRange.rangeEnd;
    }

    @Override
    public String toString() {
        return "DeliveryInfo{" +
            "minAmount=" + minAmount +
            ", feeType=" + feeType +
            ", notifyEmail='" + notifyEmail + '\'' +
            ", feeMatrix=" + feeMatrix +
            '}';
    }

    /**
     * Both distance bounds are inclusive ints, compared against meters.
     */
    public static class DeliveryRange {
        private final int                         rangeStart;
        private final int                         rangeEnd;
        private final ArrayList<PriceRangeFee>    priceRangeFees = new ArrayList<>();

        public DeliveryRange(JSONObject json) throws JSONException {
            rangeStart = json.getInt("rangeStart");
            rangeEnd   = json.getInt("rangeEnd");

            JSONArray priceRangeFeeArray = json.getJSONArray("feeArray");

            for (int i = 0; i < priceRangeFeeArray.length(); i++) {
                JSONObject priceRange = priceRangeFeeArray.getJSONObject(i);
                priceRangeFees.add(new PriceRangeFee(priceRange));
            }
        }

        public boolean includes(int distance) {
            return distance >= rangeStart && distance <= rangeEnd;
        }

        /**
         * Checks the distance again, so it also works when called directly. The first band
         * containing the amount wins, and -1 means no match.
         */
        public double feeFor(int distanceInMeters, double amount) {
            if (!includes(distanceInMeters)) {
                return -1;
            }

            for (int i = 0; i < priceRangeFees.size(); i++) {
                PriceRangeFee priceRangeFee = priceRangeFees.get(i);

                if (priceRangeFee.includes(amount)) {
                    return priceRangeFee.getFee();
                }
            }

            return -1;
        }

        @Override
        public String toString() {
            return "DeliveryRange{" +
                "rangeStart=" + rangeStart +
                ", rangeEnd=" + rangeEnd +
                ", priceRangeFeeArray=" + priceRangeFees +
                '}';
        }
    }

    /**
     * Bounds and fee are rounded to 2 decimals at load. A subtotal that falls between two bands,
     * such as 19.995 between a band ending at 19.99 and one starting at 20.00, matches neither.
     */
    public static class PriceRangeFee {
        private final double priceStart;
        private final double priceEnd;
        private final double fee;

        public boolean includes(double amount) {
            return amount >= priceStart && amount <= priceEnd;
        }

        public PriceRangeFee(JSONObject json) throws JSONException {
            priceStart = AppUtils.roundDecimal(json.getDouble("priceStart"), 2);
            priceEnd   = AppUtils.roundDecimal(json.getDouble("priceEnd"), 2);
            fee = AppUtils.roundDecimal(json.getDouble("fee"), 2);
        }


        public double getFee() {
            return fee;
        }

        @Override
        public String toString() {
            return "PriceRangeFee{" +
                "priceStart=" + priceStart +
                ", priceEnd=" + priceEnd +
                ", fee=" + fee +
                '}';
        }
    }
}
