/*
 * Immutable holder that pairs a marker id and title with a Google Maps LatLng position; toString
 * omits the id.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

public class CustomMarkerData {
    private String markerId;
    private String title;
    private LatLng latLng;

    public CustomMarkerData(String markerId,String title, LatLng latLng) {
        this.markerId = markerId;
        this.title = title;
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getMarkerId() {
        return markerId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "CustomMarkerData{" +
                "title='" + title + '\'' +
                ", latLng=" + latLng +
                '}';
    }
}
