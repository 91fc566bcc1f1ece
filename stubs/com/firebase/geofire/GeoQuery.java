// Stand-in for GeoFire (com.firebase:geofire-android, not served): follows the locations under a
// GeoFire location and tells its listeners which keys are within the radius (great-circle distance),
// then that it is ready, then each key that enters, leaves or moves inside the circle.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371.0;
    private final GeoFire geoFire;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private Map<String, GeoLocation> inside = new LinkedHashMap<>();
    private boolean ready;
    private ValueEventListener follower;

    GeoQuery(GeoFire geoFire, GeoLocation center, double radius) {
        this.geoFire = geoFire;
        this.center = center;
        this.radius = radius;
    }

    /**
     * GeoFire throws IllegalArgumentException when the same listener is added twice. This stub
     * adds it again, so that listener hears each event twice.
     */
    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.add(listener);
        if (listeners.size() > 1) {
            if (ready) {
                for (Map.Entry<String, GeoLocation> e : inside.entrySet()) listener.onKeyEntered(e.getKey(), e.getValue());
                listener.onGeoQueryReady();
            }
            return;
        }
        follower = geoFire.ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                update(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                for (GeoQueryEventListener l : new ArrayList<>(listeners)) l.onGeoQueryError(error);
            }
        });
    }

    /** Stops following the locations; the listeners hear nothing more. */
    public void removeAllListeners() {
        listeners.clear();
        if (follower != null) geoFire.ref.removeEventListener(follower);
        follower = null;
        inside = new LinkedHashMap<>();
        ready = false;
    }

    private void update(DataSnapshot snapshot) {
        Map<String, GeoLocation> now = new LinkedHashMap<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            // Only "l" is read here. GeoFire itself also stores a geohash under "g" and queries by
            // it rather than reading every child.
            Object l = child.child("l").getValue();
            if (!(l instanceof List) || ((List<?>) l).size() != 2) continue;
            GeoLocation loc = new GeoLocation(((Number) ((List<?>) l).get(0)).doubleValue(), ((Number) ((List<?>) l).get(1)).doubleValue());
            if (distanceKm(center, loc) <= radius) now.put(child.getKey(), loc);
        }
        List<GeoQueryEventListener> ls = new ArrayList<>(listeners);
        for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
            GeoLocation before = inside.get(e.getKey());
            for (GeoQueryEventListener l : ls) {
                if (before == null) l.onKeyEntered(e.getKey(), e.getValue());
                else if (before.latitude != e.getValue().latitude || before.longitude != e.getValue().longitude) l.onKeyMoved(e.getKey(), e.getValue());
            }
        }
        for (String key : inside.keySet()) {
            if (!now.containsKey(key)) for (GeoQueryEventListener l : ls) l.onKeyExited(key);
        }
        inside = now;
        if (!ready) {
            ready = true;
            for (GeoQueryEventListener l : ls) l.onGeoQueryReady();
        }
    }

    /** Haversine distance on a sphere of the Earth's mean radius. */
    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
