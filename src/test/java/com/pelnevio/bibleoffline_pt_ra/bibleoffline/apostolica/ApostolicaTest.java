/*
 * Opens each Apostólica content screen with the intent its caller sends and checks what it shows,
 * mostly from files the test writes under unzipFolder/files in the app's files dir. Shared helpers
 * find views by type, lay out a list and tap its first row, and read the HTML a WebView was given;
 * listOpensPage chains these into one list-to-page check. Other tests cover prayers in Firebase
 * Realtime Database, a song list fetched from a LocalFileServer named by the Remote Config host,
 * the hub's entries, a video link and the subscription that downloads and unpacks the edition.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAddActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise.RPraiseMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.firebase.ui.auth.KickoffActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fileserver.LocalFileServer;

/** The Apostólica content screens, each through the intent its caller sends. */
@RunWith(HostRunner.class)
public class ApostolicaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void idle() {
        // Runs only the tasks already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(File file, String text) throws Exception {
        // Creates any missing parent folders, so tests can write deep content paths in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The first view of this type under v, depth first. */
    static <T extends View> T find(View v, Class<T> type) {
        // The root itself counts, so a match at v returns v before any child is searched.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Lays out the screen's list, taps the card of its first row and returns the intent that starts. */
    Intent tapFirst(Activity act) {
        RecyclerView rv = find(act.getWindow().getDecorView(), RecyclerView.class);
        // Exact 480 by 1600 specs give the list a definite size, so the layout pass binds the
        // first rows and position 0 has a view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        View row = rv.findViewHolderForAdapterPosition(0).itemView, card = row.findViewById(R.id.cardlist_item);
        (card != null ? card : row).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        // A screen that starts the next one from another context leaves nothing on the activity's
        // shadow, so the application's shadow is checked as a fallback.
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /** The page the screen's WebView was given. */
    static String page(Activity act) {
        // Reads the data of the last loadDataWithBaseURL call on the first WebView found, so
        // content loaded by loadUrl would not appear here.
        return shadowOf(find(act.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    /** A content list (as the hub starts it) of count rows; its first row opens inside with extra = item, showing dir/item.html. */
    void listOpensPage(Class<? extends Activity> list, int count, Class<? extends Activity> inside, String extra, String dir, String item) throws Exception {
        // The page body is just the folder name, so the final assert also proves that the inside
        // screen read from dir and not from another folder.
        write(new File(app.getFilesDir(), "unzipFolder/files/" + dir + "/" + item + ".html"), "<p>" + dir + "</p>");
        Activity act = Robolectric.buildActivity(list).setup().get();
        assertEquals(count, find(act.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
        Intent next = tapFirst(act);
        assertEquals(inside.getName(), next.getComponent().getClassName());
        // The chosen row's item name travels in the extra named by extra, for example livro for
        // the book introductions.
        assertEquals(item, next.getStringExtra(extra));
        // The inside screen is built with the exact intent the list sent, as the app would start
        // it.
        assertEquals("<p>" + dir + "</p>", page(Robolectric.buildActivity(inside, next).setup().get()));
    }

    @Test
    public void theStudiesListTheUnzippedPagesAndOpenOne() throws Exception {
        // With Graça.html written here and Fé.html written by listOpensPage, the folder holds two
        // studies, and Fé is expected in the first row.
        write(new File(app.getFilesDir(), "unzipFolder/files/estudos/Graça.html"), "<p>Favor</p>");
        listOpensPage(EstudosMainActivity.class, 2, EstudosInsideActivity.class, "item", "estudos", "Fé");
    }

    @Test
    public void theOfferingsOpenTheirPages() throws Exception {
        // The offerings list shows two rows, and its first row opens item 1 from the ofertas
        // folder.
        listOpensPage(OfertasMainActivity.class, 2, OfertasInsideActivity.class, "item", "ofertas", "1");
    }

    @Test
    public void theCharactersOpenTheirPages() throws Exception {
        listOpensPage(PersonagensMainActivity.class, 2, PersonagensInsideActivity.class, "item", "personagens", "1");
    }

    @Test
    public void theBookIntroductionsOpenTheBooksPage() throws Exception {
        // The book introduction list has 66 rows. Its first row passes 01O under livro and shows
        // capitulos/01O.html.
        listOpensPage(IntroCapituloAPOMainActivity.class, 66, IntroCapituloAPOActivity.class, "livro", "capitulos", "01O");
    }

    @Test
    public void theIntroductionShowsItsUnzippedPage() throws Exception {
        write(new File(app.getFilesDir(), "unzipFolder/files/introducao/introducao.html"), "<h1>Introdução</h1>");
        // Nothing is tapped here: the introduction screen loads introducao/introducao.html on
        // start.
        assertEquals("<h1>Introdução</h1>", page(Robolectric.buildActivity(IntroducaoAPOActivity.class).setup().get()));
    }

    @Test
    public void aPrayerIsSavedForTheSignedInUserAndListedAsUnread() {
        // Saving needs a signed-in user, and that user's uid keys the record checked below.
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        OracaoAddActivity add = Robolectric.buildActivity(OracaoAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.editText4)).setText("Pela família");
        // Calls the menu handler directly with the save item, as a tap on the toolbar action
        // would.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.saveTxt));
        idle();
        // The add screen finishes only after a save goes through, so isFinishing is the success
        // signal here and in the next test.
        assertTrue(add.isFinishing());

        OracaoAPOActivity list = Robolectric.buildActivity(OracaoAPOActivity.class).setup().get();
        idle();
        RecyclerView rv = list.findViewById(R.id.my_recycler_view);
        // The list screen shows the one prayer just saved.
        assertEquals(1, rv.getAdapter().getItemCount());
        FirebaseDatabase.getInstance().getReference().child("oracao").child(user.getUid())
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                        com.google.firebase.database.DataSnapshot p = s.getChildren().iterator().next();
                        assertEquals("Pela família", p.child("oracao").getValue(String.class));
                        assertEquals("ana@example.org", p.child("email").getValue(String.class));
                        assertEquals(Boolean.FALSE, p.child("lida").getValue(Boolean.class));
                    }
                    @Override public void onCancelled(com.google.firebase.database.DatabaseError e) { }
                });
        idle();
    }

    @Test
    public void aPrayerNeedsASignedInUserAndAText() {
        // While signed out, save keeps the screen open even though the text is filled in.
        FirebaseAuth.getInstance().signOut();
        OracaoAddActivity add = Robolectric.buildActivity(OracaoAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.editText4)).setText("Pedido");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.saveTxt));
        idle();
        assertFalse(add.isFinishing());

        FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        // Signed in, but with the text field left empty, save again keeps the screen open.
        add = Robolectric.buildActivity(OracaoAddActivity.class).setup().get();
        add.onOptionsItemSelected(new RoboMenuItem(R.id.saveTxt));
        idle();
        assertFalse(add.isFinishing());
    }

