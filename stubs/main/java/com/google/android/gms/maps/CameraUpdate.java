// Stand-in for the Google Maps SDK's CameraUpdate (the SDK needs Google Play services): a camera
// move the map applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
