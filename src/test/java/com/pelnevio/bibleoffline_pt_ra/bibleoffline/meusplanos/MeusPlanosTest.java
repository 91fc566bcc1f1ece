/*
 * Robolectric tests of the "my plans" screens: the hub activity with its cards, the intro pager,
 * and the screen that shares one day's image. Each test builds its activity with setup() and
 * checks the next activity it starts through the Robolectric shadow. Two helpers are shared:
 * idle() runs pending main-looper work, and laidOut() gives a RecyclerView real bounds so its rows
 * exist. The share test runs a LocalFileServer and writes its URL into remote_config.json before
 * the activity is built. It then polls until the download finishes and the chooser is started.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import fileserver.LocalFileServer;

/** My plans: the hub, its intro pages and the share-a-day screen. */
@RunWith(HostRunner.class)
public class MeusPlanosTest {
    /**
     * Application context from Robolectric, used to build intents and to reach the cache, files
     * and external cache dirs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper. The intro test calls it right after setup, so
     * posted work is done before the pager's pages are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView that is never measured and laid out has no child views, so
     * findViewHolderForAdapterPosition and getChildAt would return null. Fixed 1000x2000 bounds
     * give it room to bind its first rows.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The hub, as the intro's close button opens it, lists its three cards; share opens the share screen (Portuguese), the menu the intro. */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void hubOpensShareAndIntro() {
        MeusPlanosActivity hub = Robolectric.buildActivity(MeusPlanosActivity.class, new Intent(app, MeusPlanosActivity.class)).setup().get();
        RecyclerView cards = laidOut(hub.findViewById(R.id.listFeatured));
        assertEquals(3, cards.getAdapter().getItemCount());
        // Adapter position 1 is the second of the three cards, and its click is expected to start
        // the share screen.
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_destaque).performClick();
        assertEquals(CompartilharMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The menu item is dispatched straight to onOptionsItemSelected, so no inflated menu is
        // needed.
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_news));
        assertEquals(MeusPlanosNewsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** The intro pages step forward with next; close opens the hub and ends the intro. */
    @Test
    public void introStepsAndClosesToHub() {
        MeusPlanosNewsActivity news = Robolectric.buildActivity(MeusPlanosNewsActivity.class, new Intent(app, MeusPlanosNewsActivity.class)).setup().get();
        idle();
        ViewPager pager = news.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Meus planos", ((TextView) pager.getChildAt(0).findViewById(R.id.nto)).getText().toString());
        pager.getChildAt(0).findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The close button is looked up on the first page again, after the pager has moved to page
        // 1.
        pager.getChildAt(0).findViewById(R.id.dialog_close_button).performClick();
        assertEquals(MeusPlanosActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isFinishing());
    }

    /** Tapping a day's thumbnail (the one after today's) picks that day; share downloads its image and sends it through the file provider. */
    @Test
    public void shareSendsTappedDaysImage() throws Exception {
        File root = new File(app.getCacheDir(), "srv");
        // Try-with-resources stops the server when the test ends, even if an assertion fails.
        try (LocalFileServer server = LocalFileServer.start(root)) {
            // This must be written before the activity is built so the share screen takes the
            // local server's URL as its host.
            Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                    ("{\"host\": \"" + server.url() + "\"}").getBytes(StandardCharsets.UTF_8));
            CompartilharMainActivity share = Robolectric.buildActivity(CompartilharMainActivity.class, new Intent(app, CompartilharMainActivity.class)).setup().get();
            RecyclerView days = laidOut(share.findViewById(R.id.day_list));
            // The adapter position comes from the second laid-out row instead of being assumed.
            // The server file is named position + 1: a row at position 5 is served as "6.jpg".
            int position = days.getChildAdapterPosition(days.getChildAt(1));
            File image = new File(root, "res/drawable/share/pt/" + (position + 1) + ".jpg");
            image.getParentFile().mkdirs();
            // The file holds an 8x8 RGB image written in PNG format, so the download has some
            // real, non-empty bytes to fetch.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
            days.getChildAt(1).findViewById(R.id.share_day_thumb).performClick();
            share.findViewById(R.id.fab).performClick();
            Intent chooser = null;
            // The download runs off the main thread. Each round sleeps 50 ms of real time and then
            // advances the looper 100 ms, for up to 100 rounds (about 5 s). If nothing is started,
            // chooser stays null and the next line throws.
            for (int i = 0; i < 100 && chooser == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); chooser = shadowOf(share).getNextStartedActivity(); }
            // The started intent is a chooser, and the real ACTION_SEND intent sits inside its
            // EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.pelnevio.bibleoffline_pt_ra.provider", stream.getAuthority());
            // Besides the URI check, the downloaded image must have landed as a non-empty
            // toshare.png in the external cache dir.
            assertTrue(new File(app.getExternalCacheDir(), "toshare.png").length() > 0);
        }
    }
}
