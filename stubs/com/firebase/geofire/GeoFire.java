// Stand-in for GeoFire (com.firebase:geofire-android, not served): keeps each key's location under
// the given Database location as {"l": [latitude, longitude]}, and finds the keys within a radius.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.Collections;

public class GeoFire {
    final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setLocation(String key, GeoLocation location) {
        ref.child(key).setValue(Collections.singletonMap("l", Arrays.asList(location.latitude, location.longitude)));
    }

    public void removeLocation(String key) {
        ref.child(key).removeValue();
    }

    /** Keys within radius kilometres of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(this, center, radius);
    }
}
