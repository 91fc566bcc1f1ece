/*
 * Binds the R.layout.fragment_main_new tree, rooted at a CoordinatorLayout, to public final fields
 * for its child views: lists, scroll views, progress bars, layouts, plain and image buttons, text
 * views, a seek bar, switches and floating action buttons. inflate builds the tree and passes it
 * to bind. bind resolves the children one after another and creates the holder only when each
 * lookup returns a view; the first failed lookup aborts with an exception. getMenuDrawer stands
 * apart: it queries the root on each call and is not among bind's checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The reader home: verse list, colour bar, notes panel, audio player and its buttons.
 */
public final class PlayerControlsBinding2 {
    /**
     * Reachable only through getRoot. bind stores the same cast object here and in
     * coordinatorLayout, and getMenuDrawer searches from it.
     */
    private final CoordinatorLayout rootView;
    /**
     * Not looked up by id. It is the root itself, so it is non-null whenever the holder exists.
     */
    public final CoordinatorLayout coordinatorLayout;
    /**
     * The fields from here on are filled from lookups in bind. They are non-null in any
     * constructed holder, because bind throws before reaching the constructor if a lookup returns
     * null.
     */
    public final LinearLayout mainLayout;
    public final FrameLayout frameLayout;
    /**
     * The name is kept as declared, with a capital first letter. It matches
     * R.id.InnerRelativeLayoutAD, the id bind uses for this lookup.
     */
    public final RelativeLayout InnerRelativeLayoutAD;
    /**
     * The holder configures none of these RecyclerViews. Adapters and layout managers must be set
     * by callers, and without a layout manager a RecyclerView lays out no items.
     */
    public final RecyclerView recyclerView;
    public final RecyclerView recyclerView1;
    public final RecyclerView recyclerView2;
    public final RecyclerView versesList;
    public final RecyclerView colorsList;
    public final HorizontalScrollView hscrollcores;
    /**
     * scrollnotas and textnotas are looked up independently. The holder does not record whether
     * the text view sits inside the scroll view.
     */
    public final ScrollView scrollnotas;
    public final TextView textnotas;
    public final ProgressBar progressBar;
    public final ProgressBar progressBar2;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayout4;
    public final ConstraintLayout constraintLayout2;
    /**
     * The plain buttons and the numbered image buttons are resolved in ascending order in bind.
     * The lowest-numbered missing one is reported, and later ones are not searched.
     */
    public final Button button1;
    public final Button button2;
    public final Button button3;
    public final ImageButton imageButton1;
    public final ImageButton imageButton2;
    public final ImageButton imageButton3;
    public final ImageButton imageButton4;
    public final ImageButton imageButton5;
    public final ImageButton imageButton6;
    public final ImageButton imageButton7;
    public final ImageButton imageButton8;
    public final ImageButton imageButton9;
    public final ImageButton imageButton10;
    public final ImageButton imageButton11;
    public final ImageButton imageButton12;
    public final ImageButton imageButton13;
    public final ImageButton imageButton14;
    /**
     * These seven LinearLayouts are held only as containers. The holder changes no visibility or
     * size on them; callers do that.
     */
    public final LinearLayout playeraudio;
    public final LinearLayout playerControls;
    public final LinearLayout audioControls;
    public final LinearLayout expandedPanel;
    public final LinearLayout expandedHeader;
    public final LinearLayout expandedSeekLayout;
    public final LinearLayout expandedFooter;
    /**
     * titleText and textTitle are separate fields bound to separate ids. The holder writes text
     * into neither.
     */
    public final TextView titleText;
    public final TextView textTitle;
    public final TextView textDuration;
    public final TextView speedText;
    /**
     * The holder sets no range or listener, so the SeekBar keeps whatever max and progress the
     * layout gives it.
     */
    public final SeekBar seekBar;
    /**
     * Each of these controls comes as a pair, such as playButton and playButtonCollapsed, looked
     * up by two ids. Both members of a pair must be present for bind to succeed, whatever their
     * visibility, because the lookup finds hidden views too.
     */
    public final ImageButton playButton;
    public final ImageButton playButtonCollapsed;
    public final ImageButton stopButton;
    public final ImageButton stopButtonCollapsed;
    public final ImageButton backButton;
    public final ImageButton backButtonCollapsed;
    public final ImageButton nextButton;
    public final ImageButton nextButtonCollapsed;
    /**
     * The ToggleButton and both Switches keep their checked state in the view. The holder stores
     * references only and attaches no listeners.
     */
    public final ToggleButton toggleButton;
    public final Switch musicSwitch;
    public final Switch switchToggle;
    public final FloatingActionButton fab5;
    public final FloatingActionButton fabava;
    public final FloatingActionButton fabvol;
    public final FloatingActionButton fabvideo;
    public final FloatingActionButton fabcopiarnota;
    public final FloatingActionButton fabsharenota;
    public final FloatingActionButton fabbuy;

