// Stand-in for Google Maps (play-services-maps needs Play services, which the host lacks): a map that
// keeps its markers, polylines and camera, and calls the app's listeners; it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera change: a new target (or null to keep it) and a new zoom (or NaN to keep it). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