    @Test
    public void theDictionaryListsTheUnzippedTermsAndOpensOne() throws Exception {
        // The dictionary reads its terms from a JSON array of termo/texto pairs, and each pair
        // becomes one row.
        write(new File(app.getFilesDir(), "unzipFolder/files/dicionario/dicionario.json"),
                "[{\"termo\":\"Ágape\",\"texto\":\"Amor\"},{\"termo\":\"Bênção\",\"texto\":\"Favor\"}]");
        DicionarioMainActivity act = Robolectric.buildActivity(DicionarioMainActivity.class).setup().get();
        idle();
        RecyclerView rv = act.findViewById(R.id.rv_notes);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Unspecified measure specs still produce a layout pass, which binds row 0 so it can be
        // clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardlist_item).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        assertEquals(DicionarioInsideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ágape", next.getStringExtra("palavra"));
        assertEquals("Amor", next.getStringExtra("texto"));
    }

    @Test
    public void renascerPraiseReadsItsSongsFromTheBaseUrlAndOpensOne() throws Exception {
        File root = new File(app.getCacheDir(), "srv");
        // The file is served from the cache folder at res/xml/renascerpraise.json. Each top-level
        // entry holds a musicas list, and the screen shows one row per entry.
        write(new File(root, "res/xml/renascerpraise.json"),
                "[{\"musicas\":[{\"titulo\":\"Canção\",\"letra\":\"Aleluia\"}]},{\"musicas\":[{\"titulo\":\"Hino\",\"letra\":\"Glória\"}]}]");
        try (LocalFileServer server = LocalFileServer.start(root)) {
            // The host value points the screen at the local server, so the file above is what the
            // screen fetches.
            write(new File(app.getFilesDir(), "remote_config.json"), "{\"host\": \"" + server.url() + "\"}");
            RPraiseMainActivity act = Robolectric.buildActivity(RPraiseMainActivity.class).setup().get();
            RecyclerView rv = act.findViewById(R.id.recyclerView);
            // The list fills asynchronously, so this polls up to 100 times at 50 ms, about 5
            // seconds, until an adapter is set, idling between tries so callbacks run.
            for (int i = 0; i < 100 && rv.getAdapter() == null; i++) { Thread.sleep(50); idle(); }
            assertEquals(2, rv.getAdapter().getItemCount());
            Intent song = tapFirst(act);
            assertEquals(InboxDetailActivity.class.getName(), song.getComponent().getClassName());
            Activity detail = Robolectric.buildActivity(InboxDetailActivity.class, song).setup().get();
            // The detail screen takes the song's titulo as its title and shows its letra in the
            // first TextView under the content view.
            assertEquals("Canção", detail.getTitle().toString());
            assertTrue(((TextView) find(detail.findViewById(android.R.id.content), TextView.class)).getText().toString().contains("Aleluia"));
        }
    }

