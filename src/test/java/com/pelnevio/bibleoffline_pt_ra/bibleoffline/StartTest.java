/*
 * Checks the app's entry points: the splash's choice of home and what it forwards, navigation from
 * the drawer home and the bottom-nav home, links, a push notification, the bookmark badge and the
 * home-style chooser. splashTo, also used by ScreenWalkTest, builds the splash and polls the main
 * looper and the application's started-activity queue, because the splash starts its home from a
 * worker. Tests speak to the app through the "Options" preferences, writing keys before a screen
 * is built and reading what it stored afterwards. Waits are bounded polls that sleep between
 * main-looper idles so background work can post its results.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.firebase.MyFirebaseMessagingService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.MoreFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewFragmentNewHOME;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasMainFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalIntroActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.EscolherVersaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The start: the splash's routing, the drawer home's entries and badges, the link the splash hands on. */
@RunWith(HostRunner.class)
public class StartTest {

    private static SharedPreferences prefs() {
        // Robolectric gives each test a fresh application, so values written here do not carry
        // into the next test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    /** Starts the splash and waits for its worker to start the home it picks. */
    static Intent splashTo(Intent launch) throws InterruptedException {
        // The controller is dropped; only the intent the splash starts matters.
        Robolectric.buildActivity(Splash.class, launch).setup();
        Intent next = null;
        // At most 200 polls with 20 ms sleeps, about 4 s of real time; null comes back if nothing
        // was started.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started activity takes it off the queue, so a later call returns
            // the one after.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void splashResetsCountersAndRoutesOnTheStoredMenuForwardingTheLaunch() throws Exception {
        // Non-zero counters let the test see the splash set them back to 0.
        prefs().edit().putInt("backstackkey_size", 4).putInt("tfragment_size", 2).commit();
        Intent launch = new Intent().putExtra("classw", "lang").setData(Uri.parse("https://bibliajfa.com.br/app/ara/joao/3/16"));
        Intent next = splashTo(launch);
        // With no escolheumenu stored the splash picks the drawer home and carries over the
        // launch's extra and link.
        assertEquals(YourAppMainActivityDrawer.class.getName(), next.getComponent().getClassName());
        assertEquals("lang", next.getStringExtra("classw"));
        assertEquals(launch.getData(), next.getData());
        assertEquals(0, prefs().getInt("backstackkey_size", -1));
        assertEquals(0, prefs().getInt("tfragment_size", -1));

        // escolheumenu 2: the bottom-nav home; the bare site address is not forwarded.
        prefs().edit().putInt("escolheumenu", 2).commit();
        next = splashTo(new Intent().setData(Uri.parse("https://bibliajfa.com.br")));
        assertEquals(YourAppMainActivity.class.getName(), next.getComponent().getClassName());
        // For the bare address the home's intent carries no data at all.
        assertEquals(null, next.getData());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // Nothing is stored, so this is the default drawer home.
        YourAppMainActivityDrawer drawer = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = drawer.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the entry as a tap would, without the drawer having to be
        // drawn open.
        nav.getMenu().performIdentifierAction(R.id.moreFragment, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.moreFragment, Navigation.findNavController(drawer, R.id.fragment_container)
                .getCurrentDestination().getId());
        nav.getMenu().performIdentifierAction(R.id.marcadores, 0);
        // The marcadores entry starts the bookmark list as its own activity, not as a navigation
        // destination.
        assertEquals(CardBookmark.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomNavTabsShowTheirScreens() {
        prefs().edit().putInt("escolheumenu", 2).commit();
        YourAppMainActivity home = Robolectric.buildActivity(YourAppMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView tabs = home.findViewById(R.id.navigation_view);
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        // Ids and fragment classes pair by position, and the size check below makes sure all of
        // the menu's items are covered.
        int[] ids = {R.id.placesFragment, R.id.devocionaisDestination, R.id.bibliaFragment, R.id.moreFragment, R.id.shootsFragment};
        Class<?>[] screens = {PlanosNewFragmentNewHOME.class, TemasMainFragment.class, PerfilFragment.class, MoreFragment.class, MainNewFragment.class};
        assertEquals(ids.length, tabs.getMenu().size());
        for (int i = 0; i < ids.length; i++) {
            // Selecting by id goes through the same selection listener as a tap on the tab.
            tabs.setSelectedItemId(ids[i]);
            shadowOf(Looper.getMainLooper()).idle();
            // The nav host's primary navigation fragment is the one it has made current.
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertEquals(ids[i], host.getNavController().getCurrentDestination().getId());
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.isVisible());
        }
    }

    @Test
    public void appLinkThroughTheSplashOpensTheDrawerHomesReaderAtTheLinkedVerse() throws Exception {
        // The splash's outgoing intent, still holding the link, is handed to a freshly built
        // drawer home.
        Intent home = splashTo(new Intent().setData(Uri.parse("https://bibliajfa.com.br/app/ara/salmos/23/4")));
        YourAppMainActivityDrawer drawer = Robolectric.buildActivity(YourAppMainActivityDrawer.class, home).setup().get();
        // Ten idles with 50 ms sleeps give the home about half a second to load the verse.
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        // Stored book code, chapter and verse must match the link's path; the defaults make a
        // missing value fail.
        assertEquals("19O", prefs().getString("livro", ""));
        assertEquals(23, prefs().getInt("cap", 0));
        assertEquals(4, prefs().getInt("ver", 0));
        // The verse text must appear somewhere in the window.
        assertTrue(texts(drawer.getWindow().getDecorView()).contains("Ainda que eu ande pelo vale"));
    }

    /** A dynamic link to /gepsal/ opens the SAL intro; a plain /caminhoperfeito/ link, which both link handlers know, its course once. */
    @Test
    public void linksOpenTheirScreenOnlyOnce() {
        // The first link carries its target in a link parameter next to the app's package name;
        // the second is the plain address.
        String[] links = {"https://links.example/?link=https://bibliajfa.com.br/gepsal/&apn=" + RuntimeEnvironment.getApplication().getPackageName(),
                "https://bibliajfa.com.br/caminhoperfeito/"};
        Class<?>[] screens = {SalIntroActivity.class, CaminhoMainActivity.class};
        for (int i = 0; i < links.length; i++) {
            Intent link = new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivityDrawer.class).setData(Uri.parse(links[i]));
            YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class, link).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The first start must be the expected screen and a second read must find none, so the
            // link opened exactly one screen.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    private static String texts(View v) {
        // Gathers the texts of all text views under v in child order, one per line; hidden views
        // are included.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    /** The drawer's bookmark badge counts bookmarks and highlights, and shows 0 once "Apagar tudo" removed them. */
    @Test
    public void drawerBadgeCountsBookmarksAndEmptiesAfterClearAll() {
        // One bookmark key and one colour key are stored before the home is built, so the badge
        // should count 2.
        prefs().edit().putString("bookmark_43_1_1", "x").putString("cores_43_1_2", "amarelo").commit();
        ActivityController<YourAppMainActivityDrawer> home = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup();
        NavigationView nav = home.get().findViewById(R.id.navigation_view);
        // The badge text view lives inside the menu item's action view.
        TextView badge = nav.getMenu().findItem(R.id.marcadores).getActionView().findViewById(R.id.badge);
        assertEquals("2", waitFor(badge, "2"));
        CardBookmark list = Robolectric.buildActivity(CardBookmark.class).setup().get();
        // Clear-all raises a confirmation dialog whose positive button does the removal.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear_all));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming the home is the pass after which the badge is expected to read 0.
        home.pause().resume();
        assertEquals("0", waitFor(badge, "0"));
    }

    /** The badges are counted off the main thread: waits up to 2 s for this text. */
    private static String waitFor(TextView badge, String text) {
        // At most 40 rounds of 50 ms, about 2 s, ending as soon as the text matches; an
        // interrupted sleep just starts the next round.
        for (int i = 0; i < 40 && !text.contentEquals(badge.getText()); i++) {
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The current text comes back either way, so on a timeout the assertion shows the value
        // actually shown.
        return badge.getText().toString();
    }

    @Test
    public void pushOpensTheHomeWithItsRoute() {
        // The payload holds a notification title and body plus the app's route keys classw,
        // livrow, capw and verw.
        Bundle push = new Bundle();
        push.putString("gcm.n.title", "Plano");
        push.putString("gcm.n.body", "Leitura de hoje");
        push.putString("classw", "plano");
        push.putString("livrow", "43N");
        push.putString("capw", "3");
        push.putString("verw", "16");
        // The service is created and the message handed straight to onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 0 is read, and the intent saved in its content
        // PendingIntent is unwrapped.
        Intent open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivityDrawer.class.getName(), open.getComponent().getClassName());
        assertEquals("plano", open.getStringExtra("classw"));
        assertEquals("16", open.getStringExtra("verw"));
    }

    /** The home-style chooser: tapping the bottom-nav picture and its button stores escolheumenu 2 and opens that home with the launch's extras. */
    @Test
    public void homeChooserStoresTheChoiceAndOpensThatHome() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), EscolherVersaoActivity.class).putExtra("classw", "lang");
        EscolherVersaoActivity chooser = Robolectric.buildActivity(EscolherVersaoActivity.class, launch).setup().get();
        android.widget.RadioButton bottomNav = chooser.findViewById(R.id.firstRadio);
        android.widget.RadioButton drawer = chooser.findViewById(R.id.secondRadio);
        // The drawer style is checked before any tap.
        assertTrue(drawer.isChecked());
        // Tapping the bottom-nav picture must check its radio button and clear the other.
        chooser.findViewById(R.id.imageOne).performClick();
        assertTrue(bottomNav.isChecked() && !drawer.isChecked());
        chooser.findViewById(R.id.firstButton).performClick();
        assertEquals(2, prefs().getInt("escolheumenu", 1));
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lang", next.getStringExtra("classw"));
        // The chooser must finish once it has started the chosen home.
        assertTrue(chooser.isFinishing());
    }
}
