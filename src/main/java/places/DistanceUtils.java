/*
 * Gives the great-circle distance in meters between two map points: coordinates are converted to
 * radians, Haversine turns them into the central angle, and that angle is scaled by the Earth's
 * mean radius.
 */
package places;

import com.google.android.gms.maps.model.LatLng;

public class DistanceUtils {
    /**
     * Meters, so one degree of central angle (0.017453 rad) gives about 111,195 m.
     */
    private static final double EARTH_MEAN_RADIUS = 6371009;

    static double centralAngle(LatLng latLng1, LatLng latLng2) {
        double lat1 = Math.toRadians(latLng1.latitude);
        double lng1 = Math.toRadians(latLng1.longitude);
        double lat2 = Math.toRadians(latLng2.latitude);
        double lng2 = Math.toRadians(latLng2.longitude);
        return centralAngleRadians(lat1, lng1, lat2, lng2);
    }

    public static double distanceMeters(LatLng latLng1, LatLng latLng2) {
        return centralAngle(latLng1, latLng2) * EARTH_MEAN_RADIUS;
    }

    private static double centralAngleRadians(double lat1, double lng1, double lat2,
                                              double lng2) {
        // Haversine of the central angle
        return Haversine.inverseHaversine(Haversine.centralAngleHaversine(lat1, lat2, lng1 - lng2));
    }
}
