package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainNewFragmentTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    /** Opens the reader at book/chapter in a plain activity and lets its loader finish. */
    private MainNewFragment open(String book, int chapter) {
        prefs().edit().putString("livro", book).putInt("cap", chapter).putInt("ver", 1).commit();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // The host binds the media browser to the app's own playback service.
        android.content.Intent bind = new android.content.Intent("android.media.browse.MediaBrowserService");
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class), service.onBind(bind));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainNewFragment fragment = new MainNewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    /** Lets the reader's background load and the main looper finish. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void readsChapterWithHeadingAndVerseNumbers() {
        MainNewFragment f = open("43N", 1);
        RecyclerView list = f.requireView().findViewById(com.pelnevio.bibleoffline_pt_ra.R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        String shown = String.join("\n", texts(list));
        System.out.println(shown);
        assertTrue(shown, shown.contains("O Verbo"));
        assertTrue(shown, shown.contains("1 No princípio era o Verbo"));
    }
}
