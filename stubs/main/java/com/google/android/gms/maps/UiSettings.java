// Stand-in for the Google Maps SDK's UiSettings (the SDK needs Google Play services).
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Ignored here, while the SDK shows or hides the map's zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
