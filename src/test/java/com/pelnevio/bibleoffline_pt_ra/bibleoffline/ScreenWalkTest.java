/*
 * Walks the app by touch from the splash through the drawer home, the reader's panel and pickers,
 * the bottom-nav home's tabs and one "Mais" row, checking every screen or dialog reached. The test
 * method drives the route: tap sends a finger down and up at a view's centre through the window
 * root, then settle runs the main looper and draws frames so clicks, slides and started screens
 * take effect. start builds the activity that a touch asked for. checkControls walks the view tree
 * and, with topmost, scroller and within, asserts each shown control's size, place and that a
 * touch at its centre reaches it. Each step expects the screen or drawer the previous one left
 * showing.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way in from the start by touch on a phone of 360 by 740 dp: on each screen or dialog reached, every
 * control and text shown has a size, lies on the screen (or in a list that scrolls) and is the
 * view that a touch at its centre reaches.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void fromTheStartEachControlIsShownOnTheScreenAndTakesATouch() throws Exception {
        // An empty launch with nothing stored sends the splash to the drawer home, as StartTest
        // checks; start fails here if the splash started nothing.
        Activity home = start(StartTest.splashTo(new Intent()));
        View root = home.getWindow().getDecorView();
        // The drawer layout is taken as the navigation view's direct parent, so this cast holds
        // only while the layout keeps that nesting.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.navigation_view).getParent();
        // The first check covers the whole window with the drawer closed.
        checkControls(root, root);

        // The toolbar's button opens the drawer; its "Perfil" entry shows the profile, whose account row signs in.
        tap(root, navigationButton(root));
        // The open state is read after settle's drawn frames have moved the slide along.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open only its own subtree is checked, since the content behind it is
        // covered and would fail the hit test.
        checkControls(root, home.findViewById(R.id.navigation_view));
        tap(root, withText(root, "Perfil"));
        checkControls(root, root);
        tap(root, home.findViewById(R.id.rightLayout));
        // The sign-in screen only has to be asked for; it is not built.
        assertNotNull(shadowOf(home).getNextStartedActivity());

        // Back on the reader, a tapped verse shows the selection panel; the book button opens the book picker.
        tap(root, navigationButton(root));
        // The drawer must be reopened before "Bíblia" can be tapped; that entry returns the home
        // to the reader, whose verse text is tapped next.
        tap(root, withText(root, "Bíblia"));
        tap(root, home.findViewById(R.id.verse_text));
        // hscrollcores turning visible is the sign that the verse tap selected the verse.
        assertEquals(View.VISIBLE, home.findViewById(R.id.hscrollcores).getVisibility());
        checkControls(root, root);
        tap(root, home.findViewById(R.id.vbutton2));
        // The book picker is built as a separate activity from the intent the home started; the
        // home's views stay live, so the next tap still goes through root.
        Activity books = start(shadowOf(home).getNextStartedActivity());
        checkControls(books.getWindow().getDecorView(), books.getWindow().getDecorView());
        // The version button lists the versions in a dialog.
        tap(root, home.findViewById(R.id.vbutton4));
        // Only the latest dialog is checked, against its own window's size rather than the home's.
        View versions = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        checkControls(versions, versions);

        // The bottom-nav home: each tab, touched, shows its screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putInt("escolheumenu", 2).commit();
        // commit writes synchronously, so the value is stored before this home is built.
        Activity tabs = start(new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivity.class));
        View tabsRoot = tabs.getWindow().getDecorView();
        BottomNavigationView nav = tabs.findViewById(R.id.navigation_view);
        // Four tabs are walked, ending on moreFragment, which must still be showing when the
        // "Hinário" row is looked up below.
        for (int id : new int[] {R.id.placesFragment, R.id.devocionaisDestination, R.id.bibliaFragment, R.id.moreFragment}) {
            tap(tabsRoot, nav.findViewById(id));
            // Each touch must select its tab, not merely land on it.
            assertEquals(id, nav.getSelectedItemId());
            checkControls(tabsRoot, tabsRoot);
        }
        // A row of the "Mais" list opens its screen.
        tap(tabsRoot, withText(tabsRoot, "Hinário"));
        // The hymnal screen is built from the intent the tabs home started and checked in its own
        // window.
        Activity hymnal = start(shadowOf(tabs).getNextStartedActivity());
        checkControls(hymnal.getWindow().getDecorView(), hymnal.getWindow().getDecorView());
    }

    /**
     * Builds and settles, without drawing, the activity an intent names; the class is loaded from
     * the component name, so the intent must name its component. setup runs the activity from
     * create through resume.
     */
    private static Activity start(Intent intent) throws Exception {
        assertNotNull("the touch opened no screen", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(null);
        return activity;
    }

    /** Runs the main looper a second on, giving worker threads a moment; the screen, if given, draws a frame at each step, which moves a sliding drawer along. */
    private static void settle(View drawn) throws InterruptedException {
        // Drawing needs a laid-out view, since Bitmap.createBitmap rejects a zero width or height;
        // the bitmap is only a target and its pixels are never read.
        Bitmap frame = drawn == null ? null : Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten steps of 100 ms move the looper clock one second, while the ten 10 ms sleeps give
        // real threads about 100 ms in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            if (frame != null) drawn.draw(new Canvas(frame));
        }
    }

    /** A finger down and up at the centre of the view, through the window as the screen hands it on. */
    private static void tap(View root, View target) throws InterruptedException {
        // A missing or hidden target fails with a readable name instead of a null pointer.
        assertTrue(name(target) + " is not shown", target != null && target.isShown());
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Centre in window coordinates: a view at (20, 100) of 48 by 48 px gives x = 44, y = 124.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and the up comes 50 ms later, a short press; sending
        // them to the root lets every parent's touch handling run on the way down.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(root);
    }

    /**
     * Checks every shown control under view; root gives the screen bounds and is where the hit
     * test starts.
     */
    private static void checkControls(View root, View view) {
        // A hidden view hides its whole subtree, so nothing below it is checked.
        if (!view.isShown()) return;
        if (isControl(view)) {
            String name = name(view);
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect shown = new Rect();
            View scroller = scroller(view);
            // With no scrolling ancestor the whole control must fit inside root; rows of a
            // scrolling list may lie past the edge.
            if (scroller == null) {
                assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                        && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
            }
            int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
            // The hit test runs only when the control's centre is actually on screen, so a row
            // scrolled half out of view is not tested at its hidden centre.
            if (view.getGlobalVisibleRect(shown) && shown.contains(x, y)) {
                // A floating button over a list that scrolls lets its rows pass under it.
                View top = topmost(root, x, y);
                // Passes when the view hit is the control, something inside it or one of its
                // ancestors; a floating action button outside the control's scroller is accepted
                // too.
                assertTrue(name + " lies under " + name(top), top == null || within(top, view) || within(view, top)
                        || scroller != null && !within(top, scroller) && top instanceof FloatingActionButton);
            }
        }
        // Recursion goes on below controls as well, so texts inside clickable rows are checked.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) checkControls(root, ((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Buttons, compound buttons, image buttons and edit texts always count, even when empty; other
     * text views count only with non-blank text, and image views when clickable or showing a
     * drawable.
     */
    private static boolean isControl(View v) {
        if (v instanceof Button || v instanceof CompoundButton || v instanceof ImageButton || v instanceof EditText) return true;
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim().length() > 0;
        return v instanceof ImageView && (v.isClickable() || ((ImageView) v).getDrawable() != null);
    }

    /** The deepest view drawn last at this point that shows something or takes touches. */
    private static View topmost(View view, int x, int y) {
        // Children are tried last to first, so a later sibling, drawn above earlier ones, wins;
        // the bounds test below is half-open, excluding the right and bottom edges.
        if (!view.isShown()) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View top = topmost(((ViewGroup) view).getChildAt(i), x, y);
                if (top != null) return top;
            }
        }
        // A plain layout with no background returns null, letting the search fall back to earlier
        // siblings or the parent.
        return view.getBackground() != null || view.isClickable() || isControl(view) || view instanceof ProgressBar ? view : null;
    }

    /**
     * Returns the nearest ancestor that can scroll now in either direction on either axis; a list
     * whose content already fits does not count, so its rows must fit on screen. The walk stops at
     * the first parent that is not a view.
     */
    private static View scroller(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).canScrollVertically(1) || ((View) p).canScrollVertically(-1)
                    || ((View) p).canScrollHorizontally(1) || ((View) p).canScrollHorizontally(-1)) return (View) p;
        }
        return null;
    }

    private static boolean within(View v, View ancestor) {
        // The view itself counts as within.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (p == ancestor) return true;
        return false;
    }

    /**
     * The first image button child of the toolbar is taken as its navigation button; the layout
     * must contain the toolbar id.
     */
    private static View navigationButton(View root) {
        ViewGroup toolbar = root.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("the toolbar has no navigation button");
    }

    /**
     * Depth-first in child order, returning the first shown text view whose whole text equals
     * text, or null.
     */
    private static View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String name(View v) {
        if (v == null) return "nothing";
        // Views without an id get an empty name; a text view's text is added in quotes so a
        // failure shows which label it was.
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        return v.getClass().getSimpleName() + "(" + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + ")";
    }
}
