/*
 * Exercises the screens the drawer home leads to by driving its NavigationView, the lists its
 * fragments show, and the intents each tap records in Robolectric. drawerEntry switches the home
 * to a menu destination and returns the view of the fragment then shown. profileEntry builds on it
 * to tap one row of the profile list and hand back the started intent. Pushes are fed through the
 * messaging service and read back in the inbox. The Mais list is checked once with the split
 * setting off and once with it on. The tests check where each entry leads, from settings to the
 * home chooser and from back to the closing screen, rather than the screens' own content.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.firebase.MyFirebaseMessagingService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fechar.FecharActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.MainIgrejasActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MeusPlanosActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.EscolherVersaoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens the homes open: the Mais tab's, messages (the pushes kept) and settings from the profile tab, the closing screen on back. */
@RunWith(HostRunner.class)
public class HomeEntriesTest {

    /**
     * Navigation and fragment transactions are posted to the main looper, so each step that
     * switches screens must be followed by this before views are looked up.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer home's entry with this id and returns the screen it shows. */
    private static android.view.View drawerEntry(YourAppMainActivityDrawer home, int id) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        // performIdentifierAction only queues the navigation; without this idle the host would
        // still show the previous fragment.
        idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The primary navigation fragment is the destination currently shown; requireView throws
        // if that fragment has no view yet.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    /** Taps the profile tab's entry at this position (1 messages, 6 settings) and returns what it starts. */
    private static Intent profileEntry(int position) {
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        idle();
        RecyclerView list = drawerEntry(home, R.id.bibliaFragment).findViewById(R.id.recyclerView);
        // The row is created with view type 0 and bound directly, so no measure or layout is
        // needed; this relies on the tapped row using view type 0.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        row.itemView.performClick();
        // Returns null if the tap started nothing, which then fails the caller's first assertion.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The profile's rows wrap their content, so messages and settings show on one screen. */
    @Test
    public void profileRowsFitOnOneScreen() {
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        idle();
        RecyclerView list = drawerEntry(home, R.id.bibliaFragment).findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition only returns rows that were laid out, so laying out at
        // 1080x1920 and finding position 6 shows rows 0 to 6 fit on one phone-sized screen.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.findViewHolderForAdapterPosition(6) != null);
    }

    @Test
    public void messagesEntryOpensTheInboxWhichSaysThereAreNone() {
        Intent open = profileEntry(1);
        assertEquals(InboxMainActivity.class.getName(), open.getComponent().getClassName());
        Activity inbox = Robolectric.buildActivity(InboxMainActivity.class, open).setup().get();
        assertEquals(inbox.getString(R.string.more_mensagens), inbox.getTitle().toString());
        // With no messages the inbox's first content child is a TextView holding the empty message
        // rather than a list.
        TextView shown = (TextView) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(inbox.getString(R.string.inbox_vazia), shown.getText().toString());
    }

    /** The Mais tab lists its screens, with the reader and with the split reader: My plans opens through the home's push route; the churches, the academy and the Caminho course at once. */
    @Test
    public void moreTabRowsOpenTheirScreens() {
        for (boolean split : new boolean[]{false, true}) {
            // The setting is committed before the home is built so each pass sees its own value
            // from the start.
            RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean("split", split).commit();
            YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
            idle();
            ListView list = (ListView) drawerEntry(home, R.id.moreFragment);
            // Seventeen rows, with My plans at position 9; the same positions are expected in both
            // passes.
            assertEquals(17, list.getAdapter().getCount());
            assertEquals(home.getString(R.string.menu_meusplanos), list.getAdapter().getItem(9));
            // Passing a null view is enough because the list's click listener is given position
            // and id directly.
            list.performItemClick(null, 9, 9);
            Intent route = shadowOf(home).getNextStartedActivity();
            assertEquals("meusplanos", route.getStringExtra("classw"));
            // My plans goes through a new home started with classw set to meusplanos, and that
            // routed home is the one that starts MeusPlanosActivity.
            YourAppMainActivityDrawer routed = Robolectric.buildActivity(YourAppMainActivityDrawer.class, route).setup().get();
            idle();
            assertEquals(MeusPlanosActivity.class.getName(), shadowOf(routed).getNextStartedActivity().getComponent().getClassName());
            // getNextStartedActivity pops the oldest recorded start, and each earlier one was
            // already taken, so every assertion sees the intent of the tap just made.
            list.performItemClick(null, 10, 10);
            assertEquals(MainIgrejasActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            list.performItemClick(null, 3, 3);
            assertEquals(AcademiaMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            list.performItemClick(null, 5, 5);
            assertEquals(CaminhoMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pushedMessagesListInTheInboxNewestFirstAndOpenInTheDetail() {
        // Vermelho is not used; Plano is pushed before Versículo, so newest-first ordering puts
        // Versículo on top.
        for (String title : new String[]{"Plano", "Versículo"}) {
            Bundle push = new Bundle();
            // gcm.n.title and gcm.n.body are the FCM notification keys RemoteMessage reads as the
            // notification's title and body.
            push.putString("gcm.n.title", title);
            push.putString("gcm.n.body", title + " de hoje");
            // A fresh service instance per message, so the inbox can only show both if each
            // message is stored outside the service.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        }
        InboxMainActivity inbox = Robolectric.buildActivity(InboxMainActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
        // Exactly two, as each test starts with a fresh application and no earlier messages.
        assertEquals(2, list.getCount());
        // getView builds row 0 on its own, giving a real view to pass to the click and read the
        // title from.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Versículo", ((TextView) newest.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(newest, 0, 0);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        // The detail gets the body through the conteudo extra and shows the title as its own
        // title.
        assertEquals("Versículo de hoje", open.getStringExtra("conteudo"));
        assertEquals("Versículo", Robolectric.buildActivity(InboxDetailActivity.class, open).setup().get().getTitle().toString());
    }

    @Test
    public void settingsEntriesLeadToTheReadingSettingsAndTheHomeChooser() throws Exception {
        Intent open = profileEntry(6);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        // The settings screen is opened straight at its general fragment via PreferenceActivity's
        // show-fragment extra.
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(), open.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        idle();
        // The general fragment is the first native fragment; its preferences sit in the standard
        // android.R.id.list ListView.
        ListView prefs = settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        // Preference 0 leads to the font screen and preference 1 to the chooser.
        prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
        assertEquals(FontMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The home-style chooser: the bottom-nav home picked there is the one the next start opens.
        prefs.performItemClick(prefs.getAdapter().getView(1, null, prefs), 1, 1);
        Intent open2 = shadowOf(settings).getNextStartedActivity();
        assertEquals(EscolherVersaoActivity.class.getName(), open2.getComponent().getClassName());
        EscolherVersaoActivity chooser = Robolectric.buildActivity(EscolherVersaoActivity.class, open2).setup().get();
        // Picks the first image, then confirms with the first button.
        chooser.findViewById(R.id.imageOne).performClick();
        chooser.findViewById(R.id.firstButton).performClick();
        // Takes the activity the confirm starts off the queue; its target is not checked here.
        shadowOf(chooser).getNextStartedActivity();
        // StartTest.splashTo, given an empty intent, must now point at YourAppMainActivity, the
        // bottom-nav home.
        assertEquals(YourAppMainActivity.class.getName(), StartTest.splashTo(new Intent()).getComponent().getClassName());
    }

    @Test
    public void backAtTheHomeOpensTheClosingScreenWhoseLeaveEndsTheApp() {
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        idle();
        // onKeyDown must return true, meaning the home consumed back instead of letting the
        // activity finish.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FecharActivity.class.getName(), open.getComponent().getClassName());
        FecharActivity fechar = Robolectric.buildActivity(FecharActivity.class, open).setup().get();
        fechar.findViewById(R.id.fechar_sair).performClick();
        // After the leave tap the closing screen is finishing.
        assertTrue(fechar.isFinishing());
    }
}
