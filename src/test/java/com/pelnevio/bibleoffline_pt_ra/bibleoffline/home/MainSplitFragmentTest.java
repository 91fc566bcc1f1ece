package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class MainSplitFragmentTest {

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void splitReaderShowsTheChapterInTheLeftPane() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putString("livro", "43N").putInt("cap", 1).putInt("ver", 1).putBoolean("split", true).commit();
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The split reader binds the app's own audio service for its local binder.
        android.content.Intent bind = new android.content.Intent(RuntimeEnvironment.getApplication(), com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService.class, bind).create().get().onBind(bind));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The home screen's toolbar, which the fragment looks up in its host.
        androidx.appcompat.widget.Toolbar toolbar = new androidx.appcompat.widget.Toolbar(activity);
        toolbar.setId(R.id.toolbar);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(toolbar);
        MainSplitFragment fragment = new MainSplitFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        String left = texts(fragment.requireView().findViewById(R.id.leftVerseContainer));
        assertTrue(left, left.contains("No princípio era o Verbo"));
    }
}
