/*
 * Runs the church and events screens against a Firebase database and auth as they are set up in
 * the test environment, seeding events and churches with GeoFire locations near one fixed point.
 * Fragments get the device location by a direct call to onLocationChanged, and the main looper is
 * idled so database callbacks reach the screens before asserts. A Geocoder shadow returns one
 * place at that same point and records the calling thread. The save tests use it to check that the
 * address lookup runs off the main thread. Reads go through single-value listeners, whose result
 * is captured once the looper has been idled.
 */
package com.pelnevio.bibleoffline_pt_ra.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.telnolor.EventMapFragment;
import app.telnolor.TelnoLorFragment;
import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_pt_ra.android.models.Igreja;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.Stores;
import com.pelnevio.bibleoffline_pt_ra.android.models.Evento;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.AddEventActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.EditEventActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.MainIgrejasActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(HostRunner.class)
public class IgrejasTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Database listeners deliver on the main looper, so each write or screen change is followed by
     * this call before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the event under eventos/<key> with an end one hour (3,600,000 ms) after its start,
     * and its coordinates under eventos/geofire/<key>; the edit test later expects the desc "d",
     * address "Rua 1", place name "Igreja" and place id "p1" set here to survive an edit.
     */
    private static void putEvent(String key, String name, long start, double lat, double lng) {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("eventos").child(key).setValue(new Evento(name, "d", "u1", "Rua 1", start, start + 3600000, "Igreja", "", "p1", 0));
        new GeoFire(root.child("eventos").child("geofire")).setLocation(key, new GeoLocation(lat, lng));
    }

    /**
     * The anonymous listener can only assign to a final array, hence the one-slot holder; the
     * result stays null when the path has no value or the callback has not run by the time idle()
     * returns.
     */
    private static Evento read(String path) {
        Evento[] out = new Evento[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(Evento.class); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    /** The tests' geocoder: one place for any address, and the thread that asked for it. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so afterSave can read the thread after the save; afterSave also resets it so one
         * test's lookup is never seen by the next.
         */
        static Thread caller;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            caller = Thread.currentThread();
            Address place = new Address(Locale.ROOT);
            place.setLatitude(-23.55);
            place.setLongitude(-46.63);
            return Collections.singletonList(place);
        }
    }

    /** The screen the save opens, once the address lookup off the main thread is done. */
    private static Intent afterSave(Activity activity) throws InterruptedException {
        // Polls up to 200 × 10 ms, about two seconds, running main-thread work each round until
        // the save starts its next screen.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) { Thread.sleep(10); idle(); }
        Thread caller = PlaceGeocoder.caller;
        PlaceGeocoder.caller = null;
        assertNotNull("the address was not looked up", caller);
        // Fails if the lookup ran on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), caller);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device's location in the tests: the centre the seeded events are near. */
    private static Location here() {
        // Near the seeded events: the "near" and "past" events differ from it by a few thousandths
        // of a degree, while "far" sits more than two degrees of latitude away.
        Location here = new Location("test");
        here.setLatitude(-23.55);
        here.setLongitude(-46.63);
        return here;
    }

    @Test
    public void nearbyEventsAreTheUpcomingOnesWithinTheRadius() {
        // Only "near" is both upcoming (one day ahead) and close; "past" is close but started two
        // days ago, and "far" is upcoming but far away, so one row is expected.
        long now = System.currentTimeMillis();
        putEvent("near", "Culto perto", now + DAY, -23.551, -46.634);
        putEvent("past", "Culto passado", now - 2 * DAY, -23.552, -46.633);
        putEvent("far", "Culto longe", now + DAY, -22.906, -43.172);
        MainIgrejasActivity activity = Robolectric.buildActivity(MainIgrejasActivity.class).setup().get();
        idle();
        EventMapFragment fragment = (EventMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.igrejas_container);
        // The location is pushed into the map fragment by hand, which starts the radius query
        // around here().
        fragment.onLocationChanged(here());
        idle();

        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measure specs of 0 are UNSPECIFIED; the layout pass then creates the row views so child
        // 0 can be read and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Culto perto", ((TextView) list.getChildAt(0).findViewById(R.id.nameText)).getText().toString());
        list.getChildAt(0).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowEventActivity.class.getName(), show.getComponent().getClassName());
        // The show screen receives the event's database key under the extra "key".
        assertEquals("near", show.getStringExtra("key"));
    }

    @Test
    public void nearbyChurchesAreTheOnesWithinTheRadius() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Each row is key, name, latitude and longitude; c1 is near here() and c2 is the far
        // point, so one church should be listed.
        for (String[] c : new String[][]{{"c1", "Igreja da Praça", "-23.553", "-46.631"}, {"c2", "Igreja do Porto", "-22.906", "-43.172"}}) {
            Igreja igreja = new Igreja();
            igreja.place_name = c[1];
            igreja.place_id = c[0];
            root.child("igrejas").child(c[0]).setValue(igreja);
            // Church locations go under igrejas/geofire, beside the church records, mirroring the
            // event layout.
            new GeoFire(root.child("igrejas").child("geofire")).setLocation(c[0], new GeoLocation(Double.parseDouble(c[2]), Double.parseDouble(c[3])));
        }
        MainIgrejasActivity activity = Robolectric.buildActivity(MainIgrejasActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.igrejas_tabs);
        // Tab 1 swaps the container to the churches fragment; idling lets that change run before
        // the fragment is looked up.
        tabs.getTabAt(1).select();
        idle();
        TelnoLorFragment fragment = (TelnoLorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.igrejas_container);
        fragment.onLocationChanged(here());
        idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void ownerDeletesEventFromShowScreen() {
        // The signed-in user's uid is used both as the event's owner extra and in the
        // users/<uid>/eventos path.
        String uid = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        long start = System.currentTimeMillis() + DAY;
        putEvent("k1", "Culto", start, -23.55, -46.63);
        // The user's own list links to the event, so deleting it must also remove this entry.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/eventos/k1").setValue(true);
        idle();
        // The show screen is opened with the event fields as extras, as a tapped list row would
        // send them.
        Intent intent = new Intent().putExtra("key", "k1").putExtra("nome", "Culto").putExtra("uid", uid)
                .putExtra("dataini", start).putExtra("datafim", start + 3600000).putExtra("url_image", "").putExtra("place_id", "p1");
        ShowEventActivity activity = Robolectric.buildActivity(ShowEventActivity.class, intent).setup().get();
        activity.findViewById(R.id.apagarEvento).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(read("eventos/k1"));
        // GeoFire keeps coordinates under the key's "l" child, so a null here means the location
        // entry was removed too.
        assertNull(read("eventos/geofire/k1/l"));
        assertNull(read("users/" + uid + "/eventos/k1"));
        // After deleting, the owner is sent back to the main churches screen.
        assertEquals(MainIgrejasActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A shared link to an event that was since deleted opens the screen empty. */
    @Test
    public void linkToADeletedEventOpensTheScreenEmpty() {
        // Only an "id" extra is given, for a key with no event in the database, so the description
        // must stay empty.
        ShowEventActivity show = Robolectric.buildActivity(ShowEventActivity.class, new Intent().putExtra("id", "gone")).setup().get();
        idle();
        assertEquals("", ((TextView) show.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void aNewEventIsSavedWithItsDatesAndGeocodedPlace() throws Exception {
        String uid = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        AddEventActivity activity = Robolectric.buildActivity(AddEventActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.title_input_text)).setText("Vigília");
        ((EditText) activity.findViewById(R.id.description_input_text)).setText("Oração");
        ((EditText) activity.findViewById(R.id.place_name_text)).setText("Igreja");
        ((EditText) activity.findViewById(R.id.address_text)).setText("Rua 1");
        // Opens the start and then the end date row; each row's picker dialog has its accept
        // button pressed twice before the next row is opened.
        for (int row : new int[]{R.id.init_data_layout, R.id.end_data_layout}) {
            activity.findViewById(row).performClick();
            Button accept = ShadowDialog.getLatestDialog().findViewById(R.id.accept_date_picker_button);
            accept.performClick();
            accept.performClick();
        }
        activity.findViewById(R.id.save_button).performClick();

        // Waits for the geocoding save to finish and checks that it returns to the main screen.
        assertEquals(MainIgrejasActivity.class.getName(), afterSave(activity).getComponent().getClassName());
        // A fresh user owns just this one event, so the first key in their event map is the new
        // event's key.
        Map<?, ?> mine = (Map<?, ?>) Stores.read(FirebaseDatabase.getInstance().getReference("users/" + uid + "/eventos"));
        String key = (String) mine.keySet().iterator().next();
        Evento saved = read("eventos/" + key);
        assertEquals("Vigília", saved.nome);
        assertEquals("Igreja", saved.place_name);
        // GeoFire stores the location as l = [latitude, longitude], so index 0 must be the
        // geocoder's -23.55, within 1e-9.
        assertEquals(-23.55, (Double) Stores.read(FirebaseDatabase.getInstance().getReference("eventos/geofire/" + key + "/l/0")), 1e-9);
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void editKeepsTheFieldsItDoesNotChangeAndSavesWeekly() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        long start = System.currentTimeMillis() + DAY;
        putEvent("k2", "Culto", start, -23.55, -46.63);
        idle();
        // The edit screen loads the event by its "key" extra; idling lets that load fill the
        // fields before they are changed.
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class, new Intent().putExtra("key", "k2")).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.title_input_text)).setText("Culto de louvor");
        ((Spinner) activity.findViewById(R.id.category_spinner)).setSelection(1);
        idle();
        activity.findViewById(R.id.save_button).performClick();
        // The return value is not checked; the call waits for the save and asserts the geocode ran
        // off the main thread.
        afterSave(activity);

        Evento saved = read("eventos/k2");
        assertEquals("Culto de louvor", saved.nome);
        assertEquals("d", saved.desc);
        assertEquals("Rua 1", saved.endereco);
        // Fields the edit screen did not touch, including the exact start time, must keep the
        // values putEvent wrote.
        assertEquals(start, saved.dataini);
        assertEquals("Igreja", saved.place_name);
        assertEquals("p1", saved.place_id);
        ShowEventActivity show = Robolectric.buildActivity(ShowEventActivity.class, new Intent().putExtra("id", "k2")).setup().get();
        idle();
        assertEquals(show.getString(R.string.weekly), ((TextView) show.findViewById(R.id.frequencia)).getText().toString());
    }
}
