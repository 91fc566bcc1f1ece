/*
 * Implements the haversine formula on radian inputs, giving the central angle between two points
 * from their latitudes and their longitude difference.
 */
package places;

public class Haversine {
    /**
     * Inverts hav(θ) = sin²(θ/2), so x = 1 gives π.
     */
    static double inverseHaversine(double x) {
        return 2 * Math.asin(Math.sqrt(x));
    }

    static double haversine(double angle) {
        double sinAngle = Math.sin(angle / 2);
        return sinAngle * sinAngle;
    }

    // Haversine of the central angle
    static double centralAngleHaversine(double theta1, double theta2, double deltaLongitude) {
        return haversine(theta1 - theta2) + haversine(deltaLongitude) * Math.cos(theta1) * Math.cos(theta2);
    }
}
