package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static com.pelnevio.bibleoffline_pt_ra.Stores.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoIntroducaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(HostRunner.class)
public class CoursesTest {
    private FirebaseUser user;

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance("https://app-database.example/").getReference(path);
    }

    @Before
    public void setUp() {
        user = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
    }

    @Test
    public void teacherSwitchOpensLessonForStudent() {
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
        first.performClick();
        assertEquals(true, read(ref("gep/tarefas/s1/aula01/ativo")));
        assertEquals(true, read(ref("gep/tarefas/s1/aula02/ativo")));
    }

    @Test
    public void caminhoEnrolmentOpensFirstLessonsWithChosenBirthDate() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("cp_termos_switch", true).putString("cp_formulario_1", "1")
                .putString("cp_formulario_P7", "Ana").putString("cp_formulario_P8", "ana@example.org")
                .putString("cp_formulario_P9", "5551234").putString("sal_formulario_P10", "2-1-1970").commit();
        CaminhoIntroducaoActivity activity = Robolectric.buildActivity(CaminhoIntroducaoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat form = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        Preference send = form.findPreference("cp_enviar_button");
        send.getOnPreferenceClickListener().onPreferenceClick(send);
        shadowOf(Looper.getMainLooper()).idle();
        String uid = user.getUid();
        assertEquals(true, read(ref("cp/tarefas/" + uid + "/aula00/ativo")));
        assertEquals(true, read(ref("cp/tarefas/" + uid + "/aula01/ativo")));
        assertEquals("Ana", read(ref("cp/users/" + uid + "/questionario/nome")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verseScreenShowsTheRangeFromTheBible() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextoBiblicoActivity.class)
                .putExtra("bibleoffline.sal.LIVRO", "43N").putExtra("bibleoffline.sal.CAP", "1").putExtra("bibleoffline.sal.VER", "1-2");
        TextoBiblicoActivity activity = Robolectric.buildActivity(TextoBiblicoActivity.class, intent).setup().get();
        String text = ((TextView) activity.findViewById(R.id.verse_text)).getText().toString();
        assertTrue(text, text.startsWith("1 No princípio era o Verbo") && text.contains("2 Ele estava no princípio com Deus."));
        assertTrue(!text.contains("Todas as coisas"));
    }

    private static RecyclerView list(android.app.Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void teacherMenuRowsOpenTheirScreens() {
        SalMainActivity activity = Robolectric.buildActivity(SalMainActivity.class).setup().get();
        RecyclerView list = list(activity);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalAulasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Professor", next.getStringExtra("tipo"));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(SalListaAlunosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentLessonsOpenOnlyActiveOnes() {
        Map<String, Object> tasks = new HashMap<>();
        Map<String, Object> a1 = new HashMap<>(); a1.put("ativo", true); tasks.put("aula01", a1);
        Map<String, Object> a2 = new HashMap<>(); a2.put("ativo", false); tasks.put("aula02", a2);
        ref("gep/tarefas/" + user.getUid()).setValue(tasks);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalAulasActivity.class).putExtra("tipo", "Aluno");
        SalAulasActivity activity = Robolectric.buildActivity(SalAulasActivity.class, intent).setup().get();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalPerguntasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("aula01", next.getStringExtra("EXTRA_SAL_ITEM"));
    }

    @Test
    public void introRoutesByQualification() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putInt("salqualificado", 2).commit();
        SalIntroActivity activity = Robolectric.buildActivity(SalIntroActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeadNEvanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("naoevan", next.getStringExtra("tipo"));
    }
}
