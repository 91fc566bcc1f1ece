/*
 * Drives the Compose AI chat screen through its semantics tree rather than its views. start()
 * seeds the totalai quota, signs in a local Firebase user and builds BibliaAiActivity. ask() fills
 * the one editable node and clicks Send, and questions() reads back the user's mensagens
 * collection. The tests check the stored prompt and the quota kept in the Options preferences, the
 * limit dialog at zero, and where an answer's verse reference leads.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** The AI chat: a question goes to genesysai/<uid>/mensagens for the answer service (none answers here), and the question quota. */
@RunWith(HostRunner.class)
public class BibliaAiActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the Options file where the activity keeps its question count under totalai; the
     * tests seed it and read it directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    private static void idle() {
        // Advances the main looper's clock by 500 ms, so posted and briefly delayed work, such as
        // listener callbacks and recompositions, runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View start(int remoteTotal) throws Exception {
        // totalai is written as a JSON string, for example "3" for start(3). The first test
        // expects that 3 to drop to 2 after one question.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                ("{\"totalai\": \"" + remoteTotal + "\"}").getBytes(StandardCharsets.UTF_8));
        FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        View root = Robolectric.buildActivity(BibliaAiActivity.class).setup().get().getWindow().getDecorView();
        idle();
        return root;
    }

    private static void collect(View v, List<SemanticsNode> out) {
        // Compose content has no child views to inspect, so the walk switches to the semantics
        // tree at each ViewRootForTest host. Other views are searched only for such hosts.
        if (v instanceof ViewRootForTest) collect(((ViewRootForTest) v).getSemanticsOwner().getRootSemanticsNode(), out);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void collect(SemanticsNode n, List<SemanticsNode> out) {
        // Pre-order: a node is listed before its children, so find() returns the outermost match.
        out.add(n);
        for (SemanticsNode c : n.getChildren()) collect(c, out);
    }

    /** The node showing text (or described by it), or with the set-text action when text is null. */
    private static SemanticsNode find(View root, String text) {
        List<SemanticsNode> nodes = new ArrayList<>();
        collect(root, nodes);
        for (SemanticsNode n : nodes) {
            SemanticsConfiguration c = n.getConfig();
            // With no text given, the first node that accepts a set-text action is taken; on this
            // screen that is where the question is typed.
            if (text == null) {
                if (c.contains(SemanticsActions.INSTANCE.getSetText())) return n;
                continue;
            }
            // The content description is a list of strings, so this matches only when one entry
            // equals text exactly. Text nodes below are also matched only on exact equality.
            if (c.contains(SemanticsProperties.INSTANCE.getContentDescription())
                    && c.get(SemanticsProperties.INSTANCE.getContentDescription()).contains(text)) return n;
            if (c.contains(SemanticsProperties.INSTANCE.getText()))
                for (AnnotatedString s : c.get(SemanticsProperties.INSTANCE.getText())) if (s.getText().equals(text)) return n;
        }
        return null;
    }

    private static void click(View root, String text) {
        // Clicks through the node's onClick semantics action instead of a touch event, then idles
        // so the result is on screen before the caller asserts.
        AccessibilityAction<Function0<Boolean>> a = find(root, text).getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        a.getAction().invoke();
        idle();
    }

    private static void ask(View root, String question) {
        AccessibilityAction<Function1<AnnotatedString, Boolean>> set = find(root, null).getConfig().get(SemanticsActions.INSTANCE.getSetText());
        // The empty span and paragraph lists make a plain AnnotatedString; setting it replaces the
        // field's text as typing would.
        set.getAction().invoke(new AnnotatedString(question, Collections.emptyList(), Collections.emptyList()));
        idle();
        click(root, "Send");
    }

    private List<DocumentSnapshot> questions() {
        List<DocumentSnapshot> out = new ArrayList<>();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The listener's first snapshot arrives during idle() and fills out. The listener is never
        // removed, so each call registers another one.
        FirebaseFirestore.getInstance().collection("genesysai").document(uid).collection("mensagens")
                .addSnapshotListener((snapshot, e) -> out.addAll(snapshot.getDocuments()));
        idle();
        return out;
    }

    @Test
    public void aQuestionIsWrittenForTheAnswerServiceAndTakesOneFromTheQuota() throws Exception {
        View root = start(3);
        assertNotNull(find(root, app.getString(R.string.chatbot_message_wellcome)));

        ask(root, "Quem foi Moisés?");
        List<DocumentSnapshot> docs = questions();
        assertEquals(1, docs.size());
        // The question is stored as a document whose whole data is the single prompt field.
        assertEquals(Collections.singletonMap("prompt", "Quem foi Moisés?"), docs.get(0).getData());
        assertNotNull(find(root, "Quem foi Moisés?"));
        assertEquals(2, prefs.getInt("totalai", -1));
    }

    @Test
    public void withTheQuestionsUsedUpTheLimitDialogShowsAndNothingIsSent() throws Exception {
        // Example: with 0 stored here and start(3), the ask below still hits the limit.
        prefs.edit().putInt("totalai", 0).commit(); // the stored count wins over Remote Config's total
        View root = start(3);

        ask(root, "Quem foi Davi?");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog.getWindow().getDecorView();
        // The limit dialog has its own window, so its semantics are searched from that window's
        // decor view and not from the activity's.
        assertNotNull(find(dialogRoot, "Limite de perguntas"));
        assertEquals(0, questions().size());

        // the rewarded ad reports no fill here, so "Sim" gives no questions back
        click(dialogRoot, "Sim");
        assertNull(find(root, "Limite de perguntas"));
        assertEquals(0, prefs.getInt("totalai", -1));
        ask(root, "Quem foi Davi?");
        // A second attempt with the count still at 0 also writes nothing.
        assertEquals(0, questions().size());
    }

    /** An answer's verse reference button opens the home at that book, chapter and verse. */
    @Test
    public void anAnswersVerseReferenceOpensTheHomeThere() throws Exception {
        View root = start(3);
        Map<String, Object> answer = new HashMap<>();
        answer.put("prompt", "Onde está o amor de Deus?");
        // The response embeds a reference as <ref>book|chapter|verse</ref>. The test expects this
        // one to render as a button labelled João 3:16.
        answer.put("response", "Em João.<ref>43N|3|16</ref>");
        answer.put("createTime", new Date());
        answer.put("status", Collections.singletonMap("state", "COMPLETED"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore.getInstance().collection("genesysai").document(uid).collection("mensagens").document().set(answer);
        idle();
        click(root, "João 3:16");
        // The reference opens the home through the application context, so the intent is recorded
        // on the application's shadow and not on the activity's.
        Intent open = shadowOf(app).getNextStartedActivity();
        // The book, chapter and verse land in Options only once the drawer is started with that
        // intent.
        Robolectric.buildActivity(YourAppMainActivityDrawer.class, open).setup();
        idle();
        assertEquals("43N", prefs.getString("livro", null));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(16, prefs.getInt("ver", 0));
    }
}
