/*
 * Checks the lesson path against its database tree. A student's quiz answer is scored and saved
 * under "cp/tarefas/<uid>", and the last answer of a lesson unlocks the next one. The lesson list
 * opens only lessons whose task has "ativo" set to true, and its row at position 15 opens the
 * certificate with the student's name. Each test signs in a local user, writes the lesson and task
 * data, builds the screens, and reads back what they wrote.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho;

import static com.pelnevio.bibleoffline_pt_ra.Stores.read;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(HostRunner.class)
public class CaminhoTest {
    /**
     * The path is relative to the database root.
     */
    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    @Test
    public void lastQuizAnswerIsSavedAndUnlocksNextLesson() {
        String uid = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        Map<String, Object> quiz = new HashMap<>();
        // "rcerta" names the letter of the correct option, here "b".
        quiz.put("titulo", "Quem criou o mundo?"); quiz.put("a", "Ninguem"); quiz.put("b", "Deus"); quiz.put("rcerta", "b");
        ref("cp/alunos_en/aula01/perguntasQuiz/item-01").setValue(quiz);
        ref("cp/alunos_en/aula01/instrucao").setValue("Leia");
        // aula00 and aula01 start active. aula02 has no task yet, so it must come from the answer
        // below.
        ref("cp/tarefas/" + uid + "/aula00/ativo").setValue(true); // as the enrolment leaves them
        ref("cp/tarefas/" + uid + "/aula01/ativo").setValue(true);
        RecyclerView list = quizList();
        // The row is scrolled to and laid out so its view holder exists. `measure(0, 0)` passes
        // UNSPECIFIED specs.
        list.scrollToPosition(2);
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        // The assertion below shows that the row at position 2 scores as the correct answer.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The score is saved under the lesson's answers, keyed by the question id.
        assertEquals("acertou", read(ref("cp/tarefas/" + uid + "/aula01/respostas/item-01/script")));
        // "lastclass" records the lesson the student last answered.
        assertEquals("aula01", read(ref("cp/users/" + uid + "/lastclass")));
        CaminhoMainActivity main = Robolectric.buildActivity(CaminhoMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lessons = main.findViewById(R.id.recycler_view);
        lessons.measure(0, 0); lessons.layout(0, 0, 1080, 1920);
        // aula02 was not active before the answer. Opening it here shows that answering the
        // lesson's last question unlocked it.
        lessons.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("aula02", shadowOf(main).getNextStartedActivity().getStringExtra("EXTRA_SAL_ITEM"));
    }

    @Test
    public void quizWithoutCorrectLetterSavesTheAnswer() {
        String uid = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        Map<String, Object> quiz = new HashMap<>();
        // No "rcerta" is given, so no option can match.
        quiz.put("titulo", "Quem criou o mundo?"); quiz.put("a", "Ninguem"); quiz.put("b", "Deus");
        ref("cp/alunos_en/aula01/perguntasQuiz/item-01").setValue(quiz);
        ref("cp/alunos_en/aula01/instrucao").setValue("Leia");
        RecyclerView list = quizList();
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a correct letter, the answer is still saved, scored "errou".
        assertEquals("errou", read(ref("cp/tarefas/" + uid + "/aula01/respostas/item-01/script")));
    }

    /** Opens lesson aula01's questions as a student, on the quiz page item-01, and gives its answer list. */
    private RecyclerView quizList() {
        // The extras pick lesson aula01, question page 1 and the student view ("Aluno").
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaminhoPerguntasActivity.class)
                .putExtra("EXTRA_SAL_TITLE", "1. Aula").putExtra("EXTRA_SAL_ITEM", "aula01")
                .putExtra("EXTRA_SAL_PER", 1).putExtra("EXTRA_SAL_TIPO", "Aluno");
        CaminhoPerguntasActivity activity = Robolectric.buildActivity(CaminhoPerguntasActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = null;
        // The question page is found by its "param3" argument, because the fragment manager can
        // also hold other pages.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if ("item-01".equals(f.getArguments().getString("param3"))) page = f;
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        return list;
    }

    @Test
    public void listUnlocksLessonsFromTasks() {
        String uid = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        Map<String, Object> tasks = new HashMap<>();
        // aula00 and aula01 are active and aula02 is not. `Boolean.valueOf` turns the strings into
        // booleans, as the screen reads them.
        for (String[] t : new String[][]{{"aula00", "true"}, {"aula01", "true"}, {"aula02", "false"}}) {
            Map<String, Object> a = new HashMap<>(); a.put("ativo", Boolean.valueOf(t[1])); tasks.put(t[0], a);
        }
        ref("cp/tarefas/" + uid).setValue(tasks);
        CaminhoMainActivity activity = Robolectric.buildActivity(CaminhoMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        // Row 2 is aula02, whose task is inactive, so the tap starts nothing.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Row 1 is aula01, which is active, so it opens that lesson's questions.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaminhoPerguntasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("aula01", next.getStringExtra("EXTRA_SAL_ITEM"));
    }

    @Test
    public void lastRowOpensCertificateWithTheStudentsName() {
        String uid = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        Map<String, Object> tasks = new HashMap<>();
        // `%02d` pads to two digits, giving 16 active tasks, aula00 through aula15.
        for (int i = 0; i <= 15; i++) {
            Map<String, Object> a = new HashMap<>(); a.put("ativo", true); tasks.put(String.format("aula%02d", i), a);
        }
        ref("cp/tarefas/" + uid).setValue(tasks);
        CaminhoMainActivity main = Robolectric.buildActivity(CaminhoMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Position 15 is the last of the 16 rows. It is scrolled into view before layout so its
        // holder exists.
        list.scrollToPosition(15);
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(15).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The last row opens the certificate rather than a lesson's questions.
        assertEquals(CaminhoCertificadoActivity.class.getName(), next.getComponent().getClassName());
        CaminhoCertificadoActivity activity = Robolectric.buildActivity(CaminhoCertificadoActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name comes from the signed-in user's display name, and the teacher label stays
        // hidden for a student.
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.studentNameText)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.teacherLabel).getVisibility());
    }
}
