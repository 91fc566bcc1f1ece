/*
 * Drives the reading-plan screens with Robolectric, using plan data from the app's resources, and
 * checks what each screen leaves behind: keys in the shared "Options" preferences, alarms and
 * notifications in the system shadows, and the intents it starts. App code and the tests share
 * state only through preference keys built from the plan code, such as <code>_date for the start
 * time and <code>_<day>_<i> for reading ticks. Because of this, a test can seed a plan's progress
 * or inspect it without opening a screen. The plan day view, verse reader, devotional reader,
 * catch-up screen, info screen and reminder receiver are each opened with an intent carrying
 * EXTRA_PLANO, then clicked through.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.squareup.picasso.Picasso;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

/** The local reading plans (sample arrays genesis2, salmos_joao, dev_joao in values/plans.xml). */
@RunWith(HostRunner.class)
public class PlansTest {
    /**
     * Milliseconds in one day. Used to backdate a plan's start time and to turn an elapsed time
     * back into whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Robolectric's application, used to build every intent, preferences object and system service
     * in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The "Options" file the plan screens write to, as the assertions on plan keys show.
     * Robolectric starts each test with it empty.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Options", Context.MODE_PRIVATE);

    /**
     * Runs before each test. setSingletonInstance throws IllegalStateException once a singleton
     * exists, so later tests in the same JVM land in the empty catch and keep the first instance.
     */
    @Before
    public void givePicassoItsContext() {
        try { // the host installs no library content provider, so Picasso gets its context here
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) { }
    }

