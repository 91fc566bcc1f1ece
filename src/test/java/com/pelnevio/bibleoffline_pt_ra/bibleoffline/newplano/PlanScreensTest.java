/*
 * Robolectric tests of the plan screens beyond the local plan pager: the online-plan search, the
 * drawer home's plans tab, online plans read from Firestore and their per-item screens, apostolic
 * plans, the memorize screen, the whole-Bible plan and an older catalog. Most tests first seed
 * state the screens read. That state is remote_config.json in the files dir, the "Options"
 * SharedPreferences, Firestore documents or a SQLite file. Then they build the activity with
 * setup(), click views, and check the next started activity or the preference flags left behind. A
 * day's read state is kept in booleans named <plan>_<day>_<item> and a plan's start time in
 * <plan>_date, which several tests seed or assert. Helpers build Firestore item maps (item),
 * ModelParce items (parce) and the intent an online plan hands a day's item screen (dayItems).
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.firestore.FirebaseFirestore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.adapters2.PagerFragmentAdapter;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.Notification_APOPlano_Receiver;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.InfoAPOPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MemorizarMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault;
import fileserver.LocalFileServer;

/** Plan screens beside the local plan pager: catalog tab, search, online and apostolic plans, memorize, the whole-Bible plan. */
@RunWith(HostRunner.class)
public class PlanScreensTest {
    /**
     * Application context used for intents, preferences, files and database paths.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The search lists the online plan list of remote config, filters it by title and opens the tapped plan. */
    @Test
    public void searchFindsPlanAndOpensIt() throws Exception {
        // Both values are JSON text stored as strings inside the config object. The arrays are
        // parallel by index: code "salmos_joao" at index 1 goes with title "Salmos e João" at
        // index 1 and date_cod 3.
        JSONObject config = new JSONObject()
                .put("planos_online_destaque", "{\"string_cod\":[\"genesis2\",\"salmos_joao\"],\"date_cod\":[2,3],"
                        + "\"destaque\":[],\"cat_list\":[],\"cat_cod\":[]}")
                .put("planos_online_texto", "{\"string_titulo\":[\"Criação em 2 dias\",\"Salmos e João\"],"
                        + "\"string_descricao\":[\"Gênesis\",\"Salmos\"],\"string_cat\":[]}");
        // Written before the activity is built, since the search reads the config when it is
        // created.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        SearchPlanoActivity activity = Robolectric.buildActivity(SearchPlanoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The query is fed straight to the listener. "salmos" matches only entry 1 (title "Salmos
        // e João", description "Salmos"), so 2 items drop to 1.
        activity.onQueryTextChange("salmos");
        // Filter results may be posted to the main thread, so the looper is drained before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The list must be laid out, or the filtered row has no view holder to click.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReflexaoTextoActivityAnimation.class.getName(), next.getComponent().getClassName());
        // The plan code, not its title, is what the opened screen receives.
        assertEquals("salmos_joao", next.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
    }

    /** Remote config with plan codes but no texts yet: the search opens with an empty list. */
    @Test
    public void searchOpensWithoutPlanTexts() throws Exception {
        // Only planos_online_destaque is present, with no planos_online_texto. The search must
        // still open and show zero rows.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), new JSONObject()
                .put("planos_online_destaque", "{\"string_cod\":[\"genesis2\"],\"date_cod\":[2]}").toString().getBytes(StandardCharsets.UTF_8));
        SearchPlanoActivity activity = Robolectric.buildActivity(SearchPlanoActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * Measures and lays out the list at fixed bounds so view holders exist for clicking.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The plans screen of the drawer home lists remote config's plans; a plan's shared link opens that plan there. */
    @Test
    public void catalogTabListsPlansAndOpensLinkedPlan() throws Exception {
        // One featured plan (internet_boas) and one category "evangelhos" whose members are given
        // as one comma-joined string, "salmos_joao,apo_joao". These lead to the 1, 2 and 3 counts
        // asserted below.
        JSONObject config = new JSONObject()
                .put("planos_online_destaque", "{\"string_cod\":[\"salmos_joao\",\"internet_boas\",\"apo_joao\"],\"date_cod\":[3,2,2],"
                        + "\"destaque\":[\"internet_boas\"],\"cat_list\":[\"salmos_joao,apo_joao\"],\"cat_cod\":[\"evangelhos\"]}")
                .put("planos_online_texto", "{\"string_titulo\":[\"Salmos e João\",\"Boas-vindas\",\"João em 2 dias\"],"
                        + "\"string_descricao\":[\"Salmos\",\"Primeiros passos\",\"João\"],\"string_cat\":[\"Evangelhos\"]}");
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        // The plan screen is opened only to get a real share link from it, instead of
        // hand-building the link format.
        Intent open = new Intent(app, BoasVindasAnimation.class).putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boas");
        BoasVindasAnimation plan = Robolectric.buildActivity(BoasVindasAnimation.class, open).setup().get();
        plan.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        shadowOf(Looper.getMainLooper()).idle();
        // The share action starts a chooser, and the ACTION_SEND intent is unwrapped from its
        // EXTRA_INTENT.
        Intent send = shadowOf(plan).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is used as the data URI of the intent that opens the drawer home, as
        // following a link would.
        Intent link = new Intent(app, YourAppMainActivityDrawer.class).setData(Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT)));
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.destaque_dia_rec)).getAdapter().getItemCount());
        // The selected category lists its two member plans, split from the comma-joined string.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.categoria_select_rec)).getAdapter().getItemCount());
        assertEquals("Evangelhos", ((TextView) home.findViewById(R.id.categoria_txt2)).getText().toString());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.plano_rec)).getAdapter().getItemCount());
        // The clock is advanced 200 ms so work posted with a delay can run and start the linked
        // plan before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BoasVindasAnimation.class.getName(), next.getComponent().getClassName());
        assertEquals("internet_boas", next.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        // The tab total comes from date_cod by index: internet_boas is index 1 and date_cod[1] is
        // 2. It is handed on as the string "2".
        assertEquals("2", next.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL));
    }

    /** The apostolic plan's route opens the plans tab, whose progress list opens the started plan with its key as text. */
    @Test
    public void startedApostolicPlanOpensFromTheProgressList() throws Exception {
        JSONObject config = new JSONObject()
                .put("planos_online_destaque", "{\"string_cod\":[\"apo_joao\"],\"date_cod\":[2]}")
                .put("planos_online_texto", "{\"string_titulo\":[\"João em 2 dias\"],\"string_descricao\":[\"João\"]}");
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        // A <plan>_date timestamp marks apo_joao as started, which puts it in the progress list
        // read below.
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putLong("apo_joao_date", System.currentTimeMillis()).commit();
        // The "classw" extra chooses which part of the home screen opens. The value "newplanoapo"
        // is the same one the apostolic reminder puts in its content intent.
        Intent route = new Intent(app, YourAppMainActivityDrawer.class).putExtra("classw", "newplanoapo");
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class, route).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        laidOut(home.findViewById(R.id.destaque_rec)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PlanosApoActivityAnimation.class.getName(), open.getComponent().getClassName());
        // Here the plan key arrives under EXTRA_IMAGE, not EXTRA_PLANO.
        assertEquals("apo_joao", open.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE));
    }

    /**
     * One day item in the shape written to Firestore: a name, a "nota" payload (URL, reference or
     * media code) and a "namecod" type that chooses the screen opening it.
     */
    private static Map<String, Object> item(String name, String nota, String namecod) {
        Map<String, Object> item = new HashMap<>();
        item.put("name", name);
        item.put("nota", nota);
        item.put("namecod", namecod);
        return item;
    }

    /** An online plan has one tab per day; day 0's items come from planos/<code>/dias/000, one row under another; the FAB opens the first item's screen, which marks it read; a tapped row opens its own item. */
    @Test
    public void onlinePlanReadsDayItemsAndOpensThem() {
        // Field names "1" and "2" order the items. The test expects "Imagem do dia" as item 0 and
        // "Leitura" as item 1.
        Map<String, Object> day = new HashMap<>();
        day.put("1", item("Imagem do dia", "http://127.0.0.1:1/dia0.jpg", "imagem"));
        day.put("2", item("Leitura", "43N_1_1_3", "versiculo"));
        // Day 0 lives in document "000" under planos/internet_boas/dias. set() completes
        // asynchronously, so the test idles after building the activity.
        FirebaseFirestore.getInstance().collection("planos").document("internet_boas").collection("dias").document("000").set(day);
        // Here EXTRA_TAB_TOTAL is the String "2" (the day count). The item screens instead get an
        // int, the last day's index.
        Intent intent = new Intent(app, BoasVindasAnimation.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boas")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, "Boas-vindas")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, "2");
        BoasVindasAnimation activity = Robolectric.buildActivity(BoasVindasAnimation.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One pager tab per day, so a total of "2" gives 2 tabs.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        activity.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagemPlanoActivity.class.getName(), next.getComponent().getClassName());
        // The FAB hands the whole day's item list to the first item's screen.
        ArrayList<ModelParce> items = next.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL);
        assertEquals(2, items.size());
        // Two days turn into last-day index 1, passed as an int.
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, -1));
        // The day-0 tab fragment is fetched from the pager adapter. Its root view is the
        // RecyclerView of item rows, laid out so row 1 can be clicked.
        RecyclerView rows = laidOut((RecyclerView) ((PagerFragmentAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(0).getView());
        // Row 1 is the "versiculo" item, so NewPlanoTexto opens with EXTRA_TAB_VER 1.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPlanoTexto.class.getName(), tapped.getComponent().getClassName());
        assertEquals(1, tapped.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1));
        // The image screen is built from the exact intent the FAB produced, so it sees the same
        // extras.
        ImagemPlanoActivity image = Robolectric.buildActivity(ImagemPlanoActivity.class, next).setup().get();
        assertEquals("Imagem do dia", image.getTitle().toString());
        image.findViewById(R.id.primary_fab).performClick();
        // The key reads plan_day_item: "internet_boas_0_0" is day 0, item 0. It is set when the
        // image item's FAB is clicked.
        assertTrue(app.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("internet_boas_0_0", false));
        // After item 0 (imagem), the next item is a "versiculo", so the text screen opens.
        assertEquals(NewPlanoTexto.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }

    /** The apostolic list opens the plan's pager (one tab per entry of its array); the pager's FAB opens the day's reading, its menu the plan's info. */
    @Test
    public void apostolicPlanListOpensPlanAndInfo() {
        // The apostolic list has no seeded data. Its single row comes from the app's own
        // resources.
        PlanosApoActivity list = Robolectric.buildActivity(PlanosApoActivity.class).setup().get();
        RecyclerView rows = laidOut(list.findViewById(R.id.recyclerView));
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PlanosApoActivityAnimation.class.getName(), open.getComponent().getClassName());
        assertEquals("apo_joao", open.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        PlanosApoActivityAnimation plan = Robolectric.buildActivity(PlanosApoActivityAnimation.class, open).setup().get();
        // Opening the plan records its start date, so later screens treat it as started.
        assertTrue(app.getSharedPreferences("Options", Context.MODE_PRIVATE).contains("apo_joao_date"));
        assertEquals(2, ((ViewPager) plan.findViewById(R.id.planTextPager)).getAdapter().getCount());
        plan.findViewById(R.id.fab).performClick();
        Intent reader = shadowOf(plan).getNextStartedActivity();
        assertEquals(NewPlanoTexto.class.getName(), reader.getComponent().getClassName());
        assertEquals("apo_joao", reader.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        plan.onOptionsItemSelected(new RoboMenuItem(R.id.action_planoinfo));
        // The info screen is built from the intent the menu item started, so it gets the plan's
        // extras.
        InfoAPOPlanoActivity info = Robolectric.buildActivity(InfoAPOPlanoActivity.class, shadowOf(plan).getNextStartedActivity()).setup().get();
        assertEquals("João em 2 dias", ((TextView) info.findViewById(R.id.plantitleci)).getText().toString());
    }

    /** The memorize screen shows the verse of today's entry in memorize_verses, read from the bible DB. */
    @Test
    public void memorizeShowsVerseOfTheDay() {
        MemorizarMainActivity activity = Robolectric.buildActivity(MemorizarMainActivity.class).setup().get();
        // Day of year from pattern "D" (1 to 366). Past the array length it wraps once: with 365
        // entries, day 366 maps to entry 1. Entries are split on "|", and fields 1 and 2 appear in
        // the text as " - a.b: ".
        String[] refs = app.getResources().getStringArray(R.array.memorize_verses);
        int day = Integer.parseInt(new SimpleDateFormat("D").format(new Date()));
        if (day > refs.length) day -= refs.length;
        String[] ref = refs[day - 1].split("\\|");
        String shown = ((TextView) activity.findViewById(R.id.verseText)).getText().toString();
        assertTrue(shown, shown.contains(" - " + ref[1] + "." + ref[2] + ": "));
        // More than three characters beyond the prefix shows the verse text itself was read, not
        // just the reference.
        assertTrue(shown, shown.length() > (" - " + ref[1] + "." + ref[2] + ": ").length() + 3);
    }

    /** A version without today's verse (New Testament only): hiding words still works on the empty verse. */
    @Test
    public void memorizeWithoutTheVerseKeepsWorking() {
        // A bible table with a single row is created at the default version's path before the
        // activity opens, so today's verse is missing.
        File db = app.getDatabasePath(app.getString(R.string.default_version_path));
        db.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase sql = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE bible (capitulo, _id, livro, texto, versiculo)");
        sql.execSQL("INSERT INTO bible VALUES (1, 1, '43N', 'No princípio era o Verbo', 1)");
        sql.close();
        MemorizarMainActivity activity = Robolectric.buildActivity(MemorizarMainActivity.class).setup().get();
        // Hiding and showing words on an empty verse must not throw, and the text stays blank.
        activity.findViewById(R.id.knappPlus).performClick();
        activity.findViewById(R.id.knappMinus).performClick();
        assertEquals("", ((TextView) activity.findViewById(R.id.verseText)).getText().toString().trim());
    }

    /** The whole-Bible plan splits the sample DB's chapters over the months; saving shows today's chapters as check boxes. */
    @Test
    public void wholeBiblePlanListsTodaysChapters() {
        // config_first is set before the screen is created.
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean("config_first", true).commit();
        PlanoDefault activity = Robolectric.buildActivity(PlanoDefault.class).setup().get();
        activity.findViewById(R.id.plano_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout day = activity.findViewById(R.id.plano_scroll);
        assertTrue(day.getChildCount() > 0);
        String first = ((CheckBox) day.getChildAt(0)).getText().toString();
        // The first check box reads as a book name followed by a space and a chapter number, e.g.
        // "Gênesis 1".
        assertTrue(first, first.matches("\\S.* \\d+"));
    }

    /** The old two-tab catalog (no caller in the program; started plainly): remote config's featured plan, all plans, and a started plan's progress that opens it. */
    @Test
    public void oldCatalogListsPlansAndProgress() throws Exception {
        // This screen reads the single key plano_destaque, not the planos_online_* keys.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), "{\"plano_destaque\": \"salmos_joao\"}".getBytes(StandardCharsets.UTF_8));
        // The plan started now, with day 0 item 0 done. The progress row is expected to show
        // "33%".
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putLong("salmos_joao_date", System.currentTimeMillis()).putBoolean("salmos_joao_0_0", true).commit();
        PlanosNewActivity activity = Robolectric.buildActivity(PlanosNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.list_header_featured)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.list_all)).getAdapter().getItemCount());
        // Laid out so the progress row's view holder exists to read and click.
        RecyclerView progress = laidOut(activity.findViewById(R.id.list_progress));
        assertEquals(1, progress.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = progress.findViewHolderForAdapterPosition(0);
        assertEquals("33%", ((TextView) row.itemView.findViewById(R.id.cardItemPlanSubTitle)).getText().toString());
        row.itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReflexaoTextoActivityAnimation.class.getName(), open.getComponent().getClassName());
        assertEquals("salmos_joao", open.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
    }

    /**
     * Builds an item directly in the parcelable form that the item screens read from EXTRA_MODEL.
     */
    private static ModelParce parce(String name, String nota, String namecod) {
        ModelParce p = new ModelParce();
        p.setName(name);
        p.setNota(nota);
        p.setNamecod(namecod);
        return p;
    }

    /** The extras the online plan's FAB hands the screen of a day's first item (plan of 2 days: last day 1). */
    private Intent dayItems(Class<?> screen, int day, ModelParce... items) {
        return new Intent(app, screen)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boas")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, day)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 1)
                .putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, new ArrayList<>(java.util.Arrays.asList(items)));
    }

    /** A verse item of an online plan shows its reading; next marks it done and opens the day's next item on its type's screen. */
    @Test
    public void verseItemMovesOnToNextItem() {
        // Item 0 is a verse and item 1 an audio, so next should open AudioPlanoActivity at item 1.
        Intent intent = dayItems(NewPlanoTexto.class, 0, parce("Leitura", "43N_1_1_3", "versiculo"), parce("Meditação", "voz1", "audio"));
        NewPlanoTexto activity = Robolectric.buildActivity(NewPlanoTexto.class, intent).setup().get();
        activity.findViewById(R.id.fab).performClick();
        // Finishing item 0 of day 0 sets internet_boas_0_0.
        assertTrue(app.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("internet_boas_0_0", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlanoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1));
    }

    /** A video item plays its YouTube video; next marks it done and opens the day's next item. */
    @Test
    public void videoItemPlaysAndMovesOn() {
        Intent intent = dayItems(VideoPlanoActivity.class, 0, parce("Vídeo do dia", "abc123", "video"), parce("Meditação", "voz1", "audio"));
        VideoPlanoActivity activity = Robolectric.buildActivity(VideoPlanoActivity.class, intent).setup().get();
        assertEquals("Vídeo do dia", activity.getTitle().toString());
        activity.findViewById(R.id.playButton).performClick();
        // The video's nota is taken as a YouTube id and turned into a watch URL.
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.nextButton).performClick();
        assertTrue(app.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("internet_boas_0_0", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlanoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1));
    }

    /** An audio item downloads its mp3 from the file server and plays it through the bound playback service; done on the last day's last item cancels the plan's reminder. */
    @Test
    public void audioItemDownloadsPlaysAndMovesOn() throws Exception {
        Intent bind = new Intent(app, AudioPlaybackService.class);
        // The service is created by hand, and its binder is registered so the activity's
        // bindService connects to this same instance.
        AudioPlaybackService service = Robolectric.buildService(AudioPlaybackService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlaybackService.class), service.onBind(bind));
        // Every media source reports a 60000 ms duration with no preparation delay, which later
        // sets the seek bar's max.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File root = new File(app.getCacheDir(), "srv");
        File mp3 = new File(root, "mente_renovada/contents/voice_audio/voz1.mp3");
        mp3.getParentFile().mkdirs();
        // 2000 zero bytes are enough to check that the downloaded size matches.
        Files.write(mp3.toPath(), new byte[2000]);
        try (LocalFileServer server = LocalFileServer.start(root)) {
            Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), ("{\"host\": \"" + server.url() + "\"}").getBytes(StandardCharsets.UTF_8));
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // A daily alarm is armed first with request code "internet_boas".hashCode() and the
            // plan receiver. Its later absence shows the last item cancelled the matching
            // PendingIntent.
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, android.app.PendingIntent.getBroadcast(app, "internet_boas".hashCode(),
                    new Intent(app, Notification_Plano_Receiver.class), android.app.PendingIntent.FLAG_IMMUTABLE));
            // Day 1 with total 1 makes this the last day, and its only item is the last one.
            Intent intent = dayItems(AudioPlanoActivity.class, 1, parce("Meditação", "voz1", "audio"));
            AudioPlanoActivity activity = Robolectric.buildActivity(AudioPlanoActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.player_img2).performClick();
            Intent play = null;
            // Other services may be started before the play command, so started services are
            // drained until one has action_play. There are up to 100 rounds of 50 ms for the
            // download.
            for (int i = 0; i < 100 && (play == null || !"action_play".equals(play.getAction())); i++) { // the ad id service starts first
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                play = shadowOf(app).getNextStartedService();
            }
            assertEquals("action_play", play.getAction());
            // audio_url is a path relative to the external files dir, and its size must equal the
            // 2000 served bytes.
            assertEquals(2000, new File(app.getExternalFilesDir(null), play.getStringExtra("audio_url")).length());
            // Robolectric does not run started services, so the play command is delivered to the
            // service by hand.
            service.onStartCommand(play, 0, 1);
            // Advancing just over a second lets delayed player updates run before the playing
            // state and seek bar are read.
            shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
            assertTrue(service.isPlaying());
            assertEquals(60000, ((SeekBar) activity.findViewById(R.id.player_seek_bar)).getMax());
            activity.findViewById(R.id.fab).performClick();
            assertTrue(app.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("internet_boas_1_0", false));
            // Finishing the last item of the last day sets internet_boas_1_0, ends the screen and
            // removes the reminder alarm.
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
        }
    }

    /** The online plan's status button opens the catch-up screen; picking day 1 marks each of the two days' Firestore items read and makes day 1 today. */
    @Test
    public void onlinePlanCatchUpMarksDaysFromFirestore() {
        // Day 0 has two items and day 1 one, so catching up to day 1 must set three flags.
        Map<String, Object> day0 = new HashMap<>();
        day0.put("1", item("Imagem", "http://127.0.0.1:1/a.jpg", "imagem"));
        day0.put("2", item("Leitura", "43N_1_1_3", "versiculo"));
        FirebaseFirestore.getInstance().collection("planos").document("internet_boas").collection("dias").document("000").set(day0);
        FirebaseFirestore.getInstance().collection("planos").document("internet_boas").collection("dias").document("001")
                .set(java.util.Collections.singletonMap("1", item("Leitura", "19O_23", "versiculo")));
        Intent intent = new Intent(app, BoasVindasAnimation.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boas")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, "2");
        BoasVindasAnimation plan = Robolectric.buildActivity(BoasVindasAnimation.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        plan.findViewById(R.id.retry_button).performClick();
        Intent open = shadowOf(plan).getNextStartedActivity();
        assertEquals(CheckPlanoActivity.class.getName(), open.getComponent().getClassName());
        CheckPlanoActivity check = Robolectric.buildActivity(CheckPlanoActivity.class, open).setup().get();
        check.findViewById(R.id.selectDayButton).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // List position 1 picks day 1.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        android.content.SharedPreferences prefs = app.getSharedPreferences("Options", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("internet_boas_0_0", false) && prefs.getBoolean("internet_boas_0_1", false));
        assertTrue(prefs.getBoolean("internet_boas_1_0", false));
        // The start date is moved back one day: (now − date) / 86,400,000 ms rounds to 1.
        assertEquals(1, Math.round((System.currentTimeMillis() - prefs.getLong("internet_boas_date", 0)) / (24 * 3600e3)));
        // The catch-up screen finishes with result code 365.
        assertEquals(365, shadowOf(check).getResultCode());
    }

    /** Starting an apostolic plan with reminders on arms the daily alarm; when it fires, the receiver posts on channel "plano" and opens the plans. */
    @Test
    public void apostolicReminderIsScheduledAndPosts() {
        // pushplanoF = 1 turns reminders on. Without it, starting the plan is not expected to
        // schedule an alarm.
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putInt("pushplanoF", 1).commit();
        Intent intent = new Intent(app, PlanosApoActivityAnimation.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "apo_joao")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, "João em 2 dias");
        Robolectric.buildActivity(PlanosApoActivityAnimation.class, intent).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The alarm's PendingIntent is unwrapped to get the broadcast intent it would send.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Notification_APOPlano_Receiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is run directly with that intent, as if the alarm had fired.
        new Notification_APOPlano_Receiver().onReceive(app, fired);
        // The notification id is the plan key's hashCode.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("apo_joao".hashCode());
        assertEquals("plano", posted.getChannelId());
        // The content intent routes through "classw" = "newplanoapo", the same route the
        // progress-list test opens.
        assertEquals("newplanoapo", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("classw"));
    }
}
