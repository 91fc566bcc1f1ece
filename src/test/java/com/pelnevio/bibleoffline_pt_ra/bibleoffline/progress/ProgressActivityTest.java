/*
 * Checks the reading-progress screen: the overall percentage, per-group and per-book rows, the
 * dialog that marks a whole book read, and when the certificate opens. Each test seeds
 * readtotal_<book> chapter counts and compra_noads in "Options", opens the screen, and lays the
 * list out tall enough to bind the rows it reads. The list holds 12 group rows first, then one row
 * per book, so Genesis sits at position 12. Rows are then read by adapter position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.adapters2.ThemeUtils;

@RunWith(HostRunner.class)
public class ProgressActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE, the same "Options" file the screen reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    /**
     * Lays the book list out 4000 pixels tall so rows up to position 51 have holders. With a
     * shorter layout those later rows stay unbound, and rowText would hit a null holder.
     */
    private ProgressActivity open() {
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.progress_book_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return activity;
    }

    /**
     * Returns the text of one view inside a bound row. The row must already be laid out by open(),
     * or the holder lookup returns null and this throws.
     */
    private String rowText(ProgressActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.progress_book_list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Percentages come from readtotal_<book>; a book row's dialog marks all its chapters read and reopens the screen. */
    @Test
    public void showsPercentagesAndMarksABookRead() {
        // Genesis is fully read at 50 chapters, and Matthew is half read at 14 of 28.
        prefs.edit().putBoolean("compra_noads", true).putInt("readtotal_01O", 50).putInt("readtotal_40N", 14).commit();
        ProgressActivity activity = open();

        assertEquals("5%", ((TextView) activity.findViewById(R.id.textcircle)).getText().toString());
        // 50 of 187 is 26.7%, shown as 26%, so percentages are truncated rather than rounded.
        assertEquals("26%", rowText(activity, 1, R.id.subtitle));            // Pentateuch group: 50 of 187
        assertEquals("50/50", rowText(activity, 12, R.id.detail));            // Genesis, after the 12 groups
        // 12 + 39 = 51 is the 40th book row, matching the code 40N seeded above.
        assertEquals("50%", rowText(activity, 12 + 39, R.id.subtitle));       // Matthew 14/28

        RecyclerView list = activity.findViewById(R.id.progress_book_list);
        // Position 13 is the second book row. Its click opens a dialog whose negative button is
        // the mark-as-read action.
        list.findViewHolderForAdapterPosition(13).itemView.performClick();   // Exodus
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so the work posted by the button, both the preference writes and the restart, runs
        // before asserting.
        shadowOf(Looper.getMainLooper()).idle();

        // Exodus gets its full total of 40, and read_02O_<n> flags are set from chapter 1 through
        // 40. Chapters are counted from 1.
        assertEquals(40, prefs.getInt("readtotal_02O", 0));
        assertTrue(prefs.getBoolean("read_02O_1", false));
        assertTrue(prefs.getBoolean("read_02O_40", false));
        // Marking a book restarts the screen: a new ProgressActivity is started and the current
        // one finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** With the alphabetical sort on, a group row still sums its own books: Genesis counts for the Pentateuch. */
    @Test
    public void groupTotalsKeepTheirBooksWhenSortedAlphabetically() {
        // Only the sort flag differs from the first test's Genesis data. Group row 1 must still
        // give 26%, so group sums must not follow the sorted row order.
        prefs.edit().putBoolean("compra_noads", true).putInt("sort", 1).putInt("readtotal_01O", 50).commit();
        assertEquals("26%", rowText(open(), 1, R.id.subtitle));
    }

    /** The certificate opens at once above 70%; below, only after the dialog, and as the example. */
    @Test
    public void certificateNeedsMoreThanSeventyPercent() {
        // Only Genesis is read, far below the 70% threshold.
        prefs.edit().putBoolean("compra_noads", true).putInt("readtotal_01O", 50).commit();
        ProgressActivity low = open();
        // Below the threshold, the click starts nothing and shows a dialog instead.
        low.findViewById(R.id.buttoncertificate).performClick();
        assertEquals(null, shadowOf(low).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the certificate with tipo=false, the example form.
        Intent example = shadowOf(low).getNextStartedActivity();
        assertEquals(CertificadoActivity.class.getName(), example.getComponent().getClassName());
        assertFalse(example.getBooleanExtra("tipo", true));

        // Sets every one of the 66 books fully read, using the app's own code and chapter count
        // for each index. The total therefore reaches 100% whatever counts ThemeUtils holds.
        SharedPreferences.Editor all = prefs.edit();
        for (int i = 0; i < 66; i++) {
            all.putInt("readtotal_" + ThemeUtils.getBookCode(i), ThemeUtils.getChapterCount(ThemeUtils.getBookCode(i)));
        }
        all.commit();
        ProgressActivity done = open();
        assertEquals("100%", ((TextView) done.findViewById(R.id.textcircle)).getText().toString());
        // Above 70%, the click starts the real certificate (tipo=true) at once, with no dialog.
        done.findViewById(R.id.buttoncertificate).performClick();
        Intent certificate = shadowOf(done).getNextStartedActivity();
        assertEquals(CertificadoActivity.class.getName(), certificate.getComponent().getClassName());
        assertTrue(certificate.getBooleanExtra("tipo", false));
    }
}
