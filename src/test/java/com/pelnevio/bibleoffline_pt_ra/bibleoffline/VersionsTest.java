package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.adapters2.BookInfo;
import app.adapters2.VersionsAdapter;
import app.versions.VersionSelectListener;
import fileserver.LocalFileServer;

/** Versions: a row downloads its database from the base URL and installs it; a paid version stays locked. */
@RunWith(HostRunner.class)
public class VersionsTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    /** A row as VersionsFragment builds it, in a list on a screen; the row's view comes back. */
    private static RecyclerView list(Activity activity, String code) {
        BookInfo row = new BookInfo();
        row.shortName = code;
        row.link = code;
        row.title = "pt";
        row.textColor = android.view.View.VISIBLE;
        row.iconRes = android.view.View.INVISIBLE;
        List<BookInfo> rows = new ArrayList<>();
        rows.add(row);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new VersionsAdapter(rows, activity, new VersionSelectListener(null)));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(recycler, 480, 800);
        recycler.measure(480, 800);
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    @Test
    public void downloadedVersionIsInstalledAndChosen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File served = Files.createTempDirectory("versions").toFile();
        new File(served, "versions").mkdirs();
        try (InputStream db = app.getAssets().open("default_version.db")) {
            Files.copy(db, new File(served, "versions/acf.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(app.getDataDir(), "databases").mkdirs();
        try (LocalFileServer server = LocalFileServer.start(served)) {
            Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                    ("{\"host\":\"" + server.url() + "\"}").getBytes("UTF-8"));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView recycler = list(activity, "acf");
            recycler.getChildAt(0).performClick();
            for (int i = 0; i < 250 && !"acf".equals(prefs().getString("versaob", "")); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("acf", prefs().getString("versaob", ""));
        assertEquals(1, prefs().getInt("acf", 0));
    }

    @Test
    public void paidVersionStaysLockedUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = list(activity, "msgpt");
        recycler.getChildAt(0).performClick();
        assertEquals(BuyMsgActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("versaob", ""));
    }
}
