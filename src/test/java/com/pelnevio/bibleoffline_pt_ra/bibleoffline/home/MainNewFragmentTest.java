/*
 * Drives the Bible reader fragment in a bare AppCompatActivity, along with the screens it opens:
 * chapter display, typeface, chapter navigation, highlights, bookmarks, notes, copy, share, audio,
 * the read button, the translation picker and the rating prompt. The shared "Options" preferences
 * are both input and output: open() writes the position to read, and actions are checked through
 * the keys they write, such as cores_, bookmark_ and read_ entries. The reader loads in the
 * background, so each step is followed by settle(), which alternates real sleeps with idling the
 * main looper. open() also creates the playback service and registers it for binding, and the
 * audio tests read that same instance through reflection.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.codemybrainsout.ratingdialog.RatingDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class MainNewFragmentTest {

    /**
     * Replaced by each open() call and registered as the bound playback service; the audio tests
     * inspect its mediaPlayer field.
     */
    private MediaPlaybackService service;

    /**
     * The preferences file that open() writes the position into and that the assertions read back.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    /** Opens the reader at book/chapter in a plain activity and lets its loader finish. */
    private MainNewFragment open(String book, int chapter) {
        // commit() writes synchronously, so the position is in place before the fragment starts;
        // open() always starts at verse 1.
        prefs().edit().putString("livro", book).putInt("cap", chapter).putInt("ver", 1).commit();
        // What the application does at start: the Facebook SDK the share dialog needs.
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The host binds the media browser to the app's own playback service.
        android.content.Intent bind = new android.content.Intent("android.media.browse.MediaBrowserService");
        // A fresh service on each call, with its binder registered for the playback service's
        // component so that a bind to that component returns it.
        service = Robolectric.buildService(MediaPlaybackService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class), service.onBind(bind));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainNewFragment fragment = new MainNewFragment();
        // commitNow() attaches the fragment synchronously, so its view exists once this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // Waits up to 50 more settle rounds, each with about 400 ms of real sleep, until the
        // adapter exists and holds at least one item.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) settle();
        return fragment;
    }

    /** Lets the reader's background load and the main looper finish. */
    private static void settle() {
        // Eight rounds of idling followed by a 50 ms sleep give background work about 400 ms; the
        // final idle runs anything posted during the last sleep.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the text of every visible TextView, depth first. Only each view's own visibility is
     * checked, so text inside a hidden parent is still collected.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void readsChapterWithHeadingAndVerseNumbers() {
        MainNewFragment f = open("43N", 1);
        RecyclerView list = f.requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        String shown = String.join("\n", texts(list));
        System.out.println(shown);
        assertTrue(shown, shown.contains("O Verbo"));
        // The verse number is followed by a space in the shown text, and the heading asserted
        // above appears among the same rows.
        assertTrue(shown, shown.contains("1 No princípio era o Verbo"));
    }

    /** The verse row at a list position, laid out. */
    private static View row(MainNewFragment f, int position) {
        // Adapter position p holds verse p + 1, as the highlight keys below show. The exact 1080
        // by 4000 layout creates the holders; without it the lookup returns null.
        RecyclerView list = f.requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.verse_text);
    }

    /** The typeface button labelled Mono, saved, makes the reader's verses monospace. */
    @Test
    public void monoTypefaceButtonGivesMonospaceVerses() {
        // The font screen is a separate activity; its choice is saved before open() builds a new
        // reader, which then shows it.
        android.app.Activity settings = Robolectric.buildActivity(com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity.class).setup().get();
        android.view.ViewGroup buttons = settings.findViewById(R.id.layoutSetting);
        // Clicks every direct TextView child of the settings layout whose text is exactly Mono.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (buttons.getChildAt(i) instanceof TextView && "Mono".contentEquals(((TextView) buttons.getChildAt(i)).getText())) buttons.getChildAt(i).performClick();
        settings.findViewById(R.id.saveSettings).performClick();
        assertEquals(android.graphics.Typeface.MONOSPACE, ((TextView) row(open("43N", 1), 1)).getTypeface());
    }

    /**
     * Clicks a view of the fragment, then settles so that the reload or dialog it triggers has
     * finished.
     */
    private static void click(MainNewFragment f, int id) {
        f.requireView().findViewById(id).performClick();
        settle();
    }

    @Test
    public void nextAndPreviousChapterWrapAtBookEnds() {
        MainNewFragment f = open("01O", 2);          // Genesis has 2 chapters in the sample
        // fabava moves forward: from the last chapter of 01O it goes to chapter 1 of 02O.
        click(f, R.id.fabava);
        assertEquals("02O", prefs().getString("livro", null));
        assertEquals(1, prefs().getInt("cap", 0));
        // open() is called again each time because the previous click rewrote the position in the
        // preferences.
        f = open("01O", 2);
        click(f, R.id.fabvol);
        assertEquals("01O", prefs().getString("livro", null));
        assertEquals(1, prefs().getInt("cap", 0));
        f = open("01O", 1);
        // fabvol moves back: from chapter 2 to chapter 1 of the same book, and from chapter 1 of
        // 01O it wraps to the last book, 66N, chapter 22.
        click(f, R.id.fabvol);
        assertEquals("66N", prefs().getString("livro", null));
        assertEquals(22, prefs().getInt("cap", 0));
    }

    @Test
    public void highlightWithBuiltInAndCustomColourIsSavedAndShown() {
        // One custom colour, stored as a hex string without alpha, is listed before the built-in
        // chips.
        prefs().edit().putStringSet("coresCustom", new java.util.HashSet<>(java.util.Collections.singletonList("123456"))).commit();
        MainNewFragment f = open("43N", 1);
        RecyclerView chips = f.requireView().findViewById(R.id.recyclerView2);
        // A 2000-pixel-wide layout makes holders exist for both chip positions clicked below.
        chips.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 2000, 200);
        row(f, 0).performClick();
        settle();
        // the selected verse is painted "cinza" until a chip is picked
        assertEquals(androidx.core.content.ContextCompat.getColor(f.requireContext(), R.color.greyA),
                ((android.graphics.drawable.ColorDrawable) row(f, 0).getBackground()).getColor());
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();   // after the one custom chip: amarelo
        settle();
        // Keys take the form cores_<book>_<chapter>_<verse>, with 42 as the book part for 43N. A
        // built-in colour is stored by its name and a custom one by its hex string.
        assertEquals("amarelo", prefs().getString("cores_42_1_1", null));
        row(f, 1).performClick();
        settle();
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();   // the custom colour
        settle();
        assertEquals("123456", prefs().getString("cores_42_1_2", null));
        // read back on the next load under the same key
        f = open("43N", 1);
        // The stored hex "123456" is shown fully opaque, as 0xFF123456.
        assertEquals(0xFF123456, ((android.graphics.drawable.ColorDrawable) row(f, 1).getBackground()).getColor());
    }

    @Test
    public void bookmarkAndUndo() {
        MainNewFragment f = open("43N", 1);
        // Position 2 is verse 3, hence the bookmark_42_1_3 key, whose value holds that verse's
        // text.
        row(f, 2).performClick();
        settle();
        click(f, R.id.imageButton9);
        assertTrue(prefs().getString("bookmark_42_1_3", "").contains("Todas as coisas foram feitas"));
        // The snackbar's undo action, found through the fragment's view, removes the saved
        // bookmark key again.
        f.requireView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        assertFalse(prefs().contains("bookmark_42_1_3"));
    }

    @Test
    public void noteOpensAnotacoesWithTheVerse() {
        // A note saved beforehand under the same key pattern for verse 4; the notes screen
        // receives its text as shareText3.
        prefs().edit().putString("anotacoes_42_1_4", "minha nota").commit();
        MainNewFragment f = open("43N", 1);
        row(f, 3).performClick();
        settle();
        click(f, R.id.imageButton14);
        android.content.Intent next = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew.class.getName(), next.getComponent().getClassName());
        assertEquals("43N", next.getStringExtra("livrod"));
        // capd is passed as an int, while verd is a String.
        assertEquals(1, next.getIntExtra("capd", 0));
        assertEquals("4", next.getStringExtra("verd"));
        assertEquals("minha nota", next.getStringExtra("shareText3"));
    }

    @Test
    public void copyPutsReferenceTextAndLinkOnTheClipboard() {
        MainNewFragment f = open("43N", 1);
        row(f, 1).performClick();
        settle();
        click(f, R.id.imageButton11);
        android.content.ClipboardManager cm = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text puts chapter:verse before the verse and ends with a link path made of
        // book, chapter and verse.
        assertTrue(copied, copied.contains("1:2 Ele estava no princípio com Deus."));
        assertTrue(copied, copied.endsWith("/43N/1/2"));
    }

    @Test
    public void shareSendsTextWithLinkOrOpensTheImageScreen() {
        MainNewFragment f = open("43N", 1);
        row(f, 1).performClick();
        settle();
        click(f, R.id.imageButton8);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The chooser that this item starts wraps the send intent in EXTRA_INTENT, which is where
        // the text is read from.
        d.getListView().performItemClick(null, 3, 3);   // other apps
        settle();
        android.content.Intent chooser = shadowOf(f.requireActivity()).getNextStartedActivity();
        String text = ((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("João 1:") && text.contains("2 Ele estava no princípio com Deus."));
        // Verse 2 is selected again before the image button is used.
        row(f, 1).performClick();
        settle();
        click(f, R.id.imageButton13);
        android.content.Intent image = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("43N", image.getStringExtra("livrod"));
        assertEquals("2", image.getStringExtra("verd"));
        // sver lists verses separated by semicolons; with a single verse it reduces to "2".
        assertEquals("2", image.getStringExtra("sver").replace(";", ""));
    }

    @Test
    public void shareImageDrawsTheVerseAndOpensTheChooser() throws Exception {
        // FileProvider keeps its roots in a static cache, which would still hold an earlier test's data dir.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity.class)
                .putExtra("livrod", "19O").putExtra("capd", "23").putExtra("verd", "1").putExtra("sver", "1;2");
        AppCompatActivity a = Robolectric.buildActivity(com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity.class, intent).setup().get();
        android.content.Intent chooser = shadowOf(a).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith("23:1,2"));
        // The rendered image is written to verse.png in the cache dir and must not be empty.
        assertTrue(new java.io.File(a.getCacheDir(), "verse.png").length() > 0);
    }

    @Test
    public void chapterAudioPlaysTheDownloadedMp3() throws Exception {
        // The file goes to <external files>/<package>/nvi/mp3/<book>_<chapter>.mp3, and the
        // leading slash stays part of the child path. An empty file is enough because only the
        // player's item URI is checked.
        java.io.File mp3 = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "/" + RuntimeEnvironment.getApplication().getPackageName() + "/nvi/mp3/43N_1.mp3");
        mp3.getParentFile().mkdirs();
        new java.io.FileOutputStream(mp3).close();
        MainNewFragment f = open("43N", 1);
        // imageButton12 reveals the audio controls.
        click(f, R.id.imageButton12);
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.audioControls).getVisibility());
        // Robolectric's framework MediaController does not carry transport controls to the session,
        // so the id the reader sends (<base>/audio/<version>/16/<book>_<chapter>.mp3) is handed on here.
        java.lang.reflect.Field cb = MediaPlaybackService.class.getDeclaredField("sessionCallback");
        cb.setAccessible(true);
        ((android.support.v4.media.session.MediaSessionCompat.Callback) cb.get(service))
                .onPlayFromMediaId(app.adapters2.ThemeUtils.getBaseUrl() + "/audio/nvi/16/43N_1.mp3", new android.os.Bundle());
        java.lang.reflect.Field player = MediaPlaybackService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        com.google.android.exoplayer2.ExoPlayer exo = (com.google.android.exoplayer2.ExoPlayer) player.get(service);
        // The player's first item is the local file and not the remote id that was passed in.
        assertEquals(android.net.Uri.fromFile(mp3), exo.getMediaItemAt(0).localConfiguration.uri);
    }

    @Test
    public void readButtonMarksTheChapterForProgressAndOpensTheConfirmation() {
        MainNewFragment f = open("43N", 1);
        RecyclerView list = f.requireView().findViewById(R.id.recyclerView);
        // A holder is created and bound by hand, so no layout pass is needed.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, list.getAdapter().getItemCount() - 2);   // the row before the copyright
        TextView read = row.itemView.findViewById(R.id.read);
        assertEquals(f.getString(R.string.button_read), read.getText().toString());
        read.performClick();
        // On a fresh store, marking saves read_43N_1 and a per-book total of 1.
        assertTrue(prefs().getBoolean("read_43N_1", false));
        assertEquals(1, prefs().getInt("readtotal_43N", 0));
        android.content.Intent next = shadowOf(f.requireActivity()).getNextStartedActivity();
        // The confirmation screen is built from the started intent and titles the chapter "João
        // 1".
        CheckViewActivity check = Robolectric.buildActivity(CheckViewActivity.class, next).setup().get();
        assertEquals("João 1", ((TextView) check.findViewById(R.id.checkViewTxt)).getText().toString());
    }

    /** The picker lists the bundled NVI and the downloaded ACF, not the absent ARA and NIV; picking ACF shows its verses. */
    @Test
    public void versionButtonOpensTheTranslationPicker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A one-verse bible table is built as a plain database, then gzipped into versions/acf.jpg
        // under the external files dir.
        java.io.File made = new java.io.File(app.getCacheDir(), "acf.db");
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(made, null);
        db.execSQL("CREATE TABLE bible (livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT)");
        db.execSQL("INSERT INTO bible VALUES ('43N', 1, 1, 'No princípio era aquele que é a Palavra')");
        db.close();
        java.io.File acf = new java.io.File(app.getExternalFilesDir(null), app.getPackageName() + "/versions/acf.jpg");
        acf.getParentFile().mkdirs();
        try (java.io.OutputStream gz = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(acf))) {
            java.nio.file.Files.copy(made.toPath(), gz);
        }
        AppCompatActivity home = Robolectric.buildActivity(com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer.class).setup().get();
        settle();
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.vbutton3).getActionView().findViewById(R.id.vbutton4).performClick();
        settle();
        SetListDialogFragment picker = (SetListDialogFragment) home.getSupportFragmentManager().findFragmentByTag("active_translations");
        android.widget.ListView versions = ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getListView();
        // The list has two entries, with ACF at index 1; choosing that index makes the next reader
        // show the ACF text.
        assertEquals(2, versions.getAdapter().getCount());
        assertEquals("ACF", versions.getAdapter().getItem(1));
        versions.performItemClick(null, 1, 1);
        settle();
        assertTrue(((TextView) row(open("43N", 1), 0)).getText().toString().endsWith("1 No princípio era aquele que é a Palavra"));
    }

    /** The drawer home's reader asks for a rating on its second start (session 2), not on the first. */
    @Test
    public void homeAsksForARatingOnTheSecondStart() {
        // Each setup() counts as one start of the drawer home; after the first, the latest dialog
        // must not be a RatingDialog.
        Robolectric.buildActivity(com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer.class).setup();
        settle();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof RatingDialog);
        Robolectric.buildActivity(com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer.class).setup();
        settle();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof RatingDialog && shown.isShowing());
        // The title is the rating library's own experience string.
        assertEquals(shown.getContext().getString(com.codemybrainsout.ratingdialog.R.string.rating_dialog_experience),
                ((RatingDialog) shown).getTitleTextView().getText().toString());
    }

    @Test
    public void nivAudioStaysLockedUnpaid() throws Exception {
        // With versaob set to niv, the audio button shows a dialog and the player receives no
        // media item.
        prefs().edit().putString("versaob", "niv").commit();
        MainNewFragment f = open("43N", 1);
        click(f, R.id.imageButton12);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        java.lang.reflect.Field player = MediaPlaybackService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(0, ((com.google.android.exoplayer2.ExoPlayer) player.get(service)).getMediaItemCount());
    }
}
