package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MemorizarMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault;

/** Plan screens beside the local plan pager: search, memorize, the whole-Bible plan. */
@RunWith(HostRunner.class)
public class PlanScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The search lists the online plan list of remote config, filters it by title and opens the tapped plan. */
    @Test
    public void searchFindsPlanAndOpensIt() throws Exception {
        JSONObject config = new JSONObject()
                .put("planos_online_destaque", "{\"string_cod\":[\"genesis2\",\"salmos_joao\"],\"date_cod\":[2,3],"
                        + "\"destaque\":[],\"cat_list\":[],\"cat_cod\":[]}")
                .put("planos_online_texto", "{\"string_titulo\":[\"Criação em 2 dias\",\"Salmos e João\"],"
                        + "\"string_descricao\":[\"Gênesis\",\"Salmos\"],\"string_cat\":[]}");
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        SearchPlanoActivity activity = Robolectric.buildActivity(SearchPlanoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        activity.onQueryTextChange("salmos");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReflexaoTextoActivityAnimation.class.getName(), next.getComponent().getClassName());
        assertEquals("salmos_joao", next.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
    }

    /** The memorize screen shows the verse of today's entry in memorize_verses, read from the bible DB. */
    @Test
    public void memorizeShowsVerseOfTheDay() {
        MemorizarMainActivity activity = Robolectric.buildActivity(MemorizarMainActivity.class).setup().get();
        String[] refs = app.getResources().getStringArray(R.array.memorize_verses);
        int day = Integer.parseInt(new SimpleDateFormat("D").format(new Date()));
        if (day > refs.length) day -= refs.length;
        String[] ref = refs[day - 1].split("\\|");
        String shown = ((TextView) activity.findViewById(R.id.verseText)).getText().toString();
        assertTrue(shown, shown.contains(" - " + ref[1] + "." + ref[2] + ": "));
        assertTrue(shown, shown.length() > (" - " + ref[1] + "." + ref[2] + ": ").length() + 3);
    }

    /** The whole-Bible plan splits the sample DB's chapters over the months; saving shows today's chapters as check boxes. */
    @Test
    public void wholeBiblePlanListsTodaysChapters() {
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean("config_first", true).commit();
        PlanoDefault activity = Robolectric.buildActivity(PlanoDefault.class).setup().get();
        activity.findViewById(R.id.plano_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout day = activity.findViewById(R.id.plano_scroll);
        assertTrue(day.getChildCount() > 0);
        String first = ((CheckBox) day.getChildAt(0)).getText().toString();
        assertTrue(first, first.matches("\\S.* \\d+"));
    }
}
