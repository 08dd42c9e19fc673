/*
 * Callback through which LocationListAdapter reports the location a user tapped.
 */
package app.adapters;

import app.order.LocationDetail;

public interface LocationSelectListener {
    public void onLocationSelected(LocationDetail mapLocation);
}
