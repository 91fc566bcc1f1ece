package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

@RunWith(HostRunner.class)
public class CaminhoTest {
    @Test
    public void listUnlocksLessonsFromTasks() {
        String uid = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org").getUid();
        Map<String, Object> tasks = new HashMap<>();
        for (String[] t : new String[][]{{"aula00", "true"}, {"aula01", "true"}, {"aula02", "false"}}) {
            Map<String, Object> a = new HashMap<>(); a.put("ativo", Boolean.valueOf(t[1])); tasks.put(t[0], a);
        }
        FirebaseDatabase.getInstance("https://app-database.example/").getReference("cp/tarefas/" + uid).setValue(tasks);
        CaminhoMainActivity activity = Robolectric.buildActivity(CaminhoMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0); list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaminhoPerguntasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("aula01", next.getStringExtra("EXTRA_SAL_ITEM"));
    }
}