    /**
     * Builds the plan day screen through create, start and resume. It then idles the main looper
     * so work posted during setup, such as list binding, has run before the caller asserts. The
     * title extra is always the same, whatever plan code is passed.
     */
    private ReflexaoTextoActivityAnimation openPlan(String code) {
        Intent intent = new Intent(app, ReflexaoTextoActivityAnimation.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, code)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, "Salmos e João");
        ReflexaoTextoActivityAnimation activity = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** First open stores the start date and arms the daily reminder; the pager has one tab per day entry. */
    @Test
    public void firstOpenStartsPlanAndSchedulesReminder() {
        // Sets the reminder preference to 1, the value the receiver test shows is needed for a
        // reminder to post.
        prefs.edit().putInt("pushplanoF", 1).commit();
        ReflexaoTextoActivityAnimation activity = openPlan("salmos_joao");
        assertTrue(prefs.contains("salmos_joao_date"));
        // getLastIndex is zero-based, so adding one gives the number of day tabs: three for
        // salmos_joao.
        assertEquals(3, activity.getLastIndex() + 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm returns null when nothing was set, so the assertNotNull below is
        // what proves that opening the plan armed an alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Integer division truncates, so a trigger 22h40m ahead gives 22. The accepted range
        // 22..23 therefore covers any trigger at least 22 and under 24 hours away, whatever the
        // clock time when the test runs.
        long hours = (alarm.triggerAtTime - System.currentTimeMillis()) / (60 * 60 * 1000);
        assertTrue(hours >= 22 && hours <= 23);
    }

    /** Day 0 of salmos_joao ("19O_23;43N_1_1_3") lists its two readings; a tick writes <code>_<day>_<i>. */
    @Test
    public void dayListSplitsEntryAndStoresTicks() {
        ReflexaoTextoActivityAnimation activity = openPlan("salmos_joao");
        // The day's reading list is the RecyclerView with id rootview.
        RecyclerView list = activity.findViewById(R.id.rootview);
        // measure(0, 0) passes UNSPECIFIED specs, and layout gives the list a real size. Without
        // layout, the list creates no view holders and findViewHolderForAdapterPosition returns
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the part of the day entry after the semicolon, rendered as a book name
        // with chapter and verse range.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("João 1:1-3", ((TextView) row.itemView.findViewById(R.id.text_plan)).getText().toString());
        // Ticking stores true under the plan code, day 0 and reading index 1.
        row.itemView.findViewById(R.id.checkbox_plan).performClick();
        assertTrue(prefs.getBoolean("salmos_joao_0_1", false));
        // Tapping the row itself, not the checkbox, opens the verse reader. EXTRA_TAB_VER carries
        // the tapped row's reading index.
        row.itemView.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPlanoTexto.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1));
    }

    /** The verse reader shows the reading from the bible table and marks it read. */
    @Test
    public void verseReaderShowsReadingAndMarksIt() {
        // Opens the reader directly on day 0 (EXTRA_TAB) and reading 0 (EXTRA_TAB_VER), the first
        // half of that day's entry.
        Intent intent = new Intent(app, NewPlanoTexto.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "salmos_joao")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0);
        NewPlanoTexto activity = Robolectric.buildActivity(NewPlanoTexto.class, intent).setup().get();
        String text = ((TextView) activity.findViewById(R.id.plan_text)).getText().toString();
        // The text is the failure message, so a mismatch prints what was shown. Each verse is
        // prefixed by its number, so a leading "1 " and a later "6 " show the chapter's verses
        // from the first to at least the sixth.
        assertTrue(text, text.startsWith("1 ") && text.contains("6 "));
        // The action button marks this reading done and moves on. The next started intent targets
        // reading 1, and this reader finishes.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(prefs.getBoolean("salmos_joao_0_0", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1));
        assertTrue(activity.isFinishing());
    }

    /** A devotional plan's devotional text comes from devocional_<code>; done marks <code>_devotional_<day>. */
    @Test
    public void devotionalTextMarksDay() {
        // EXTRA_TAB 1 selects day 1, so the done flag below is keyed with 1. No reading index
        // extra is passed to this screen.
        Intent intent = new Intent(app, DevPlanoTextoActivity.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "dev_joao")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 1);
        DevPlanoTextoActivity activity = Robolectric.buildActivity(DevPlanoTextoActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.plan_text)).getText().toString().contains("O Pastor"));
        // After marking the day, the devotional screen hands over to the verse reader.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(prefs.getBoolean("dev_joao_devotional_1", false));
        assertEquals(NewPlanoTexto.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the catch-up screen for a plan. Unlike openPlan, it does not idle the main looper
     * afterwards.
     */
    private CheckPlanoActivity openCheck(String code) {
        Intent intent = new Intent(app, CheckPlanoActivity.class).putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, code);
        return Robolectric.buildActivity(CheckPlanoActivity.class, intent).setup().get();
    }

    /** Started 2 days ago with day 0 done: 33%, day 1 missed; catch-up moves the start so day 1 is today. */
    @Test
    public void catchUpShowsPercentAndMovesStartDate() {
        // Backdating exactly two days makes today day index 2 of the plan's three days.
        long start = System.currentTimeMillis() - 2 * DAY;
        prefs.edit().putLong("salmos_joao_date", start).putBoolean("salmos_joao_0_0", true).commit();
        CheckPlanoActivity activity = openCheck("salmos_joao");
        // The expected figure is one third rounded down to a whole percent, with a single tick set
        // on day 0.
        assertTrue(((TextView) activity.findViewById(R.id.progressText)).getText().toString().contains("(33%)"));
        // resetButton is the catch-up action on this screen.
        activity.findViewById(R.id.resetButton).performClick();
        long moved = prefs.getLong("salmos_joao_date", 0);
        // Rounding the elapsed days to the nearest whole absorbs the milliseconds between the
        // app's clock read and this one. One day elapsed means today is day index 1, the first
        // missed day.
        assertEquals(1, Math.round((System.currentTimeMillis() - moved) / (double) DAY));
        // The result must carry code 365 and a result intent with restart=true.
        assertEquals(365, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("restart", false));
    }

    /** Reset removes this plan's keys only and goes home with classw=newplano. */
    @Test
    public void resetTouchesOnlyItsPlan() {
        // Opening the plan writes genesis2_date, as the first test shows for its plan, so reset
        // has a date key to remove. The other plan's keys are seeded after opening, so only the
        // reset can touch them.
        ReflexaoTextoActivityAnimation activity = openPlan("genesis2");
        prefs.edit().putBoolean("genesis2_0_0", true).putBoolean("dev_joao_0_0", true).putLong("dev_joao_date", 5L).commit();
        // Calls the menu handler directly with a fake item carrying the reset id, so no menu needs
        // to be inflated or shown.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_resetplan));
        assertFalse(prefs.contains("genesis2_0_0"));
        assertFalse(prefs.contains("genesis2_date"));
        // Both the tick and the start time of dev_joao must survive with their values unchanged.
        assertTrue(prefs.getBoolean("dev_joao_0_0", false));
        assertEquals(5L, prefs.getLong("dev_joao_date", 0));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), home.getComponent().getClassName());
        assertEquals("newplano", home.getStringExtra("classw"));
    }

    /** The reminder posts on channel "plano" only when pushplanoF is 1. */
    @Test
    public void reminderPostsOnlyWhenEnabled() {
        // notId 7 becomes the id that getNotification reads back below.
        Intent alarm = new Intent(app, Notification_Plano_Receiver.class).putExtra("notId", 7).putExtra("titPlano", "Gênesis");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first call runs with pushplanoF absent from the freshly empty preferences, so
        // nothing may be posted.
        new Notification_Plano_Receiver().onReceive(app, alarm);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        prefs.edit().putInt("pushplanoF", 1).commit();
        new Notification_Plano_Receiver().onReceive(app, alarm);
        assertEquals("plano", shadowOf(nm).getNotification(7).getChannelId());
    }

    /** The info screen shows the plan's catalog row and its days' readings by name, and shares the plan's link. */
    @Test
    public void infoShowsPlanAndSharesLink() {
        Intent intent = new Intent(app, InfoPlanoActivity.class).putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "salmos_joao");
        InfoPlanoActivity activity = Robolectric.buildActivity(InfoPlanoActivity.class, intent).setup().get();
        assertEquals("Salmos e João", ((TextView) activity.findViewById(R.id.title_capitulo)).getText().toString());
        String days = ((TextView) activity.findViewById(R.id.text_info)).getText().toString();
        // Day lines are numbered from 1: day 1 lists both readings of entry 0 by name, separated
        // by a comma.
        assertTrue(days, days.contains("1 Salmos 23, João 1:1-3"));
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Accepts either a chooser that wraps the send intent in EXTRA_INTENT, or the send intent
        // started directly.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT) != null ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
        // Only the path and query are checked, so the link's host can change without breaking this
        // assertion.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/plano/?codplano=salmos_joao"));
    }
}
