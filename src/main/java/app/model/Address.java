/*
 * Holds one delivery address and converts it between three shapes: the user's saved JSON (read by
 * the JSON constructor, written by toJson), the delivery fields of an order payload (writeTo), and
 * a one-line display text. The contact and address fields are fixed at construction. Only the
 * popup index and the computed distance change afterwards, and getDistance turns the stored meters
 * into miles.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.Constants;

/**
 * A delivery address saved on the user (the "addresses" array of the user), with the distance to
 * the store once it has been computed.
 */
public class Address {
    private final String name, phone, addressLine1, addressLine2, city, state, zipcode;
    /** Position in the address popup, 1-based. */
    public int index;
    private int distanceInMeter;

    public Address(String name, String phone, String addressLine1, String addressLine2, String city, String state, String zipcode) {
        this.name = name;
        this.phone = phone;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.zipcode = zipcode;
    }

    public Address(JSONObject json) {
        // Missing keys become "" through optString, so a partial saved entry still builds and
        // isValid then reports it false; the keys "addLine1" and "zipCode" must stay identical to
        // those toJson writes for a saved address to round-trip.
        this(json.optString("name"), json.optString("phone"), json.optString("addLine1"), json.optString("addLine2"),
                json.optString("city"), json.optString("state"), json.optString("zipCode"));
    }

    /** The form stored in the user's "addresses"; null if it can't be built. */
    public JSONObject toJson() {
        try {
            // The keys mirror the JSON constructor's keys, so an address read from the user and
            // written back keeps every field.
            return new JSONObject().put("name", name).put("phone", phone).put("addLine1", addressLine1)
                    .put("addLine2", addressLine2).put("city", city).put("state", state).put("zipCode", zipcode);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Puts the delivery contact and address into an order; a past order's getDetails() has them back. */
    public void writeTo(JSONObject payload) throws JSONException {
        // The address keys carry a "delivery" prefix that the saved form lacks, while name and
        // phone keep bare keys.
        payload.put("name", name).put("phone", phone).put("deliveryAddLine1", addressLine1).put("deliveryAddLine2", addressLine2)
                .put("deliveryCity", city).put("deliveryState", state).put("deliveryZip", zipcode);
    }

    /** One line: "line1, line2, city, state zip", led by "name, phone" when withContact. */
    public String getAddressText(boolean withContact) {
        StringBuilder text = new StringBuilder();
        if (withContact) {
            text.append(name).append(", ").append(phone).append(", ");
        }
        text.append(addressLine1);
        // The optional second line is skipped when empty so no ", ," appears; for example "12 Oak
        // Rd", "", "Springfield", "ST", "00000" gives "12 Oak Rd, Springfield, ST 00000".
        if (!TextUtils.isEmpty(addressLine2)) {
            text.append(", ").append(addressLine2);
        }
        return text.append(", ").append(city).append(", ").append(state).append(" ").append(zipcode).toString();
    }

    public boolean isValid() {
        // addressLine2 is the only field allowed to be empty.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(addressLine1)
                && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(zipcode);
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public int getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(int distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    /** The distance in miles. */
    public double getDistance() {
        // The distance stays 0 until setDistanceInMeter is called, so getDistance reports 0 miles
        // for an address whose distance was never computed.
        return distanceInMeter * Constants.metersToMiles;
    }
}
