/*
 * Delivery pricing contract for DeliveryConfig's distance table and DeliveryInfo's
 * distance-and-subtotal matrix; getMaxValue reports the farthest priced distance in meters.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface DeliveryFeeInfo {
    public boolean isTaxDeliveryFee();
    public double calculateFee(int distanceInMeters, double taxableSubTotal);

    public double getMinAmount();
    public String getFeeType();
    public ArrayList<LatLng> getCoordinates();
    public int getMaxValue();
}
