/*
 * Starts each side screen of the reader with the intent its caller builds and checks what it
 * writes to the Options preferences or shows. The tap helper finds a RecyclerView by adapter class
 * and row count, lays it out and clicks a row, and idle runs the main looper after each step.
 * texts flattens every TextView on a screen into one string for contains checks. Later tests open
 * the list screens after saving, so the saved preference keys and the listed text are checked
 * together. Search also waits on a background load of the bundled Bible.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.app.SearchManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import app.adapters2.ThemeUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.BuscaResultActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters2.ChapterGridAdapter;
import app.adapters2.ItemAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity;
import org.junit.Before;
import org.junit.Test;
import com.facebook.internal.FacebookInitProvider;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's side screens, each started by the intent its caller sends. */
@RunWith(HostRunner.class)
public class ReaderScreensTest {
    /**
     * JUnit builds a new instance per test and Robolectric a new application, so this handle
     * always starts on empty Options.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);

    /** The host's part: a device creates the manifest's providers at start, Robolectric only when asked. */
    @Before
    public void startProviders() {
        // Registers the Facebook provider under its manifest authority before each test so the SDK
        // is set up before any screen needs it.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.pelnevio.bibleoffline_pt_ra.FacebookInitProvider");
    }

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The RecyclerView on screen whose adapter is of the given class and holds count rows (any, if count is 0). */
    private static RecyclerView list(View root, Class<?> adapter, int count) {
        // Depth-first search in child order: the first RecyclerView whose adapter has the given
        // class and, unless count is 0, that many items wins.
        if (root instanceof RecyclerView && adapter.isInstance(((RecyclerView) root).getAdapter())
                && (count == 0 || ((RecyclerView) root).getAdapter().getItemCount() == count)) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) root).getChildAt(i), adapter, count);
                if (r != null) return r;
            }
        }
        // No match gives null, on which tap fails with a NullPointerException.
        return null;
    }

    private void tap(Activity a, Class<?> adapter, int count, int position) {
        RecyclerView r = list(a.getWindow().getDecorView(), adapter, count);
        // Rows only get view holders once laid out, so the list is measured and laid out as a
        // 1080x1920 screen first.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        View row = r.findViewHolderForAdapterPosition(position).itemView;
        // Rows that hold a numberView are clicked there, otherwise on the whole row.
        View number = row.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.numberView);
        (number != null ? number : row).performClick();
        idle();
    }

    @Test
    public void pickerSavesBookChapterAndVerseAndOpensTheReader() {
        Activity a = Robolectric.buildActivity(LivroActivity.class, new Intent(RuntimeEnvironment.getApplication(), LivroActivity.class)).setup().get();
        idle();
        // Count 0 takes the first book list found, whatever its size.
        tap(a, ItemAdapter.class, 0, 0);
        assertEquals("01O", prefs.getString("livro", ""));
        // Chapter and verse grids share ChapterGridAdapter, so their item counts of 2 and 3 tell
        // them apart; positions are zero-based, so position 1 saves chapter 2 and position 2 saves
        // verse 3.
        tap(a, ChapterGridAdapter.class, 2, 1);
        assertEquals(2, prefs.getInt("cap", 0));
        tap(a, ChapterGridAdapter.class, 3, 2);
        assertEquals(3, prefs.getInt("ver", 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), next.getComponent().getClassName());
    }

    private static String texts(View root) {
        // Each TextView adds its text and a newline, hidden ones included, and buttons and edit
        // fields count since they extend TextView.
        if (root instanceof TextView) return ((TextView) root).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }

    /**
     * Laying out the decor view lets RecyclerViews create their rows, so their texts exist for
     * texts to collect.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void noteIsSavedUnderTheReadersKeyAndListed() {
        // shareText3 is given empty while the other extras carry the verse.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnotacoesNew.class)
                .putExtra("livrod", "19O").putExtra("capd", 23).putExtra("verd", "1")
                .putExtra("shareText", "O Senhor é o meu pastor").putExtra("shareText1", "Salmos 23:1").putExtra("shareText3", "");
        AnotacoesNew editor = Robolectric.buildActivity(AnotacoesNew.class, i).setup().get();
        ((EditText) editor.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.noteEdit)).setText("meu pastor");
        shadowOf(editor).clickMenuItem(com.pelnevio.bibleoffline_pt_ra.R.id.action_save);
        // The key joins book index, chapter and verse: anotacoes_, the index of 19O, then _23_1.
        assertEquals("meu pastor", prefs.getString("anotacoes_" + ThemeUtils.getBookIndex("19O") + "_23_1", null));

        CardNote list = Robolectric.buildActivity(CardNote.class, new Intent(RuntimeEnvironment.getApplication(), CardNote.class)).setup().get();
        idle();
        View root = list.getWindow().getDecorView();
        layOut(root);
        // The whole screen text is the failure message, so a miss shows what the list did show.
        assertTrue(texts(root), texts(root).contains("meu pastor"));
    }

    @Test
    public void markerIsSavedForEachSelectedVerseAndListed() {
        // Two verses, 1 and 3 of chapter 1, are selected together with their texts.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CoresNew.class)
                .putExtra("radif", new int[]{1, 0, 1}).putExtra("livrod", "43N").putExtra("capd", 1)
                .putExtra("versiculoArray", new String[]{"1", "3"})
                .putExtra("textoArray", new String[]{"No princípio era o Verbo", "Todas as coisas foram feitas"});
        CoresNew screen = Robolectric.buildActivity(CoresNew.class, i).setup().get();
        idle();
        Spinner spinner = screen.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.spinner);
        layOut(screen.getWindow().getDecorView());
        // Picking spinner entry 1 must save amarelo for both selected verses under cores_ keys of
        // book, chapter and verse.
        spinner.setSelection(1);
        idle();
        int book = ThemeUtils.getBookIndex("43N");
        assertEquals("amarelo", prefs.getString("cores_" + book + "_1_1", null));
        assertEquals("amarelo", prefs.getString("cores_" + book + "_1_3", null));

        // The bookmark list is opened with posicao at 1, the setting under which the marked verse
        // is expected to show.
        prefs.edit().putInt("posicao", 1).commit();
        CardBookmark list = Robolectric.buildActivity(CardBookmark.class, new Intent(RuntimeEnvironment.getApplication(), CardBookmark.class)).setup().get();
        idle();
        View root = list.getWindow().getDecorView();
        layOut(root);
        assertTrue(texts(root), texts(root).contains("No princípio era o Verbo"));
    }

    @Test
    public void searchStoresItsFiltersAndFindsVersesInTheBundledBible() throws Exception {
        NewBuscaActivity form = Robolectric.buildActivity(NewBuscaActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewBuscaActivity.class)).setup().get();
        ((RadioButton) form.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.radioOption2)).performClick();
        ((Switch) form.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.switchincompletos)).setChecked(false);
        // Choosing the second radio option stores 2 in pconf, and unchecking the switch stores
        // false at once, with no save step.
        assertEquals(2, prefs.getInt("pconf", -1));
        assertEquals(false, prefs.getBoolean("switchincompletos", true));

        // A second start with ACTION_SEARCH and a query stores the query as textpesq and passes on
        // to the results screen.
        form = Robolectric.buildActivity(NewBuscaActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "luz")).setup().get();
        assertEquals("luz", prefs.getString("textpesq", null));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(BuscaResultActivity.class.getName(), next.getComponent().getClassName());

        BuscaResultActivity results = Robolectric.buildActivity(BuscaResultActivity.class, next).setup().get();
        ListView lv = results.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.lvSearchResults);
        // Results load off the main thread; this polls up to 100 times at 100 ms, about 10 s,
        // idling each time so a posted adapter gets set.
        for (int t = 0; t < 100 && lv.getAdapter() == null; t++) { Thread.sleep(100); idle(); }
        // The bundled Bible must give exactly two verses for luz under the stored filters.
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void bookIntroShowsTheBundledTextOfTheReadersLanguage() {
        // The version is set before the screen starts, so the intro is read for that reader's
        // language.
        prefs.edit().putString("versaob", "nvi").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IntroducaoGeralActivity.class).putExtra("livro", "43N");
        Activity a = Robolectric.buildActivity(IntroducaoGeralActivity.class, i).setup().get();
        idle();
        assertEquals("João", ((TextView) a.findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.txtAutor)).getText().toString());
        assertTrue(texts(a.getWindow().getDecorView()).contains("O Evangelho que apresenta Jesus"));
    }

    /** The picker's intro button for a msgpt reader: the book's introducao row of the version's database. */
    @Test
    public void versionIntroShowsTheBooksRowOfTheVersionDatabase() {
        prefs.edit().putString("versaob", "msgpt").putString("livro", "19O").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IntroducaoMsgActivity.class).putExtra("livro", "19O");
        Activity a = Robolectric.buildActivity(IntroducaoMsgActivity.class, i).setup().get();
        // The title must be entry 18 of the zero-based msgpt book-name list, the nineteenth name.
        assertEquals(ThemeUtils.getBookNames("msgpt", a)[18], a.getTitle().toString());
        assertTrue(texts(a.getWindow().getDecorView()).contains("Salmos reúne cânticos e orações de Israel."));
    }
}
