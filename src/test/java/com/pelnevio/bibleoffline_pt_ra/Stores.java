package com.pelnevio.bibleoffline_pt_ra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/** What the tests read back from the Realtime Database stand-in. */
public final class Stores {
    private Stores() {}

    /** The value at r now, once the main thread has handed it on. */
    public static Object read(DatabaseReference r) {
        Object[] out = new Object[1];
        r.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }
}
