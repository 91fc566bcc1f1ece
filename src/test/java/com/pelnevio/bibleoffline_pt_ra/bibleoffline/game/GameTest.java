/*
 * Exercises the quiz game against Firebase Realtime Database data that each test seeds under
 * "jogos/": theme entries, a user's stored answers and score, and ranking entries. Each test signs
 * in a local user first and builds one of the game screens with Robolectric. It then idles or
 * advances the main looper so that listeners and timers run. Finally it checks the views, the next
 * started intent, or the values written back under the user's path.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import static com.pelnevio.bibleoffline_pt_ra.Stores.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(HostRunner.class)
public class GameTest {
    /**
     * Signed in before each test; its uid forms the per-user paths that are seeded and read back.
     */
    private FirebaseUser user;

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Builds a map from alternating key and value arguments: keys must be Strings, an odd count
     * throws at kv[i + 1], and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Before
    public void setUp() {
        user = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
    }

    @Test
    public void levelListShowsProgressAndStartsRankedRoundAtNextQuestion() {
        ref("jogos/temas/en/arca").setValue(map("id", "arca", "titulo", "A arca", "subtitulo", "Noé"));
        // Answers are stored for questions 001 and 003, with 002 absent; with this data the row
        // shows 18% and the ranked round starts at question index 2.
        ref("jogos/users/" + user.getUid() + "/arca/respostas").setValue(map("001", map("acerto", true), "003", map("acerto", false)));
        // The stored total of 250 is handed on as the totalpontos extra of the round.
        ref("jogos/users/" + user.getUid() + "/pontuacaop").setValue(250);
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recView);
        // Measure and layout create the row holders; without them findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("A arca", ((TextView) row.itemView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("18%", ((TextView) row.itemView.findViewById(R.id.progress_text)).getText().toString());

        row.itemView.performClick();
        // Clicking a level opens a confirmation dialog, and its positive button is what starts the
        // ranked round.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePerguntasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("perguntasrank", next.getStringExtra("modojogo"));
        assertEquals(2, next.getIntExtra("perguntainicial", -9));
        assertEquals(250, next.getIntExtra("totalpontos", -9));
    }

    /**
     * Seeds a single ranked question whose right answer is "b" and opens the question screen on it
     * with a session total of 100. It then clicks the option at the given adapter position, where
     * 0 stands for "a" and 1 for "b".
     */
    private GamePerguntasActivity answer(int option) {
        ref("jogos/temas/en/arca/perguntasrank").setValue(map("q01", map("titulo", "Quem é o pastor?",
                "a", "Davi", "b", "O Senhor", "c", "Moisés", "d", "Noé", "rcerta", "b", "explicacao", "19O|23|1")));
        Intent intent = new Intent().putExtra("tipo", "arca").putExtra("modojogo", "perguntasrank")
                .putExtra("totalpontos", 100).putExtra("totalpontoslocal", 0).putExtra("perguntainicial", -1);
        GamePerguntasActivity activity = Robolectric.buildActivity(GamePerguntasActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), GamePerguntasActivity.class)).setup().get();
        // Five seconds of looper time let the question load and show before an option is clicked;
        // the later 1.5 s let the answer be processed and saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        RecyclerView options = activity.findViewById(R.id.recyclerViewRespostas);
        options.measure(0, 0); options.layout(0, 0, 1080, 1920);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    @Test
    public void rightAnswerScoresByTimeLeftAndIsSavedWithVerse() {
        GamePerguntasActivity activity = answer(1);
        String base = "jogos/users/" + user.getUid();
        assertEquals(true, read(ref(base + "/arca/respostas/001/acerto")));
        long points = ((Number) read(ref(base + "/arca/pontuacaop"))).longValue();
        // The score depends on the time left, so only a range is checked; the user's overall
        // pontuacaop becomes the 100 passed in plus the round's points.
        assertTrue("points " + points, points > 2500 && points <= 3300);
        assertEquals(100 + points, ((Number) read(ref(base + "/pontuacaop"))).longValue());
        // The explicacao reference of the question is shown as the verse's text.
        assertTrue(((TextView) activity.findViewById(R.id.textVerse)).getText().toString().startsWith("O Senhor é o meu pastor"));
    }

    @Test
    public void wrongAnswerScoresNothing() {
        answer(0);
        String base = "jogos/users/" + user.getUid();
        assertEquals(false, read(ref(base + "/arca/respostas/001/acerto")));
        assertEquals("a", read(ref(base + "/arca/respostas/001/resposta")));
        // A wrong answer still records the chosen letter and a false acerto, but the theme's score
        // stays 0 and the overall total stays at the 100 passed in.
        assertEquals(0, ((Number) read(ref(base + "/arca/pontuacaop"))).intValue());
        assertEquals(100, ((Number) read(ref(base + "/pontuacaop"))).intValue());
    }

    @Test
    public void rankingShowsTopTwentyHighestFirst() {
        Map<String, Object> users = new HashMap<>();
        // The 25 users score 10 to 250, so the top twenty run from p25 down to p6, highest first.
        for (int i = 1; i <= 25; i++) users.put("u" + i, map("email", "p" + i + "@example.org", "pontuacaop", i * 10));
        ref("jogos/users").setValue(users);
        GameRankingActivity activity = Robolectric.buildActivity(GameRankingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recView);
        assertEquals(20, list.getAdapter().getItemCount());
        // The layout is 4000 pixels tall so the first row's holder exists; the name shown is the
        // part of the email before the @.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000);
        assertEquals("p25", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_Game)).getText().toString());
        assertEquals("250", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.score_text)).getText().toString());
    }

    @Test
    public void finalScreenShowsSessionPointsAndReturnsToLevels() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GameFinalActivity.class)
                .putExtra("modojogo", "perguntasrank").putExtra("totalpontos", 900).putExtra("totalpontoslocal", 300);
        GameFinalActivity activity = Robolectric.buildActivity(GameFinalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("300 pontos", ((TextView) activity.findViewById(R.id.textPontuacaoSessao)).getText().toString());
        activity.findViewById(R.id.back_main).performClick();
        assertEquals(GameMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
