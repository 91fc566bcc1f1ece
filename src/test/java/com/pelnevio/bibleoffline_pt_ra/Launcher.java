package com.pelnevio.bibleoffline_pt_ra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test of the suite (surefire leaves it out unless -Dtest names
 * it): boots an activity in Robolectric (the launcher Splash unless -Dlaunch names another, with
 * string extras from -Dextras=key=value,...; -Dprefs=key=value,... sets the app's "Options" settings
 * first: true/false as booleans, whole numbers as ints, else strings), lets its worker and looper finish, follows each
 * activity that finishes itself to the one it started, prints the visible texts of the screen it
 * ends on and saves it as target/screen.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch", "com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Settings of "Options" to hold before the start, from -Dprefs=split=true,escolheumenu=2,...
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit();
        for (String pair : System.getProperty("prefs", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.matches("true|false")) prefs.putBoolean(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) prefs.putInt(key, Integer.parseInt(value));
            else prefs.putString(key, value);
        }
        prefs.commit();
        Activity activity = start(intent);
        // An activity that finishes itself (the splash, from its worker) is followed to the one
        // it started; each wait lasts up to about 5 s.
        for (int hops = 0; hops < 5; hops++) {
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) settle();
            Intent next = null;
            for (int i = 0; i < 100 && next == null && activity.isFinishing(); i++) {
                settle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) break;
            activity = start(next);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 10; i++) settle();
        return activity;
    }

    /** Runs what the main looper holds, giving worker threads a moment to post theirs. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
