/*
 * Host-side tests of ThemeUtils that run on the Robolectric application context. They cover book
 * codes, indexes and name tables, chapter counts, and themes and marker colours by mode. They also
 * cover base URLs read from a settings file and calendar-day differences. Each test asserts
 * concrete values, so a changed mapping in ThemeUtils fails here.
 */
package app.adapters2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(HostRunner.class)
public class ThemeUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookCodesAndIndexesMapBothWays() {
        assertEquals("01O", ThemeUtils.getBookCode(0));
        assertEquals("39O", ThemeUtils.getBookCode(38));
        assertEquals("40N", ThemeUtils.getBookCode(39));
        // Codes are the two-digit one-based position plus O up to the 39th book and N from the
        // 40th; every index round-trips through its code.
        for (int i = 0; i < 66; i++) assertEquals(i, ThemeUtils.getBookIndex(ThemeUtils.getBookCode(i)));
        // Deep links and pushes name the book by slug or name, e.g. "1-corintios" or "João 3:16".
        assertEquals("46N", ThemeUtils.toBookCode("1-corintios"));
        // Lookup also takes a name followed by a reference, or an English name; index 42 is the
        // 43rd book, code 43N.
        assertEquals(42, ThemeUtils.getBookIndex("João 3:16"));
        assertEquals(42, ThemeUtils.getBookIndex("john"));
        assertEquals("João", ThemeUtils.getBookNames("acf", context)[ThemeUtils.getBookIndex("43N")]);
        assertEquals("John", ThemeUtils.getBookNames("niv", context)[42]);
    }

    @Test
    public void chapterCountsFollowTheBookCode() {
        assertEquals(50, ThemeUtils.getChapterCount("01O"));
        assertEquals(150, ThemeUtils.getChapterCount("19O"));
        assertEquals(22, ThemeUtils.getChapterCount("66N"));
        int total = 0;
        for (int i = 0; i < 66; i++) total += ThemeUtils.getChapterCount(ThemeUtils.getBookCode(i));
        // The 66 books' counts must sum to 1189, so a wrong count in any one book fails this.
        assertEquals(1189, total);
    }

    @Test
    public void themeAndColoursFollowTheMode() {
        assertEquals(R.style.AppTheme_Dark, ThemeUtils.getThemeForMode(1, true));
        // Mode 15 gives the dark theme even with the second argument false.
        assertEquals(R.style.AppTheme_Dark, ThemeUtils.getThemeForMode(15, false));
        assertEquals(R.style.AppTheme_Colored, ThemeUtils.getThemeForMode(3, true));
        assertEquals(R.style.AppTheme_Light, ThemeUtils.getThemeForMode(0, true));
        // Mode 3 is coloured rather than dark, yet it takes white toolbar icons.
        assertTrue(ThemeUtils.usesWhiteToolbarIcons(3));
        assertFalse(ThemeUtils.isDarkMode(3));
        // An unmarked verse takes the reader's text colour; a marked one black or white for contrast.
        assertEquals(ContextCompat.getColor(context, R.color.reader_text_dark), ThemeUtils.getMarkerTextColor("transparent", context, 1));
        assertEquals(ContextCompat.getColor(context, R.color.verseYellow), ThemeUtils.getMarkerColor("amarelo", context));
        assertEquals(Color.BLACK, ThemeUtils.getMarkerTextColor("amarelo", context, 1));
        // A hex marker can take white text, just as the named yellow takes black.
        assertEquals(Color.WHITE, ThemeUtils.getMarkerTextColor("000080", context, 0));
    }

    @Test
    public void baseUrlComesFromTheSettingsFile() throws Exception {
        File settings = new File(context.getFilesDir(), "remote_config.json");
        // The host's trailing slash is trimmed, and the media URL appends /res to it.
        Files.write(settings.toPath(), "{\"host\":\"http://127.0.0.1:8080/\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1:8080", ThemeUtils.getBaseUrl());
        assertEquals("http://127.0.0.1:8080/res", ThemeUtils.getMediaBaseUrl());
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        Calendar late = Calendar.getInstance();
        late.set(2024, Calendar.MARCH, 1, 23, 30);
        Calendar early = Calendar.getInstance();
        early.set(2024, Calendar.MARCH, 3, 0, 15);
        // Times at 23:30 and 00:15 two days apart are under 25 hours apart, yet they count as 2
        // days because only calendar dates matter.
        assertEquals(2, ThemeUtils.daysBetween(late.getTime(), early.getTime()));
        // addDays moves by whole days, so the difference equals the days added.
        assertEquals(3, ThemeUtils.daysBetween(late.getTime(), ThemeUtils.addDays(late.getTime(), 3)));
    }
}
