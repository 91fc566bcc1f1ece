package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseStandInsTest {
    public static class Evento {
        public String nome;
        public long dataini;
        public int freq;
        private List<String> tags;
        public Evento() {}
        public List<String> getTags() { return tags; }
        public void setTags(List<String> t) { tags = t; }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ValueEventListener collect(List<DataSnapshot> out) {
        return new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out.add(s); }
            public void onCancelled(DatabaseError e) {}
        };
    }

    @Test
    public void databaseWritesReadsListensAndQueries() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Evento e = new Evento();
        e.nome = "Culto";
        e.dataini = 5;
        e.freq = 2;
        e.setTags(Arrays.asList("a", "b"));
        String key = root.child("eventos").push().getKey();
        String key2 = root.child("eventos").push().getKey();
        assertTrue(key.compareTo(key2) < 0);
        root.child("eventos").child(key).setValue(e);
        List<DataSnapshot> live = new ArrayList<>();
        root.child("eventos").addValueEventListener(collect(live));
        idle();
        assertEquals(1, live.size());
        Evento back = live.get(0).child(key).getValue(Evento.class);
        assertEquals("Culto", back.nome);
        assertEquals(2, back.freq);
        assertEquals(Arrays.asList("a", "b"), back.getTags());

        Map<String, Object> upd = new HashMap<>();
        upd.put("/" + key + "/nome/", "Missa");
        upd.put(key2 + "/when", ServerValue.TIMESTAMP);
        root.child("eventos").updateChildren(upd);
        idle();
        assertEquals(2, live.size());
        assertEquals("Missa", live.get(1).child(key).child("nome").getValue());
        assertEquals(5L, live.get(1).child(key).child("dataini").getValue());
        assertTrue(live.get(1).child(key2).child("when").getValue(Long.class) > 0);

        for (String u : new String[]{"u1", "u2", "u3"}) root.child("jogos/users").child(u).child("pontuacaop").setValue(u.equals("u2") ? 10 : u.equals("u1") ? 30 : 20);
        List<DataSnapshot> ranking = new ArrayList<>();
        root.child("jogos").child("users").orderByChild("pontuacaop").limitToLast(2).addListenerForSingleValueEvent(collect(ranking));
        idle();
        List<String> keys = new ArrayList<>();
        for (DataSnapshot c : ranking.get(0).getChildren()) keys.add(c.getKey());
        assertEquals(Arrays.asList("u3", "u1"), keys);

        root.child("eventos").child(key).removeValue();
        idle();
        assertFalse(live.get(2).hasChild(key));
        // saved, and another URL is another tree
        assertNull(getOther());
    }

    @Test
    public void databaseLoadsItsSavedFile() throws Exception {
        FirebaseDatabase.getInstance().getReference("a/b").setValue(Arrays.asList(1.5, 2.0));
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "firebase");
        String saved = new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "database-default.json").toPath()));
        assertEquals("{\"a\":{\"b\":{\"0\":1.5,\"1\":2}}}", saved);
        java.nio.file.Files.write(new java.io.File(dir, "database-seed.example_.json").toPath(), saved.getBytes());
        List<DataSnapshot> s = new ArrayList<>();
        FirebaseDatabase.getInstance("https://seed.example/").getReference("a").addListenerForSingleValueEvent(collect(s));
        idle();
        assertEquals(Arrays.asList(1.5, 2L), s.get(0).child("b").getValue());
    }

    private Object getOther() {
        List<DataSnapshot> s = new ArrayList<>();
        FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("").child("eventos").addListenerForSingleValueEvent(collect(s));
        idle();
        return s.get(0).getValue();
    }

    @Test
    public void firestoreWritesReadsAndOrders() {
        FirebaseFirestore fs = FirebaseFirestore.getInstance();
        List<Integer> sizes = new ArrayList<>();
        List<String> first = new ArrayList<>();
        fs.collection("genesysai").document("u").collection("mensagens").orderBy("createTime", Query.Direction.DESCENDING)
                .addSnapshotListener((snap, err) -> { sizes.add(snap.size()); if (snap.size() > 0) first.add((String) snap.getDocuments().get(0).getData().get("prompt")); });
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("prompt", "p" + i);
            m.put("createTime", (long) i);
            fs.collection("genesysai").document("u").collection("mensagens").document().set(m);
        }
        fs.collection("genesysai").document("u").collection("mensagens").document("x").set(new HashMap<>(Map.of("prompt", "no time")));
        idle();
        assertEquals(Arrays.asList(3), sizes);
        assertEquals("p3", first.get(0));
        List<DocumentSnapshot> got = new ArrayList<>();
        fs.collection("planos").document("p").collection("dias").document("007").set(Map.of("a", "1", "b", "2"));
        fs.collection("planos").document("p").collection("dias").document("007").get().addOnSuccessListener(got::add);
        fs.collection("planos").document("q").get().addOnSuccessListener(got::add);
        idle();
        assertEquals(2, got.get(0).getData().size());
        assertNull(got.get(1).getData());
    }

    @Test
    public void geoFireFindsKeysWithinRadius() {
        GeoFire geo = new GeoFire(FirebaseDatabase.getInstance().getReference("/eventos/geofire"));
        geo.setLocation("near", new GeoLocation(-23.5505, -46.6333));   // São Paulo centre
        geo.setLocation("close", new GeoLocation(-23.5600, -46.6500));  // ~2 km away
        geo.setLocation("far", new GeoLocation(-22.9068, -43.1729));    // Rio, ~360 km
        List<String> events = new ArrayList<>();
        geo.queryAtLocation(new GeoLocation(-23.5505, -46.6333), 10).addGeoQueryEventListener(new GeoQueryEventListener() {
            public void onKeyEntered(String key, GeoLocation l) { events.add("in " + key); }
            public void onKeyExited(String key) { events.add("out " + key); }
            public void onKeyMoved(String key, GeoLocation l) { events.add("moved " + key); }
            public void onGeoQueryReady() { events.add("ready"); }
            public void onGeoQueryError(DatabaseError e) {}
        });
        idle();
        assertEquals(Arrays.asList("in close", "in near", "ready"), events);
        geo.removeLocation("close");
        geo.setLocation("far", new GeoLocation(-23.55, -46.63));
        idle();
        assertEquals(Arrays.asList("in close", "in near", "ready", "in far", "out close"), events);
    }

    @Test
    public void signInStorageAndSignOut() {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        ActivityController<KickoffActivity> c = Robolectric.buildActivity(KickoffActivity.class,
                AuthUI.getInstance().createSignInIntentBuilder().setIsSmartLockEnabled(true, true).build()).setup();
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertNotNull(IdpResponse.fromResultIntent(shadowOf(c.get()).getResultIntent()));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertNotNull(uid);

        StorageReference f = FirebaseStorage.getInstance().getReference().child("MySharedPreferences").child(uid).child("x.txt");
        List<Object> got = new ArrayList<>();
        f.putBytes("hello".getBytes()).addOnProgressListener(s -> got.add(s.getBytesTransferred())).addOnSuccessListener(s -> got.add("ok"));
        idle();
        f.getBytes(1024).addOnSuccessListener(b -> got.add(new String(b)));
        f.getDownloadUrl().addOnSuccessListener(u -> got.add(u.getScheme()));
        idle();
        assertEquals(Arrays.asList(5L, "ok", "hello", "file"), got);

        AuthUI.getInstance().signOut(c.get());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Robolectric.buildActivity(KickoffActivity.class).setup();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
