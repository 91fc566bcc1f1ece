/*
 * Checks that the map screen for the chosen journey ("mapa" set to 1 in the Options preferences)
 * draws three markers joined by a three-point polyline. It then checks that tapping the middle
 * marker and pressing the dialog's negative button stores book "44N", chapter 16 and verse 12, and
 * starts YourAppMainActivityDrawer.
 */
package com.pelnevio.bibleoffline_pt_ra.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class MapaTest {
    @Test
    public void markerOfTheChosenJourneyOpensItsVerse() {
        SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
        // commit() writes synchronously, so the value is stored before the activity below is set
        // up.
        prefs.edit().putInt("mapa", 1).commit();
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        // A one-element array lets the lambda hand the map out, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMapAsync(m -> map[0] = m);
        // Draining the main looper runs posted work, including the getMapAsync callback, before
        // map[0] is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, map[0].getMarkers().size());
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        // Index 1 is the middle one of the three markers.
        map[0].clickMarker(map[0].getMarkers().get(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("44N", prefs.getString("livro", null));
        assertEquals(16, prefs.getInt("cap", 0));
        assertEquals(12, prefs.getInt("ver", 0));
        // The shadow records started intents; this one must name the drawer activity.
        assertEquals(YourAppMainActivityDrawer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