    @Test
    public void renascerPraiseShowsAnEmptyListWhenTheServerHasNone() throws Exception {
        File root = new File(app.getCacheDir(), "srv");
        // An empty server root has no renascerpraise.json, yet the screen still sets an adapter,
        // with zero rows.
        root.mkdirs();
        try (LocalFileServer server = LocalFileServer.start(root)) {
            write(new File(app.getFilesDir(), "remote_config.json"), "{\"host\": \"" + server.url() + "\"}");
            RPraiseMainActivity act = Robolectric.buildActivity(RPraiseMainActivity.class).setup().get();
            RecyclerView rv = act.findViewById(R.id.recyclerView);
            for (int i = 0; i < 100 && rv.getAdapter() == null; i++) { Thread.sleep(50); idle(); }
            assertEquals(0, rv.getAdapter().getItemCount());
        }
    }

    @Test
    public void aVideoTheStandInPlayerCannotPlayOpensAsAWebPage() {
        Intent intent = new Intent(app, com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity.class)
                .putExtra("EXTRALINK", "abc123").putExtra("EXTRATITLE", "Culto");
        Activity act = Robolectric.buildActivity(com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity.class, intent).setup().get();
        idle();
        // The intent that starts wraps the web intent in EXTRA_INTENT, which carries the address,
        // and the video screen then finishes itself.
        Intent web = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://youtu.be/abc123", web.getDataString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void theHubOpensTheScreenOfEachEntry() {
        ApostolicaMainActivity hub = Robolectric.buildActivity(ApostolicaMainActivity.class).setup().get();
        RecyclerView rv = hub.findViewById(R.id.recyclerViewApostolica);
        // The hub lists ten entries. Position 4 opens the dictionary, and position 7 opens the
        // home drawer with classw set to newplanoapo.
        assertEquals(10, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        rv.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(DicionarioMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        rv.findViewHolderForAdapterPosition(7).itemView.performClick();
        Intent plans = shadowOf(hub).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), plans.getComponent().getClassName());
        assertEquals("newplanoapo", plans.getStringExtra("classw"));
    }

    @Test
    public void theSubscriptionStaysUnpaidUntilTheStoreReportsItOwnedThenInstallsTheEdition() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("Options", 0);
        File root = new File(app.getCacheDir(), "srv");
        new File(root, "tapostolica").mkdirs();
        // The archive holds bancodedados/apostolica.sql with known text, so the final assert can
        // confirm the download was unpacked into place.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "tapostolica/apostolica.zip")))) {
            zip.putNextEntry(new ZipEntry("bancodedados/"));
            zip.putNextEntry(new ZipEntry("bancodedados/apostolica.sql"));
            zip.write("edição".getBytes(StandardCharsets.UTF_8));
        }
        // Created ahead of time so the edition's split file has a folder to land in.
        new File(app.getDataDir(), "databases").mkdirs();
        File split = new File(app.getDataDir(), "databases/apostolica.split");
        try (LocalFileServer server = LocalFileServer.start(root)) {
            write(new File(app.getFilesDir(), "remote_config.json"), "{\"host\": \"" + server.url() + "\"}");
            SubApostolicaActivity act = Robolectric.buildActivity(SubApostolicaActivity.class).setup().get();
            idle();
            assertEquals(app.getString(R.string.applecomprarsub3, "30"), ((Button) act.findViewById(R.id.btnSubscribeSecondary)).getText().toString());
            act.findViewById(R.id.btnSubscribe).performClick();
            idle();
            // A plain tap on subscribe leaves compra_apostolica false; only the store's answer
            // below sets it.
            assertFalse(prefs.getBoolean("compra_apostolica", false));

            // the paid path, set by this test alone: the purchase listener the screen hands to billing
            Field f = SubApostolicaActivity.class.getDeclaredField("billingUpdateListener");
            f.setAccessible(true);
            ((PurchasesUpdatedListener) f.get(act)).onPurchasesUpdated(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
            assertTrue(prefs.getBoolean("compra_apostolica", false));
            Intent next = null;
            // The download finishes asynchronously, so this polls for about 5 seconds for the next
            // screen, which must be the FirebaseUI sign-in KickoffActivity.
            for (int i = 0; i < 100 && next == null; i++) { Thread.sleep(50); idle(); next = shadowOf(act).getNextStartedActivity(); }
            assertEquals(KickoffActivity.class.getName(), next.getComponent().getClassName());
        }
        // This runs after the server is closed, so the zip entry's bytes must already sit in
        // databases/apostolica.split and versaob must already be switched to apostolica.
        assertEquals("edição", new String(Files.readAllBytes(split.toPath()), StandardCharsets.UTF_8));
        assertEquals("apostolica", prefs.getString("versaob", ""));
    }
}
