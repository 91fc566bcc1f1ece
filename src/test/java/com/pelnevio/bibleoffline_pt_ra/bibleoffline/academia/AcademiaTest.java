/*
 * Checks the academy screen end to end. The test writes a Remote Config JSON with two courses to
 * remote_config.json in the app's files dir, starts AcademiaMainActivity and taps the second row.
 * The intent that starts must target BoasVindasAnimation and carry that course's code, title and
 * day count as string extras.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The academy: its courses come from Remote Config "academialista"; a course opens the lesson screen. */
@RunWith(HostRunner.class)
public class AcademiaTest {
    @Test
    public void theCoursesAreListedAndOneOpensItsLessons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The four academia_ arrays are parallel, one slot per course. Index 1 pairs icf_mestre
        // with Mestre, 30 dias and 30, which are the values the tap on position 1 must send.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), ("{\"academialista\": {\"academia_cod\": [\"icf_lider\", \"icf_mestre\"],"
                + " \"academia_title\": [\"Líder\", \"Mestre\"], \"academia_subtitle\": [\"7 dias\", \"30 dias\"], \"academia_dias\": [7, 30]}}")
                .getBytes(StandardCharsets.UTF_8));
        AcademiaMainActivity act = Robolectric.buildActivity(AcademiaMainActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.screen_list_recycler);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent lessons = shadowOf(act).getNextStartedActivity();
        assertEquals(BoasVindasAnimation.class.getName(), lessons.getComponent().getClassName());
        assertEquals("icf_mestre", lessons.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        assertEquals("Mestre", lessons.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO));
        // academia_dias holds the number 30, but the extra is read with getStringExtra, so the
        // screen must send it as the string "30".
        assertEquals("30", lessons.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL));
    }
}
