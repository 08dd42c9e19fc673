// Stand-in for the Google Maps SDK's BitmapDescriptor (the SDK needs Google Play services): the
// image a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
