// Stand-in for Google Maps (play-services-maps needs Play services, which the host lacks): a map that
// keeps its markers, polylines and camera, and calls the app's listeners; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