    /**
     * Arguments are assigned in declaration order with no checks. Only bind calls this private
     * constructor, so the non-null guarantee for the looked-up fields comes from bind.
     */
    private PlayerControlsBinding2(CoordinatorLayout rootView, CoordinatorLayout coordinatorLayout, LinearLayout mainLayout, FrameLayout frameLayout, RelativeLayout InnerRelativeLayoutAD, RecyclerView recyclerView, RecyclerView recyclerView1, RecyclerView recyclerView2, RecyclerView versesList, RecyclerView colorsList, HorizontalScrollView hscrollcores, ScrollView scrollnotas, TextView textnotas, ProgressBar progressBar, ProgressBar progressBar2, LinearLayout linearLayout, LinearLayout linearLayout4, ConstraintLayout constraintLayout2, Button button1, Button button2, Button button3, ImageButton imageButton1, ImageButton imageButton2, ImageButton imageButton3, ImageButton imageButton4, ImageButton imageButton5, ImageButton imageButton6, ImageButton imageButton7, ImageButton imageButton8, ImageButton imageButton9, ImageButton imageButton10, ImageButton imageButton11, ImageButton imageButton12, ImageButton imageButton13, ImageButton imageButton14, LinearLayout playeraudio, LinearLayout playerControls, LinearLayout audioControls, LinearLayout expandedPanel, LinearLayout expandedHeader, LinearLayout expandedSeekLayout, LinearLayout expandedFooter, TextView titleText, TextView textTitle, TextView textDuration, TextView speedText, SeekBar seekBar, ImageButton playButton, ImageButton playButtonCollapsed, ImageButton stopButton, ImageButton stopButtonCollapsed, ImageButton backButton, ImageButton backButtonCollapsed, ImageButton nextButton, ImageButton nextButtonCollapsed, ToggleButton toggleButton, Switch musicSwitch, Switch switchToggle, FloatingActionButton fab5, FloatingActionButton fabava, FloatingActionButton fabvol, FloatingActionButton fabvideo, FloatingActionButton fabcopiarnota, FloatingActionButton fabsharenota, FloatingActionButton fabbuy) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.mainLayout = mainLayout;
        this.frameLayout = frameLayout;
        this.InnerRelativeLayoutAD = InnerRelativeLayoutAD;
        this.recyclerView = recyclerView;
        this.recyclerView1 = recyclerView1;
        this.recyclerView2 = recyclerView2;
        this.versesList = versesList;
        this.colorsList = colorsList;
        this.hscrollcores = hscrollcores;
        this.scrollnotas = scrollnotas;
        this.textnotas = textnotas;
        this.progressBar = progressBar;
        this.progressBar2 = progressBar2;
        this.linearLayout = linearLayout;
        this.linearLayout4 = linearLayout4;
        this.constraintLayout2 = constraintLayout2;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.imageButton1 = imageButton1;
        this.imageButton2 = imageButton2;
        this.imageButton3 = imageButton3;
        this.imageButton4 = imageButton4;
        this.imageButton5 = imageButton5;
        this.imageButton6 = imageButton6;
        this.imageButton7 = imageButton7;
        this.imageButton8 = imageButton8;
        this.imageButton9 = imageButton9;
        this.imageButton10 = imageButton10;
        this.imageButton11 = imageButton11;
        this.imageButton12 = imageButton12;
        this.imageButton13 = imageButton13;
        this.imageButton14 = imageButton14;
        this.playeraudio = playeraudio;
        this.playerControls = playerControls;
        this.audioControls = audioControls;
        this.expandedPanel = expandedPanel;
        this.expandedHeader = expandedHeader;
        this.expandedSeekLayout = expandedSeekLayout;
        this.expandedFooter = expandedFooter;
        this.titleText = titleText;
        this.textTitle = textTitle;
        this.textDuration = textDuration;
        this.speedText = speedText;
        this.seekBar = seekBar;
        this.playButton = playButton;
        this.playButtonCollapsed = playButtonCollapsed;
        this.stopButton = stopButton;
        this.stopButtonCollapsed = stopButtonCollapsed;
        this.backButton = backButton;
        this.backButtonCollapsed = backButtonCollapsed;
        this.nextButton = nextButton;
        this.nextButtonCollapsed = nextButtonCollapsed;
        this.toggleButton = toggleButton;
        this.musicSwitch = musicSwitch;
        this.switchToggle = switchToggle;
        this.fab5 = fab5;
        this.fabava = fabava;
        this.fabvol = fabvol;
        this.fabvideo = fabvideo;
        this.fabcopiarnota = fabcopiarnota;
        this.fabsharenota = fabsharenota;
        this.fabbuy = fabbuy;
    }

    /**
     * Returns the CoordinatorLayout root of the tree, which is the view to hand to setContentView
     * or to return from a fragment's onCreateView.
     */
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater generates no layout params from the root's layout_ attributes.
     * The container that later receives the view supplies its own defaults.
     */
    public static PlayerControlsBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlayerControlsBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the layout's root rather than
        // the parent. Attaching, if asked for, is done by the following lines.
        View root = inflater.inflate(R.layout.fragment_main_new, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves the children in the order of the field declarations, from mainLayout through the
     * floating action buttons. The first lookup that returns null ends the search, so later
     * lookups never run.
     */
    public static PlayerControlsBinding2 bind(View rootView) {
        int id;
        // A break from this labelled block skips the return and lands on the throw. Because id is
        // assigned before each lookup, it holds the id of the view that failed.
        missingId: {
            id = R.id.mainLayout;
            // findChildViewById returns a generic View type that is cast at this assignment. A
            // view under this id of an unrelated class throws ClassCastException here instead of
            // the missing-view error.
            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.InnerRelativeLayoutAD;
            RelativeLayout InnerRelativeLayoutAD = ViewBindings.findChildViewById(rootView, id);
            if (InnerRelativeLayoutAD == null) {
                break missingId;
            }

            // For example, if recyclerView is found but recyclerView1 is absent, the block breaks
            // with id set to R.id.recyclerView1. versesList and everything after it are then never
            // searched.
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.recyclerView1;
            RecyclerView recyclerView1 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView1 == null) {
                break missingId;
            }

            id = R.id.recyclerView2;
            RecyclerView recyclerView2 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView2 == null) {
                break missingId;
            }

            id = R.id.versesList;
            RecyclerView versesList = ViewBindings.findChildViewById(rootView, id);
            if (versesList == null) {
                break missingId;
            }

            id = R.id.colorsList;
            RecyclerView colorsList = ViewBindings.findChildViewById(rootView, id);
            if (colorsList == null) {
                break missingId;
            }

            id = R.id.hscrollcores;
            HorizontalScrollView hscrollcores = ViewBindings.findChildViewById(rootView, id);
            if (hscrollcores == null) {
                break missingId;
            }

            id = R.id.scrollnotas;
            ScrollView scrollnotas = ViewBindings.findChildViewById(rootView, id);
            if (scrollnotas == null) {
                break missingId;
            }

            id = R.id.textnotas;
            TextView textnotas = ViewBindings.findChildViewById(rootView, id);
            if (textnotas == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressBar2;
            ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar2 == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.linearLayout4;
            LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout4 == null) {
                break missingId;
            }

            id = R.id.constraintLayout2;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = R.id.button1;
            Button button1 = ViewBindings.findChildViewById(rootView, id);
            if (button1 == null) {
                break missingId;
            }

            id = R.id.button2;
            Button button2 = ViewBindings.findChildViewById(rootView, id);
            if (button2 == null) {
                break missingId;
            }

            id = R.id.button3;
            Button button3 = ViewBindings.findChildViewById(rootView, id);
            if (button3 == null) {
                break missingId;
            }

            // The numbering of the image buttons is by id only. The holder puts no other order on
            // them, and each is searched independently of the others.
            id = R.id.imageButton1;
            ImageButton imageButton1 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton1 == null) {
                break missingId;
            }

            id = R.id.imageButton2;
            ImageButton imageButton2 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton2 == null) {
                break missingId;
            }

            id = R.id.imageButton3;
            ImageButton imageButton3 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton3 == null) {
                break missingId;
            }

            id = R.id.imageButton4;
            ImageButton imageButton4 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton4 == null) {
                break missingId;
            }

            id = R.id.imageButton5;
            ImageButton imageButton5 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton5 == null) {
                break missingId;
            }

            id = R.id.imageButton6;
            ImageButton imageButton6 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton6 == null) {
                break missingId;
            }

            id = R.id.imageButton7;
            ImageButton imageButton7 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton7 == null) {
                break missingId;
            }

            id = R.id.imageButton8;
            ImageButton imageButton8 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton8 == null) {
                break missingId;
            }

            id = R.id.imageButton9;
            ImageButton imageButton9 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton9 == null) {
                break missingId;
            }

            id = R.id.imageButton10;
            ImageButton imageButton10 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton10 == null) {
                break missingId;
            }

            id = R.id.imageButton11;
            ImageButton imageButton11 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton11 == null) {
                break missingId;
            }

            id = R.id.imageButton12;
            ImageButton imageButton12 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton12 == null) {
                break missingId;
            }

            id = R.id.imageButton13;
            ImageButton imageButton13 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton13 == null) {
                break missingId;
            }

            id = R.id.imageButton14;
            ImageButton imageButton14 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton14 == null) {
                break missingId;
            }

            // From here on, the layouts, texts and playback controls are checked one after
            // another. A layout missing only a late view still passes every earlier lookup first,
            // which costs one search per earlier view before the exception.
            id = R.id.playeraudio;
            LinearLayout playeraudio = ViewBindings.findChildViewById(rootView, id);
            if (playeraudio == null) {
                break missingId;
            }

            id = R.id.playerControls;
            LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
            if (playerControls == null) {
                break missingId;
            }

            id = R.id.audioControls;
            LinearLayout audioControls = ViewBindings.findChildViewById(rootView, id);
            if (audioControls == null) {
                break missingId;
            }

            id = R.id.expandedPanel;
            LinearLayout expandedPanel = ViewBindings.findChildViewById(rootView, id);
            if (expandedPanel == null) {
                break missingId;
            }

            id = R.id.expandedHeader;
            LinearLayout expandedHeader = ViewBindings.findChildViewById(rootView, id);
            if (expandedHeader == null) {
                break missingId;
            }

            id = R.id.expandedSeekLayout;
            LinearLayout expandedSeekLayout = ViewBindings.findChildViewById(rootView, id);
            if (expandedSeekLayout == null) {
                break missingId;
            }

            id = R.id.expandedFooter;
            LinearLayout expandedFooter = ViewBindings.findChildViewById(rootView, id);
            if (expandedFooter == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.textTitle;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.textDuration;
            TextView textDuration = ViewBindings.findChildViewById(rootView, id);
            if (textDuration == null) {
                break missingId;
            }

            id = R.id.speedText;
            TextView speedText = ViewBindings.findChildViewById(rootView, id);
            if (speedText == null) {
                break missingId;
            }

            id = R.id.seekBar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // The members of each pair are looked up back to back, so the error names whichever
            // member of the first incomplete pair is missing first.
            id = R.id.playButton;
            ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.playButtonCollapsed;
            ImageButton playButtonCollapsed = ViewBindings.findChildViewById(rootView, id);
            if (playButtonCollapsed == null) {
                break missingId;
            }

            id = R.id.stopButton;
            ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
            if (stopButton == null) {
                break missingId;
            }

            id = R.id.stopButtonCollapsed;
            ImageButton stopButtonCollapsed = ViewBindings.findChildViewById(rootView, id);
            if (stopButtonCollapsed == null) {
                break missingId;
            }

            id = R.id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.backButtonCollapsed;
            ImageButton backButtonCollapsed = ViewBindings.findChildViewById(rootView, id);
            if (backButtonCollapsed == null) {
                break missingId;
            }

            id = R.id.nextButton;
            ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.nextButtonCollapsed;
            ImageButton nextButtonCollapsed = ViewBindings.findChildViewById(rootView, id);
            if (nextButtonCollapsed == null) {
                break missingId;
            }

            id = R.id.toggleButton;
            ToggleButton toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }

            id = R.id.musicSwitch;
            Switch musicSwitch = ViewBindings.findChildViewById(rootView, id);
            if (musicSwitch == null) {
                break missingId;
            }

            id = R.id.switchToggle;
            Switch switchToggle = ViewBindings.findChildViewById(rootView, id);
            if (switchToggle == null) {
                break missingId;
            }

            // The floating action buttons are checked last. A tree lacking only one of them fails
            // here, after all the other views have been found.
            id = R.id.fab5;
            FloatingActionButton fab5 = ViewBindings.findChildViewById(rootView, id);
            if (fab5 == null) {
                break missingId;
            }

            id = R.id.fabava;
            FloatingActionButton fabava = ViewBindings.findChildViewById(rootView, id);
            if (fabava == null) {
                break missingId;
            }

            id = R.id.fabvol;
            FloatingActionButton fabvol = ViewBindings.findChildViewById(rootView, id);
            if (fabvol == null) {
                break missingId;
            }

            id = R.id.fab5;
            FloatingActionButton fabvideo = ViewBindings.findChildViewById(rootView, id);
            if (fabvideo == null) {
                break missingId;
            }

            id = R.id.fabcopiarnota;
            FloatingActionButton fabcopiarnota = ViewBindings.findChildViewById(rootView, id);
            if (fabcopiarnota == null) {
                break missingId;
            }

            id = R.id.fabsharenota;
            FloatingActionButton fabsharenota = ViewBindings.findChildViewById(rootView, id);
            if (fabsharenota == null) {
                break missingId;
            }

            id = R.id.fabbuy;
            FloatingActionButton fabbuy = ViewBindings.findChildViewById(rootView, id);
            if (fabbuy == null) {
                break missingId;
            }

            // Reached only when no lookup broke out of the block. rootView is cast to
            // CoordinatorLayout for both the root and coordinatorLayout, so a root of another type
            // throws ClassCastException here, after all the child lookups have passed.
            return new PlayerControlsBinding2((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, mainLayout, frameLayout, InnerRelativeLayoutAD, recyclerView, recyclerView1, recyclerView2, versesList, colorsList, hscrollcores, scrollnotas, textnotas, progressBar, progressBar2, linearLayout, linearLayout4, constraintLayout2, button1, button2, button3, imageButton1, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6, imageButton7, imageButton8, imageButton9, imageButton10, imageButton11, imageButton12, imageButton13, imageButton14, playeraudio, playerControls, audioControls, expandedPanel, expandedHeader, expandedSeekLayout, expandedFooter, titleText, textTitle, textDuration, speedText, seekBar, playButton, playButtonCollapsed, stopButton, stopButtonCollapsed, backButton, backButtonCollapsed, nextButton, nextButtonCollapsed, toggleButton, musicSwitch, switchToggle, fab5, fabava, fabvol, fabvideo, fabcopiarnota, fabsharenota, fabbuy);
        }
        // getResourceName gives the "package:type/entry" form. If mainLayout is the first view
        // missing, the message ends in "<package>:id/mainLayout".
        String missingId = rootView.getResources().getResourceName(id);
        // No other exception type signals a missing view, so a caller that wants to recover from a
        // mismatched layout has to catch NullPointerException.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /** The panel the reader's dialogs are inflated against (view menuDrawer of the layout). */
    public FrameLayout getMenuDrawer() {
        // Runs a fresh findViewById on each call. It searches rootView and its descendants,
        // including the root itself, unlike bind's lookups. Since menuDrawer is not checked in
        // bind, the result is null when the tree has no such view, and a view of another type
        // under that id throws ClassCastException at this return.
        return rootView.findViewById(R.id.menuDrawer);
    }
}
