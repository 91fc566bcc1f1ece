/*
 * Exercises the course screens end to end against Firebase Auth and Realtime Database instances
 * available to the test: the teacher and student lesson flow, the enrolment form, and the verse
 * screen. Each test seeds data under paths such as gep/tarefas/<uid>/<lesson>, gep/users/<uid> and
 * gep/alunos_en/<lesson>/perguntas. It then opens a screen with Robolectric and drives clicks,
 * switches or editor actions. Results are checked by reading values back with Stores.read or by
 * inspecting the next started intent. Some tests sign in a second user partway through, and
 * screens opened after that act for the newly signed-in user.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static com.pelnevio.bibleoffline_pt_ra.Stores.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoIntroducaoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(HostRunner.class)
public class CoursesTest {
    /**
     * The user signed in by setUp. Tests use its uid to build the paths its screens read and
     * write.
     */
    private FirebaseUser user;

    /**
     * Returns a reference at an absolute path in the default database instance, so seeding and
     * reading back share one root.
     */
    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Runs before each test so every screen opens with a signed-in account, whose uid keys that
     * test's data.
     */
    @Before
    public void setUp() {
        user = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
    }

    @Test
    public void teacherSwitchOpensLessonForStudent() {
        // Seeds student s1 with aula01 closed and aula02 open. Row 0 is expected to be aula01, as
        // its unchecked switch shows.
        Map<String, Object> tasks = new HashMap<>();
        Map<String, Object> a1 = new HashMap<>(); a1.put("ativo", false); tasks.put("aula01", a1);
        Map<String, Object> a2 = new HashMap<>(); a2.put("ativo", true); tasks.put("aula02", a2);
        ref("gep/tarefas/s1").setValue(tasks);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalListaAlunosAulasActivity.class)
                .putExtra("userkey", "s1").putExtra("nomealuno", "Bia");
        SalListaAlunosAulasActivity activity = Robolectric.buildActivity(SalListaAlunosAulasActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        Switch first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toggle_switch);
        assertEquals(false, first.isChecked());
        // Turning the switch on writes ativo=true for that lesson only. aula02 is checked too, to
        // confirm it stays true.
        first.performClick();
        assertEquals(true, read(ref("gep/tarefas/s1/aula01/ativo")));
        assertEquals(true, read(ref("gep/tarefas/s1/aula02/ativo")));
    }

    @Test
    public void caminhoEnrolmentOpensFirstLessonsWithChosenBirthDate() {
        // Seeds the enrolment answers in the default preferences, as a filled-in form would leave
        // them, including the terms switch, so the send click has answers to submit.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("cp_termos_switch", true).putString("cp_formulario_1", "1")
                .putString("cp_formulario_P7", "Ana").putString("cp_formulario_P8", "ana@example.org")
                .putString("cp_formulario_P9", "5551234").putString("sal_formulario_P10", "2-1-1970").commit();
        CaminhoIntroducaoActivity activity = Robolectric.buildActivity(CaminhoIntroducaoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The form is the preference fragment hosted in the settings container.
        PreferenceFragmentCompat form = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        Preference send = form.findPreference("cp_enviar_button");
        // Invokes the send preference's click listener directly, because a Preference is not a
        // View that performClick could reach.
        send.getOnPreferenceClickListener().onPreferenceClick(send);
        shadowOf(Looper.getMainLooper()).idle();
        String uid = user.getUid();
        // Sending opens lessons aula00 and aula01 under cp/tarefas for the signed-in uid, and
        // stores the name answer under questionario.
        assertEquals(true, read(ref("cp/tarefas/" + uid + "/aula00/ativo")));
        assertEquals(true, read(ref("cp/tarefas/" + uid + "/aula01/ativo")));
        assertEquals("Ana", read(ref("cp/users/" + uid + "/questionario/nome")));
        // The enrolment screen closes itself after sending.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verseScreenShowsTheRangeFromTheBible() {
        // All three extras are strings: a book code, a chapter, and a verse range written as
        // "1-2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextoBiblicoActivity.class)
                .putExtra("bibleoffline.sal.LIVRO", "43N").putExtra("bibleoffline.sal.CAP", "1").putExtra("bibleoffline.sal.VER", "1-2");
        TextoBiblicoActivity activity = Robolectric.buildActivity(TextoBiblicoActivity.class, intent).setup().get();
        String text = ((TextView) activity.findViewById(R.id.verse_text)).getText().toString();
        // The range 1-2 yields verses 1 and 2, each prefixed by its number, and the next assertion
        // shows it stops before verse 3.
        assertTrue(text, text.startsWith("1 No princípio era o Verbo") && text.contains("2 Ele estava no princípio com Deus."));
        assertTrue(!text.contains("Todas as coisas"));
    }

    /**
     * Idles the main looper so pending database callbacks have delivered their data. It then
     * measures with UNSPECIFIED specs and lays out at 1080x1920 so holders exist for the visible
     * rows.
     */
    private static RecyclerView list(android.app.Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void teacherMenuRowsOpenTheirScreens() {
        // In the teacher menu, row 2 opens lessons in teacher mode and row 3 opens the student
        // list.
        SalMainActivity activity = Robolectric.buildActivity(SalMainActivity.class).setup().get();
        RecyclerView list = list(activity);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalAulasActivity.class.getName(), next.getComponent().getClassName());
        // The tipo extra chooses the lessons mode: "Professor" here, and "Aluno" on the student
        // side in the other tests.
        assertEquals("Professor", next.getStringExtra("tipo"));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(SalListaAlunosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The teacher's invite shares its link; a home opened with it as another signed-in user asks, and "Aceito" makes that user the teacher's student and opens their lessons. */
    @Test
    public void teacherInviteMakesTheUserWhoAcceptsTheirStudent() {
        // Signs in as the teacher, replacing the setUp user, so the invite produced next
        // identifies this teacher.
        String teacher = FirebaseAuth.getInstance().signInLocalUser("Rui", "rui@example.org").getUid();
        SalMainActivity main = Robolectric.buildActivity(SalMainActivity.class).setup().get();
        // After the invite button and an idle, the next started intent is a chooser whose
        // EXTRA_INTENT holds the share text.
        main.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Extracts the first https URL from the share text. Only its round trip through the home
        // screen is tested, not its form.
        Matcher link = Pattern.compile("https://\\S+").matcher(send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        // Switches to the student before opening the link, so the accepting user is not the
        // teacher.
        String student = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        // The home activity receives the link as its intent data, the way an opened link would
        // arrive.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivityDrawer.class).setData(Uri.parse(link.group()));
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must be exactly the sal_aceitar_convite string.
        assertEquals(home.getString(R.string.sal_aceitar_convite), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores the teacher's uid as the student's referred_by and sets aluno=true. It
        // then opens the lessons in student mode.
        assertEquals(teacher, read(ref("gep/users/" + student + "/referred_by")));
        assertEquals(true, read(ref("gep/users/" + student + "/aluno")));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SalAulasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Aluno", next.getStringExtra("tipo"));
    }

    @Test
    public void studentLessonsOpenOnlyActiveOnes() {
        // For the setUp user, aula01 is open and aula02 is closed.
        Map<String, Object> tasks = new HashMap<>();
        Map<String, Object> a1 = new HashMap<>(); a1.put("ativo", true); tasks.put("aula01", a1);
        Map<String, Object> a2 = new HashMap<>(); a2.put("ativo", false); tasks.put("aula02", a2);
        ref("gep/tarefas/" + user.getUid()).setValue(tasks);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalAulasActivity.class).putExtra("tipo", "Aluno");
        SalAulasActivity activity = Robolectric.buildActivity(SalAulasActivity.class, intent).setup().get();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the closed lesson must start nothing.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the open lesson opens the question screen with that lesson's key in
        // EXTRA_SAL_ITEM.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalPerguntasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("aula01", next.getStringExtra("EXTRA_SAL_ITEM"));
    }

    @Test
    public void introRoutesByQualification() {
        // The qualification value is read from the "Options" preferences. Value 2 is the case
        // checked here, and it routes the intro button to the lead screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putInt("salqualificado", 2).commit();
        SalIntroActivity activity = Robolectric.buildActivity(SalIntroActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeadNEvanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("naoevan", next.getStringExtra("tipo"));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void howToRowPlaysTheRemoteTutorialAndKeepsTheBuiltInIntro() throws Exception {
        // Writes remote_config.json into the app's files dir before any screen opens. Its
        // sal_tutorial_video value is what the how-to screen reports below.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json").toPath(),
                "{\"sal_tutorial_video\": \"tut42\"}".getBytes(StandardCharsets.UTF_8));
        SalMainActivity main = Robolectric.buildActivity(SalMainActivity.class).setup().get();
        // Row 1 of the teacher menu is the how-to row. The intent it starts is fed straight into
        // building that screen.
        list(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        SalUsarctivity activity = Robolectric.buildActivity(SalUsarctivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The tutorial id comes from the config file, while the intro video id stays the built-in
        // one, so the remote key does not replace it.
        assertEquals("tut42", activity.getTutorialVideoId());
        assertEquals("-oDl6EchD_0", activity.getVideoId());
        assertEquals(activity.getString(R.string.titucomotext), text(activity, R.id.titleText));
        assertEquals(activity.getString(R.string.aulacomo), text(activity, R.id.buttonText));
    }

    @Test
    public void teacherCommentLoadsAndSavesUnderTheQuestion() {
        // A comment is stored under the current user's comentario/<lesson>/<question> before the
        // screen opens. The screen is expected to load it into the edit field.
        DatabaseReference comment = ref("gep/users/" + user.getUid() + "/comentario/aula03/pergunta-07");
        comment.setValue("Bom");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalComentariosProfActivity.class)
                .putExtra("aulaid", "aula03").putExtra("perguntaid", "pergunta-07").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SalComentariosProfActivity activity = Robolectric.buildActivity(SalComentariosProfActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = activity.findViewById(R.id.edit_text);
        assertEquals("Bom", edit.getText().toString());
        // The title shows lesson number 3 and question number 7 with an arrow between. The leading
        // zeros and prefixes of aula03 and pergunta-07 are dropped.
        assertTrue(text(activity, R.id.card_title_text).matches(".* 3 -> .* 7"));
        edit.setText("Muito bom");
        // The DONE editor action is what saves. The new text replaces the old value at the same
        // path.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Muito bom", read(comment));
    }

    @Test
    public void teacherSeesTheAnswerTheStudentWroteBesideTheQuestion() {
        // One question in the lesson's shared question list, keyed item-01, with its text under
        // perguntaAluno.
        Map<String, Object> q1 = new HashMap<>(); q1.put("perguntaAluno", "Quem é Jesus?");
        ref("gep/alunos_en/aula02/perguntas/item-01").setValue(q1);
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), SalPerguntasActivity.class)
                .putExtra("EXTRA_SAL_ITEM", "aula02").putExtra("EXTRA_SAL_PER", 1).putExtra("EXTRA_SAL_TIPO", "Aluno");
        SalPerguntasActivity student = Robolectric.buildActivity(SalPerguntasActivity.class, lesson).setup().get();
        ((ViewPager) student.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Pages are told apart by their param3 argument, which holds the question key. The loop
        // keeps the last fragment whose key is item-01.
        Fragment page = null;
        for (Fragment f : student.getSupportFragmentManager().getFragments())
            if ("item-01".equals(f.getArguments().getString("param3"))) page = f;
        RecyclerView questions = page.getView().findViewById(R.id.recyclerView);
        questions.measure(0, 0); questions.layout(0, 0, 1080, 1920);
        EditText answer = questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.input_field);
        // Typing and then pressing DONE stores the student's answer, which the teacher screen
        // below reads back for the same user.
        answer.setText("O Filho de Deus");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Teacher's view of the same user and lesson. Card 0 must show the question text and the
        // stored answer side by side.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalRepostasAlunosActivity.class)
                .putExtra("userkey", user.getUid()).putExtra("aulakey", "aula02");
        SalRepostasAlunosActivity activity = Robolectric.buildActivity(SalRepostasAlunosActivity.class, intent).setup().get();
        View card = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Quem é Jesus?", ((TextView) card.findViewById(R.id.subtitle_text)).getText().toString());
        assertEquals("O Filho de Deus", ((TextView) card.findViewById(R.id.input_field)).getText().toString());
    }

    @Test
    public void aLessonPageThatIsGoneNoLongerFollowsItsQuestion() {
        // Same seeding as the previous test. This time the controller is kept so the activity can
        // be driven to destroy.
        Map<String, Object> q1 = new HashMap<>(); q1.put("perguntaAluno", "Quem é Jesus?");
        ref("gep/alunos_en/aula02/perguntas/item-01").setValue(q1);
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), SalPerguntasActivity.class)
                .putExtra("EXTRA_SAL_ITEM", "aula02").putExtra("EXTRA_SAL_PER", 1).putExtra("EXTRA_SAL_TIPO", "Aluno");
        ActivityController<SalPerguntasActivity> student = Robolectric.buildActivity(SalPerguntasActivity.class, lesson).setup();
        ((ViewPager) student.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        Fragment page = null;
        for (Fragment f : student.get().getSupportFragmentManager().getFragments())
            if ("item-01".equals(f.getArguments().getString("param3"))) page = f;
        RecyclerView questions = page.getView().findViewById(R.id.recyclerView);
        // Keeps the adapter shown while the page was alive.
        RecyclerView.Adapter<?> shown = questions.getAdapter();
        // After destroy, changing the question and idling must leave the very same adapter in
        // place. The gone page must no longer react to the database change.
        student.pause().stop().destroy();
        q1.put("perguntaAluno", "Quem é Deus?");
        ref("gep/alunos_en/aula02/perguntas/item-01").setValue(q1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, questions.getAdapter());
    }

    @Test
    public void anAnswerStaysOnItsQuestionWhenAnEarlierOneIsUnanswered() {
        // Two questions, but only item-02 has an answer, stored at respostas/item-02/script.
        Map<String, Object> q1 = new HashMap<>(); q1.put("perguntaAluno", "Quem é Jesus?");
        Map<String, Object> q2 = new HashMap<>(); q2.put("perguntaAluno", "O que é a fé?");
        ref("gep/alunos_en/aula02/perguntas/item-01").setValue(q1);
        ref("gep/alunos_en/aula02/perguntas/item-02").setValue(q2);
        ref("gep/tarefas/" + user.getUid() + "/aula02/respostas/item-02/script").setValue("Confiar em Deus");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalRepostasAlunosActivity.class)
                .putExtra("userkey", user.getUid()).putExtra("aulakey", "aula02");
        SalRepostasAlunosActivity activity = Robolectric.buildActivity(SalRepostasAlunosActivity.class, intent).setup().get();
        // Row 1 is item-02, and its answer must show there rather than moving up to row 0 because
        // item-01 has none.
        View second = list(activity).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Confiar em Deus", ((TextView) second.findViewById(R.id.input_field)).getText().toString());
    }

    @Test
    public void studentListHidesRemovedStudentsAndOpensTheirLessons() {
        // s2 carries cancelado=true, so only s1 must be listed.
        Map<String, Object> s1 = new HashMap<>(); s1.put("displayName", "Bia");
        Map<String, Object> s2 = new HashMap<>(); s2.put("displayName", "Caio"); s2.put("cancelado", true);
        ref("gep/users/" + user.getUid() + "/listaalunos/s1").setValue(s1);
        ref("gep/users/" + user.getUid() + "/listaalunos/s2").setValue(s2);
        SalListaAlunosActivity activity = Robolectric.buildActivity(SalListaAlunosActivity.class).setup().get();
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalListaAlunosAulasActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row passes the student's key and display name on to that student's lessons
        // screen.
        assertEquals("s1", next.getStringExtra("userkey"));
        assertEquals("Bia", next.getStringExtra("nomealuno"));
    }

    @Test
    public void certificateOpensOnlyWhenGranted() {
        Map<String, Object> tasks = new HashMap<>();
        // Fourteen open lessons, aula01 through aula14, with keys formatted to two digits.
        for (int i = 1; i <= 14; i++) {
            Map<String, Object> a = new HashMap<>(); a.put("ativo", true); tasks.put(String.format("aula%02d", i), a);
        }
        ref("gep/tarefas/" + user.getUid()).setValue(tasks);
        SalAulasActivity lessons = Robolectric.buildActivity(SalAulasActivity.class, new Intent().putExtra("tipo", "Aluno")).setup().get();
        RecyclerView list = list(lessons);
        // Position 14 follows the 14 lesson rows at positions 0 to 13. Scrolling there and laying
        // out again binds its holder.
        list.scrollToPosition(14); list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(14).itemView.performClick();
        // Without a certificado flag, the click starts nothing.
        assertEquals(null, shadowOf(lessons).getNextStartedActivity());
        // Grants the certificate on aula14. list() idles the looper so the update reaches the
        // screen before the second click.
        ref("gep/tarefas/" + user.getUid() + "/aula14/certificado").setValue(true);
        list = list(lessons);
        list.scrollToPosition(14); list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(14).itemView.performClick();
        Intent next = shadowOf(lessons).getNextStartedActivity();
        assertEquals(CertificadoSal.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("tipo", false));
    }

    @Test
    public void certificateNamesTheStudentAndTheTeacherAsTheFormWroteIt() {
        // The teacher signs in and sends the teacher form. The certificate later shows the
        // teacher's display name.
        String teacher = FirebaseAuth.getInstance().signInLocalUser("Rui", "rui@example.org").getUid();
        // The teacher form's answers, using sal_ keys this time.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("sal_termos_switch", true).putString("sal_formulario_1", "0").putString("sal_formulario_2", "2")
                .putString("sal_formulario_4", "0").putString("sal_formulario_E5", "0").putString("sal_formulario_E6", "0")
                .putString("sal_formulario_P9", "5551234").putString("sal_formulario_P10", "2-1-1970").commit();
        SalFormActivity teacherForm = Robolectric.buildActivity(SalFormActivity.class).setup().get();
        PreferenceFragmentCompat form = (PreferenceFragmentCompat) teacherForm.getSupportFragmentManager().findFragmentById(R.id.settings);
        Preference send = form.findPreference("sal_enviar_button");
        send.getOnPreferenceClickListener().onPreferenceClick(send);
        // The student then signs in and is linked to the teacher through referred_by, the same
        // field that accepting an invite writes.
        String student = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        ref("gep/users/" + student + "/referred_by").setValue(teacher);
        // tipo true requests the earned certificate. A dialog opens first, and its positive button
        // leads on to the names being filled in.
        CertificadoSal activity = Robolectric.buildActivity(CertificadoSal.class, new Intent().putExtra("tipo", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The student name is the signed-in user's display name, and the teacher name is reached
        // through referred_by.
        assertEquals("Ana", text(activity, R.id.studentNameText));
        assertEquals("Rui", text(activity, R.id.teacherNameText));
    }
}
