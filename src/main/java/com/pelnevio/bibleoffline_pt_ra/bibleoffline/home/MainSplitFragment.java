package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import com.facebook.LoggingBehavior;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import kotlin.Unit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel;
import com.pelnevio.bibleoffline_pt_ra.android.models.LivroModel;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ObservableScrollView;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MeusPlanosActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import colors.CoresAdapter;

import database.BibleDatabaseHelper;
import database.SplitDatabaseHelper;

import app.adapters2.AssetLineReader;
import app.adapters2.IconArrayAdapter;
import com.codemybrainsout.ratingdialog.RatingDialog;
import app.adapters2.ScrollListener;
import app.adapters2.ThemeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import com.facebook.share.model.ShareLinkContent;

import com.facebook.share.widget.ShareDialog;

/**
 * Implements ScrollListener so both ObservableScrollView columns report their scrolls to
 * onScrolled. Most fields are package-private and are read and written directly by the three inner
 * AsyncTask classes, which call requireActivity and getString and so need the fragment to still be
 * attached when their main-thread callbacks run.
 */
public class MainSplitFragment extends Fragment implements ScrollListener {

    /**
     * Index into typefaces, read from the fonte_tipo preference with default 0; the values 0 to 3
     * select DEFAULT, MONOSPACE, SANS_SERIF or SERIF for every verse row and for
     * measureTextHeight.
     */
    Integer fontType;
    /**
     * A single editor shared by every method. Because several paths put values and commit
     * separately, a value put by one path and left uncommitted, such as ver in goToNextChapter
     * while chapterCount is null, is written by the next commit made anywhere in the class.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * From the power preference; only the value 1 makes onCreateView keep the screen on while this
     * view is shown.
     */
    Integer keepScreenOnPref;
    private BackupManager backupManager;
    /**
     * Set to 0 in onCreateView and to 1 by chapter navigation and by the end of audio playback.
     * onPause saves the visible verse only while it is 0, so the ver value 1 written for the next
     * chapter is not replaced by a verse from the chapter being left.
     */
    Integer scrollSyncFlag;
    View rootView;
    /**
     * Raised to 1 in onResume and cleared by the global layout listeners after their first pass,
     * so the scroll to the saved verse happens once per resume and not on every later layout.
     */
    Integer resumeFlag;
    /**
     * From the full preference; 1 switches the window to FLAG_FULLSCREEN, and any other value
     * forces the non-fullscreen flag.
     */
    Integer fullScreenMode;
    /**
     * Lines returned by AssetLineReader that contain the book@chapter@ prefix. Both loading tasks
     * fill it from an asset set chosen by version code.
     */
    ArrayList<String> verseTags;
    Integer initialized;
    private ViewGroup container;
    /**
     * Number of distinct chapters of the current book, counted with a group by capitulo query. It
     * stays null until a loading task finishes, and goToNextChapter and the end-of-audio path do
     * nothing while it is null.
     */
    Integer chapterCount;
    MenuItem bookMenuItem;
    /**
     * Chapter count of the book before the current one, used as the target chapter when going back
     * from chapter 1. It is null until a loading task fills it, and goToPreviousChapter does
     * nothing while it is null.
     */
    Integer previousChapterCount;
    MenuItem verseMenuItem;
    /**
     * Zero-based book position from ThemeUtils.getBookIndex(bookCode); index 0 and index 65 are
     * the two ends where chapter navigation wraps around.
     */
    Integer bookIndex;
    ProgressBar loadingBar;
    /**
     * Cursor over the main version's verses. LoadVersesTask fills it in the background and closes
     * it after building the rows, and loadVerseText reuses the same field for its own query.
     */
    Cursor verseCursor;
    /**
     * Cursor over the split version's verses for the same book and chapter, filled and closed by
     * LoadSplitVersesTask.
     */
    Cursor rightVerseCursor;
    Boolean menuPrepared;
    String bookName;
    FloatingActionButton nextFab;
    FloatingActionButton previousFab;
    FloatingActionButton splitFab;
    LinearLayout audioPanel;
    ObservableScrollView leftScroll;
    ObservableScrollView rightScroll;
    /**
     * Width limit passed to measureTextHeight when row heights are equalised: half the display
     * width in landscape, where the columns sit side by side, and the full width otherwise.
     */
    int halfScreenWidth;
    /**
     * Set by audioConnection when the bound service connects and null until then; the audio
     * methods here call it directly.
     */
    AudioPlaybackService audioService;
    LinearLayout audioControls;
    Switch bgMusicSwitch;
    ConstraintLayout controlsLayout;
    TextView titleText;
    private boolean searchActive;
    Button speedButton;
    LinearLayout leftVerseContainer;
    /**
     * Counts the one-second polls in waitForAudioAndPlay; it is reset to 0 in onCreateView and
     * whenever the player is finally shown.
     */
    Integer audioRetryCount;
    TextView timeLabel;
    LinearLayout spacer;
    /**
     * Position of the first selected verse, set by shareVerses and read by showShareDialog and
     * ShareLinkTask, which add 1 to turn it into a verse number.
     */
    Integer selectedVerseIndex;
    ImageButton previousVerseButton;
    LinearLayout rightVerseContainer;
    Integer inviteCount;
    ImageButton pauseButton;
    Boolean adsRemoved;
    ImageButton nextVerseButton;
    /**
     * Helper for the main version database. loadVerseText and LoadVersesTask each replace it, and
     * onDestroy closes it.
     */
    BibleDatabaseHelper databaseHelper;
    Boolean firstRun;
    ImageButton toggleButton;
    /**
     * Helper for the split version database, opened by LoadSplitVersesTask and closed in
     * onDestroy.
     */
    SplitDatabaseHelper audioDatabaseHelper;
    /**
     * compra_niv purchase flag; without it, loadAudio offers NIV audio only for the books coded
     * 01O and 40N.
     */
    Boolean nivPurchased;
    TextView titleLabel;
    /**
     * Display names indexed by ThemeUtils.getBookIndex, so bookNames[getBookIndex(bookCode)] is
     * the current book's name in titles, notes, bookmarks and share texts.
     */
    String[] bookNames;
    /**
     * jesus_red preference, default true; when set, the <J> and </J> tags in verse text become a
     * red font element in both columns.
     */
    Boolean jesusRedWords;
    ImageButton rewindButton;
    /**
     * Comma-separated values from the audio file's album tag, each the time in seconds at which
     * one verse of the chapter ends, in verse order. A single naotem entry marks a file with no
     * timing data.
     */
    String[] verseTimes;
    Float fontSize;
    ImageButton forwardButton;
    /**
     * Playback rate, read from speed_tipo with default 1. onSpeedClick keeps it inside a fixed
     * cycle of seven values, which is what lets the exact float comparisons there and in
     * formatSpeedLabel match.
     */
    Float playbackSpeed;
    SeekBar seekBar;
    /**
     * Code of the current book as stored in the livro preference, for example the 01O and 66N used
     * at the wrap-around points. It is also the livro column value in every verse query.
     */
    String bookCode;
    LinearLayout navigationPanel;
    Button stopButton;
    String verseColor;
    /**
     * One TextView per verse of the main version, each with a view id equal to its position.
     * onVerseTapped, noteClickListener and onPause use that id to recover the position.
     */
    TextView[] leftVerseViews;
    Button restartButton;
    String verseNote;
    /**
     * Right-column rows built by LoadSplitVersesTask with the same id scheme as leftVerseViews, so
     * one index addresses the same position in both columns.
     */
    TextView[] rightVerseViews;
    ImageButton playButton;
    String verseNumberText;
    /**
     * Note icons per verse position. An icon is created only for a verse that has a stored note,
     * and its id is the verse position.
     */
    TextView[] noteIcons;
    String versionCode;
    TextView[] placeholderViews;
    String readKey;
    String versionName;
    TextView[] verseLabels;
    String selectedVerseNumber;
    /**
     * Sized to the verse count, but only the last slot ever gets a Button: the chapter read
     * toggle.
     */
    Button[] readButtons;
    /**
     * JSON array of book@chapter@verse@unixTime strings. onCreateView shifts it by one and puts
     * the current location first, so its length never changes.
     */
    String historyJson;
    /**
     * For NIV verses with notes, the row text with each note kept inside bold braces.
     */
    String[] leftVerseTexts;
    RecyclerView verseRecycler;
    String versionSplit;
    /**
     * For NIV verses with notes, the row html with each note collapsed to a bold {} marker;
     * refreshVerseViews sets it back on the rows it deselects.
     */
    String[] verseHtml;
    private FrameLayout adContainer;
    Integer chapterNumber;
    /**
     * Number of <n> note tags per verse. It is filled only for NIV, so other versions leave the
     * slots null, and every read of it here sits behind a niv check.
     */
    Integer[] verseNotesCount;
    private AdView adView;
    Integer themeMode;
    /**
     * Selection state per verse position: 1 means selected and 0 means not. refreshVerseViews, the
     * palette callback and resetPanels return it to all zeros.
     */
    int[] selectedVerses;
    private Context context;
    CallbackManager callbackManager;
    Integer newsShown;
    ShareDialog shareDelegate;
    Integer verseCount;
    Integer verseNumber;
    /**
     * Bottom padding in pixels for every verse row, from the espac preference. measureTextHeight
     * applies the same value so that measured and real heights agree.
     */
    Integer verseSpacing;
    private SharedPreferences prefs;
    private boolean pendingFlag = false;
    /**
     * Indexed by fontType, so the order here decides which preference value picks which face.
     */
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    /**
     * Main-thread handler that carries the 500 ms progress loop and the one-second wait for the
     * service. onDestroy removes all of its callbacks so that none of them touch a destroyed view.
     */
    private final Handler uiHandler = new Handler();
    private final Handler delayHandler = new Handler();
    /**
     * deep_link preference: when it is true, the review and rating prompts are skipped and the
     * flag is cleared for the next launch.
     */
    Boolean deepLink = false;
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while it
     * is true.
     */
    boolean serviceBound = false;
    /**
     * Re-entry guard for onScrolled, so that mirroring one column's scroll does not start
     * mirroring back.
     */
    boolean scrollEnabled = true;
    /**
     * Read state of the current chapter, stored under readKey and toggled by the read button.
     */
    boolean readMarked = false;
    /**
     * Which column's text shareVerses copies: false after a tap on a left row, true after a tap on
     * a right row.
     */
    boolean useRightPane = false;
    /**
     * Palette shown in verseRecycler: custom colors first, then seven built-in markers, then the
     * more entry. onVerseTapped sets the selected flag on the entry that matches the verse's saved
     * color.
     */
    ArrayList<CoresModel> colorModelsList = new ArrayList<>();
    /**
     * Makes onAdLayoutReady load the banner only on the first layout pass.
     */
    private Boolean adLoadedFlag = false;
    final String tagName = "maintag";
    /**
     * Root for audio downloads. onCreateView replaces it with ThemeUtils.getBaseUrl() plus
     * /audio/, and downloadAudio replaces it again with the hostaudio remote config value when
     * that value is non-empty.
     */
    String audioBaseUrl = "https://media.example/audio/";
    /**
     * Path segment for the audio variant: 16 with background music and sfundo without.
     * playAudioFile also compares it with the file's composer tag to detect a file of the other
     * variant.
     */
    String audioQuality = "16";
    /**
     * bgmusicpref preference, default true; it decides which value audioQuality takes.
     */
    Boolean bgMusicEnabled = true;

    /**
     * Opens the version picker for a result with request code 500; onActivityResult only forwards
     * results to the Facebook callback manager. Any exception, such as the one requireActivity
     * throws on a detached fragment, is swallowed, and the tap then does nothing.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent testIntent = new Intent(requireActivity(), LangNewActivity.class);
                startActivityForResult(testIntent, 500);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * The same launch as the version picker, but for LivroActivity, the book and chapter picker,
     * with the same request code and slide animation.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent testIntent = new Intent(requireActivity(), LivroActivity.class);
                startActivityForResult(testIntent, 500);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Commits tabcapo = 1 before opening LivroActivity; that preference write is the only
     * difference from bookClickListener.
     */
    private View.OnClickListener chapterTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prefsEditor.putInt("tabcapo", 1);
            prefsEditor.commit();
            try {
                Intent testIntent = new Intent(requireActivity(), LivroActivity.class);
                startActivityForResult(testIntent, 500);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Both callbacks return false, which leaves query handling to the SearchView's default
     * behaviour.
     */
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Click listener of every left row. onVerseTapped runs first, and then the left column is
     * recorded as the share source.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onVerseTapped(v);
            useRightPane = false;
        }
    };

    /**
     * Click listener of every right row. Right rows reuse the ids 0 to n-1, so onVerseTapped
     * resolves the tap to the same position as the left row; the right column is then recorded as
     * the share source.
     */
    private View.OnClickListener verseLongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onVerseTapped(v);
            useRightPane = true;
        }
    };

    /**
     * Handles a tap on a note icon. The icon's id is the zero-based position, so id 4 means verse
     * 5. The verse text comes from loadVerseText and the note from the key
     * anotacoes_<bookIndex>_<chapter>_<verse>, for example anotacoes_0_1_5 for book index 0,
     * chapter 1, verse 5. Both go to AnotacoesNew under the same extra names that addNote uses.
     */
    private View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.v("NOTAS -->", String.valueOf(v.getId()));

            selectedVerseNumber = String.valueOf(v.getId() + 1);
            String shareTextR = loadVerseText(bookCode, chapterNumber.toString(), selectedVerseNumber);

            String anotacao = prefs.getString("anotacoes_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + selectedVerseNumber, "");

            Intent intent2 = new Intent(requireActivity(), AnotacoesNew.class);
            intent2.putExtra("livrod", bookCode);
            intent2.putExtra("capd", chapterNumber);
            intent2.putExtra("verd", selectedVerseNumber);
            intent2.putExtra("shareText", shareTextR);
            intent2.putExtra("shareText1", selectedVerseNumber);
            intent2.putExtra("shareText3", anotacao);
            startActivity(intent2);
        }
    };

    /**
     * Opens a fixed web address with ACTION_VIEW in whatever app handles it.
     */
    private View.OnClickListener websiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.publisher.example/"));
            startActivity(intent);
        }
    };

    /**
     * Connection used by bindService in onStart and unbindService in onDestroy. The cast to
     * AudioPlaybackService.LocalBinder relies on the service returning its local binder to this
     * same process.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioPlaybackService.LocalBinder binder = (AudioPlaybackService.LocalBinder) service;
            audioService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Closes the selection action panel and brings back the previous and next buttons, making them
     * clickable again. refreshVerseViews then repaints and clears any selected rows.
     */
    private void resetPanels() {

        navigationPanel.setVisibility(View.GONE);

        if (previousFab.getVisibility() == View.GONE) {
            previousFab.show();
            previousFab.setClickable(true);
        }

        if (nextFab.getVisibility() == View.GONE) {
            nextFab.show();
            nextFab.setClickable(true);
        }

        refreshVerseViews();
    }

    /**
     * Adaptive banner size for the current orientation. The width in dp is widthPixels divided by
     * density, so 1080 px at density 2.625 gives 411 dp. Any exception, such as a detached
     * fragment, falls back to the fixed AdSize.BANNER.
     */
    private AdSize getAdSize() {
        try {
            // Largura da tela (sem decoracoes) usada como largura do anuncio
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth);
        } catch (Exception ignore) {
            return AdSize.BANNER;
        }
    }

    /**
     * Highlights the verse being read at time, given in milliseconds. The first end time greater
     * than the playback second gives the verse. With end times 4.2, 9.8 and 15.0 and time 5000,
     * 5.0 is not below 4.2 but is below 9.8, so position 1 is lit. Past the last end time nothing
     * changes; a non-numeric entry throws and is ignored.
     */
    private void highlightVerseAt(String[] verseTimesAuxiliar, int time) {

        try {

            double seconds = time * 0.001;
            ScrollView scrollVerses = (ScrollView) rootView.findViewById(R.id.leftVerseScroll);

            for (int i = 0; i < verseTimesAuxiliar.length; i++) {
                // Strips the byte-order mark that can lead an entry, because Double.valueOf
                // rejects it.
                if (seconds < Double.valueOf(verseTimesAuxiliar[i].replace("\uFEFF", ""))) {

                    Log.v("Media", "Vou highlight versiculo: " + i);

                    // Scrolls only when at least two more timed entries follow and the row is
                    // shown. If row i + 2 already overlaps the viewport the list stays put;
                    // otherwise row i is brought to the top.
                    if (i < verseTimesAuxiliar.length - 2 && leftVerseViews[i].getVisibility() != View.GONE) {
                        if (isViewVisible(leftVerseViews[i + 2], scrollVerses)) {
                            Log.v("Media", "Estou visivel");
                        } else {
                            scrollVerses.smoothScrollTo(0, leftVerseViews[i].getTop());
                        }
                    }

                    // Clears the previous highlight first. Marking the position as selected
                    // afterwards lets the next refresh restore its saved color when reading moves
                    // on.
                    refreshVerseViews();
                    selectedVerses[i] = 1;
                    leftVerseViews[i].setBackgroundColor(Color.LTGRAY); // Destacando o versiculo
                    return;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Compares the row's hit rectangle, in its parent's coordinates, with the window of scroll
     * content that is currently on screen; any overlap, even one pixel, counts as visible.
     */
    private boolean isViewVisible(View vx, ScrollView scrollView) {
        Rect scrollBounds = new Rect();
        vx.getHitRect(scrollBounds);
        Rect scrollBounds2 = new Rect(scrollView.getScrollX(), scrollView.getScrollY(), scrollView.getScrollX() + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());
        Log.v("Media", scrollBounds + " --- " + scrollBounds2);
        return Rect.intersects(scrollBounds2, scrollBounds);
    }

    /**
     * Positive-button action of the rename dialog. A blank or whitespace-only name sets an error
     * on the field, shows a snackbar and closes the dialog without saving. A built-in key such as
     * MarkerAmarelo is written directly. A namemarker_ key is written only if it matches a color
     * still in the coresCustom set, so a color that is no longer in the set gets no name.
     */
    private void saveMarkerName(EditText nameEditText, String nomeMarca, DialogInterface dialog, int which) {

        Editable input = nameEditText.getText();
        boolean saveBook = true;

        if (input.toString().trim().length() == 0) {
            nameEditText.setError(getString(R.string.concatenate_final));
            saveBook = false;
        }

        if (saveBook) {

            if (nomeMarca.contains("namemarker_")) {
                Set<String> coresCustomArray = prefs.getStringSet("coresCustom", new HashSet<String>());
                ArrayList<String> coresCustomList = new ArrayList<>(coresCustomArray);
                for (int item_name = 0; item_name < coresCustomList.size(); item_name++) {
                    if (nomeMarca.contentEquals("namemarker_" + coresCustomList.get(item_name))) {
                        prefsEditor.putString("namemarker_" + coresCustomList.get(item_name), input.toString());
                    }
                }
            } else {
                prefsEditor.putString(nomeMarca, input.toString());
            }
            prefsEditor.commit();
            dialog.dismiss();
        } else {

            Snackbar.make(requireView(), getString(R.string.concatenate_final), Snackbar.LENGTH_LONG).show();

            dialog.dismiss();
        }
    }

    /**
     * Negative-button action. cancel, unlike dismiss, also fires the dialog's cancel listener.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onHideClick(View v) {
        resetPanels();
    }

    /**
     * Asks for a new name for the marker just applied. currentName pre-fills the field, and
     * nomeMarca is the preference key that saveMarkerName writes: either a built-in key like
     * MarkerAzul or namemarker_<hex>.
     */
    private void showRenameDialog(String currentName, String nomeMarca, View v) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setTitle(getString(R.string.action_rename));

        View customView = getLayoutInflater().inflate(R.layout.alertcores, null);
        EditText input = (EditText) customView.findViewById(R.id.cores_name);
        alertDialog.setView(customView);
        input.setText(currentName);

        alertDialog.setPositiveButton(getString(R.string.word_ok),
                (dialog, which) -> saveMarkerName(input, nomeMarca, dialog, which));

        alertDialog.setNegativeButton(getString(android.R.string.cancel),
                (dialog, which) -> cancelDialog(dialog, which));

        alertDialog.show();
    }

    private void onShareTextClick(View v) {
        shareVerses(false);
    }

    private void onCopyClick(View v) {
        copyVerses();
    }

    private void onBookmarkClick(View v) {
        bookmarkVerses();
    }

    private void onAddNoteClick(View v) {
        addNote();
    }

    private void onShareImageClick(View v) {
        shareVerses(true);
    }

    /**
     * Runs on every global layout of the ad container. The flag limits loadAd to the first pass,
     * which is the earliest point where the container has been laid out.
     */
    private void onAdLayoutReady() {
        if (!adLoadedFlag) {
            adLoadedFlag = true;
            loadAd();
        }
    }

    /**
     * Switches between the full player and a compact bar. The full player shows the time, title,
     * speed and stop controls. The compact bar shows restart plus the previous, pause and next
     * verse buttons, which share their handlers with rewind, play and forward.
     */
    private void onToggleControls(View v) {

        if (audioControls.getVisibility() == View.VISIBLE) {
            audioControls.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            timeLabel.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            previousVerseButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            nextVerseButton.setVisibility(View.VISIBLE);
        } else {
            audioControls.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            previousVerseButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            nextVerseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the switch, stops playback and picks the matching audio variant. loadAudio(true) then
     * finds nothing playing, so it plays the local file or downloads one. playAudioFile compares
     * the file's composer tag with the new audioQuality and downloads the other variant again when
     * they differ.
     */
    private void onBgMusicToggled(CompoundButton buttonView, boolean isChecked) {

        prefsEditor.putBoolean("bgmusicpref", isChecked);
        prefsEditor.commit();
        bgMusicEnabled = isChecked;

        audioService.stop();

        if (!bgMusicEnabled) {
            audioQuality = "sfundo";
        } else {
            audioQuality = "16";
        }

        try {
            showVerseControls();
            refreshVerseViews();
            loadAudio(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Stops playback and returns to the reading layout; the restart button's handler below does
     * exactly the same.
     */
    private void onStopClick(View v) {

        audioService.stop();

        try {
            showVerseControls();
            refreshVerseViews();
        } catch (Exception ignore) {
        }
    }

    private void onRestartClick(View v) {
        audioService.stop();

        try {
            showVerseControls();
            refreshVerseViews();
        } catch (Exception ignore) {
        }
    }

    /**
     * The play and pause buttons both go through togglePlayback, which decides from the service
     * state which action to take.
     */
    private void onPlayButtonClick(View v) {
        togglePlayback(verseTimes);
    }

    private void onPauseButtonClick(View v) {
        togglePlayback(verseTimes);
    }

    /**
     * The rewind and previous verse buttons share seekToPreviousVerse; the forward and next verse
     * buttons below share seekToNextVerse.
     */
    private void onRewindClick(View v) {
        seekToPreviousVerse(verseTimes);
    }

    private void onPreviousVerseClick(View v) {
        seekToPreviousVerse(verseTimes);
    }

    private void onForwardClick(View v) {
        seekToNextVerse(verseTimes);
    }

    private void onNextVerseClick(View v) {
        seekToNextVerse(verseTimes);
    }

    /**
     * Advances the speed through 1, 1.25, 1.5, 1.75, 2, 0.75 and 0.9, then back to 1. It applies
     * the speed to the service, saves it as speed_tipo and updates the label. A stored value
     * outside this cycle is left unchanged, but it is still sent and saved.
     */
    private void onSpeedClick(View v) {
        if (playbackSpeed == 1f) {
            playbackSpeed = 1.25f;
        } else if (playbackSpeed == 0.75f) {
            playbackSpeed = 0.90f;
        } else if (playbackSpeed == 0.90f) {
            playbackSpeed = 1f;
        } else if (playbackSpeed == 1.25f) {
            playbackSpeed = 1.5f;
        } else if (playbackSpeed == 1.5f) {
            playbackSpeed = 1.75f;
        } else if (playbackSpeed == 1.75f) {
            playbackSpeed = 2.00f;
        } else if (playbackSpeed == 2.00f) {
            playbackSpeed = 0.75f;
        }

        audioService.setSpeed2(playbackSpeed);
        prefsEditor.putFloat("speed_tipo", playbackSpeed);
        prefsEditor.commit();
        speedButton.setText(formatSpeedLabel(playbackSpeed));
    }

    /**
     * Sets the unit id and the adaptive size, then requests a banner. It is called once, from
     * onAdLayoutReady, so getAdSize reads the settled screen width.
     */
    private void loadAd() {
        try {
            AdSize adSize = getAdSize();
            adView.setAdUnitId(getString(R.string.admob_AdView));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the plain text of one verse or a range. verses 5 selects versiculo = 5; verses 3-5
     * is split on the dash and selects 3 to 5. Texts are appended with no separator, note bodies
     * between <n> and </n> are removed, {~} is dropped and U+FFFD becomes à. It opens a fresh
     * helper on each call and returns the empty string if the query fails.
     */
    private String loadVerseText(String bookCode2, String chapter, String verses) {
        String verseText = "";
        // Closes the helper left by an earlier call or by LoadVersesTask before it is replaced.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        databaseHelper = new BibleDatabaseHelper(requireActivity());
        try {
            databaseHelper.createDatabase();
        } catch (IOException ignore) {
        }
        try {
            databaseHelper.openDatabase();
        } catch (SQLException ignore) {
        }
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String[] range = verses.split("-");
            String selection = "livro = ? and capitulo = ? and versiculo = ?";
            String[] selectionArgs = {String.valueOf(bookCode2), String.valueOf(chapter), String.valueOf(verses)};
            if (range.length >= 2) {
                // Intervalo de versiculos (ex: 3-5)
                selection = "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )";
                selectionArgs = new String[]{String.valueOf(bookCode2), String.valueOf(chapter), range[0], range[1]};
            }
            verseCursor = db.query("bible", new String[]{"texto", "capitulo", "versiculo", "livro"}, selection, selectionArgs, null, null, null);
            verseText = "";
            for (int c = 0; c < verseCursor.getCount(); c++) {
                verseCursor.moveToPosition(c);
                verseText = verseText + verseCursor.getString(0).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");
            }
            verseCursor.close();
        } catch (Exception ignore) {
            if (verseCursor != null) {
                verseCursor.close();
            }
        }
        return verseText;
    }

    /**
     * Paints one position in both columns with the marker's background and text colors, then
     * stores the marker under cores_<bookIndex>_<chapter>_<position + 1>. For transparent it puts
     * null, which SharedPreferences treats as removing the key, so the verse goes back to having
     * no stored marker.
     */
    private void saveVerseColor(String markerName, Integer selectedVerseIndex) {

        leftVerseViews[selectedVerseIndex].setBackgroundColor(ThemeUtils.getMarkerColor(markerName, requireActivity()));
        leftVerseViews[selectedVerseIndex].setTextColor(ThemeUtils.getMarkerTextColor(markerName, requireActivity(), themeMode));
        rightVerseViews[selectedVerseIndex].setBackgroundColor(ThemeUtils.getMarkerColor(markerName, requireActivity()));
        rightVerseViews[selectedVerseIndex].setTextColor(ThemeUtils.getMarkerTextColor(markerName, requireActivity(), themeMode));

        if (markerName.contentEquals("transparent")) {
            prefsEditor.putString("cores_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + (selectedVerseIndex + 1), null);
            prefsEditor.commit();
        } else {
            prefsEditor.putString("cores_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + (selectedVerseIndex + 1), markerName);
            prefsEditor.commit();
        }
    }

    /**
     * Called from the seek bar's touch listener on each touch event. It seeks to the bar's current
     * progress in milliseconds, but only while audio is playing.
     */
    private void onSeekBarTouch(View v) {

        if (audioService.isPlaying()) {
            SeekBar seekBar = (SeekBar) v;
            audioService.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Prepares the audio panel once the service is playing: the title line, the listeners, the
     * seek bar range and the verse time table from metaData. updateAudioProgress then starts the
     * 500 ms loop. A NullPointerException, for example from an unbound service, is logged and ends
     * the setup at the step where it occurred.
     */
    public void showAudioPlayer(String metaData) {

        try {

            String versionNameValor = versionName != null ? versionName : ThemeUtils.getVersionName(versionCode);
            titleLabel.setText(String.format("%s %d - %s", bookNames[ThemeUtils.getBookIndex(bookCode)], chapterNumber, versionNameValor));

            Log.v("Dana", "Entrei aqui no showCustom");

            showAudioControls();

            toggleButton.setOnClickListener(v -> onToggleControls(v));
            bgMusicSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBgMusicToggled(buttonView, isChecked));
            stopButton.setOnClickListener(v -> onStopClick(v));
            restartButton.setOnClickListener(v -> onRestartClick(v));

            // Seek bar units are the service's milliseconds, the same units passed to seekTo.
            seekBar.setMax(audioService.getDuration());
            titleText.setText(audioService.getTitle());

            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onSeekBarTouch(v);
                    // Returning false lets the SeekBar handle the touch and move its thumb as
                    // usual.
                    return false;
                }
            });

            // A file with no album tag gets the single naotem entry. seekToNextVerse checks for
            // it, and the number parsers in the other methods throw on it and stop quietly.
            if (metaData != null) {
                verseTimes = metaData.split(",");
            } else {
                verseTimes = new String[1];
                verseTimes[0] = "naotem";
            }

            try {
                updateAudioProgress(verseTimes);
            } catch (IllegalStateException ignore) {
            }

            playButton.setImageResource(R.drawable.ic_play_arrow);
            playButton.setOnClickListener(v -> onPlayButtonClick(v));

            pauseButton.setImageResource(R.drawable.ic_play_arrow);
            pauseButton.setOnClickListener(v -> onPauseButtonClick(v));

            rewindButton.setOnClickListener(v -> onRewindClick(v));
            previousVerseButton.setOnClickListener(v -> onPreviousVerseClick(v));
            forwardButton.setOnClickListener(v -> onForwardClick(v));
            nextVerseButton.setOnClickListener(v -> onNextVerseClick(v));

            speedButton.setText(formatSpeedLabel(playbackSpeed));
            speedButton.setOnClickListener(v -> onSpeedClick(v));

        } catch (NullPointerException q) {
            Log.v("score error", q.toString());
        }
    }

    /**
     * Downloads the chapter's audio when a network is up. The URL is the base followed by
     * versionCode, audioQuality and <book>_<chapter>.mp3, so version acf, quality 16, book 01O and
     * chapter 3 end in acf/16/01O_3.mp3. When offline, it shows a non-cancelable message with an
     * OK button instead.
     */
    private void downloadAudio(String version, String audioUser) {
        if (isNetworkAvailable()) {

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // A non-empty hostaudio value from remote config replaces the base URL for this
            // download and for later ones.
            if (!mFirebaseRemoteConfig.getString("hostaudio").isEmpty()) {
                audioBaseUrl = mFirebaseRemoteConfig.getString("hostaudio");
            }

            String url = audioBaseUrl + versionCode + "/" + audioQuality + "/" + bookCode + "_" + chapterNumber + ".mp3";

            new DownloadAudioTask().execute(url);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.noInternet))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.create().show();
        }
    }

    /**
     * Shows the audio panel in its full form and hides all three floating buttons, so they do not
     * sit over the panel.
     */
    private void showAudioControls() {

        Log.v("Dana", "audioBIGAnimation");

        audioPanel.setVisibility(View.VISIBLE);
        audioControls.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);
        timeLabel.setVisibility(View.VISIBLE);
        previousVerseButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        nextVerseButton.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.INVISIBLE);

        if (nextFab.getVisibility() == View.VISIBLE) {
            nextFab.hide();
        }

        if (previousFab.getVisibility() == View.VISIBLE) {
            previousFab.hide();
        }

        if (splitFab.getVisibility() == View.VISIBLE) {
            splitFab.hide();
        }
    }

    /**
     * Plays the chapter's downloaded file or explains why it cannot. The file sits under the app's
     * external files directory at <package>/<version>/mp3/<book>_<chapter>.mp3. Its album tag
     * holds the verse time table and its composer tag the audio variant. When the file exists and
     * has the right variant, the service is started with action_play and waitForAudioAndPlay polls
     * until it plays. When it is absent, a message dialog is shown, which is also where a failed
     * download ends up.
     */
    private void playAudioFile() {

        try {

            File btmpFile1 = new File(requireActivity().getExternalFilesDir(null), "/" + requireActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapterNumber + ".mp3");
            Boolean playerFlag = true;
            if (btmpFile1.exists()) {

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                Uri myUri = Uri.fromFile(btmpFile1);
                metaRetriever.setDataSource(requireActivity(), myUri);
                String metaAudio = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String metaSpeed = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                metaRetriever.release();

                Log.d("Split", audioQuality);

                // A file with no composer tag counts as the 16 variant, so it plays only when
                // audioQuality is 16. For example, a file tagged sfundo while quality is 16, or an
                // untagged file while quality is sfundo, is deleted and fetched again.
                if (audioQuality.contentEquals("16") && metaSpeed == null) {
                    Log.d("Split", "Entrei aqui no 16");
                } else {
                    Log.d("Split", "Entrei aqui no 17");

                    if (metaSpeed == null) {
                        metaSpeed = "";
                    }
                    Log.d("Split", "Entrei aqui no 18");

                    Log.d("Split", metaSpeed);

                    // Se a qualidade do audio mudou, o audio tem que ser baixado de novo
                    if (!audioQuality.contentEquals(metaSpeed)) {
                        btmpFile1.delete();
                        downloadAudio(versionCode, "");
                        // Playback is skipped here; DownloadAudioTask calls playAudioFile again
                        // once the new file has been written.
                        playerFlag = false;
                    }

                    Log.d("Split", "Entrei aqui no 19");
                }

                if (playerFlag) {

                    Intent intent = new Intent(context, AudioPlaybackService.class);
                    // The path is passed relative to the external files directory, using the same
                    // relative part as btmpFile1. speed lets the service start at the saved rate.
                    intent.putExtra("audio_url", "/" + requireActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapterNumber + ".mp3");
                    intent.putExtra("title_url", bookNames[ThemeUtils.getBookIndex(bookCode)] + " - " + chapterNumber);
                    intent.putExtra("01O", bookCode);
                    intent.putExtra("1", chapterNumber);
                    intent.putExtra("speed", playbackSpeed);

                    intent.setAction("action_play");
                    requireActivity().startService(intent);
                    waitForAudioAndPlay(metaAudio);
                }
            } else {
                Log.v("AN", "Entrei no else");
                AlertDialog.Builder builder3 = new AlertDialog.Builder(context);

                builder3.setMessage(getString(R.string.audio_completed))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder3.create().show();
            }
        } catch (Exception e) {
            Log.d("Split", e.toString());
        }
    }

    /**
     * Hides the audio panel and restores the three floating buttons. The inner controls are reset
     * to the full-player state, so the next showAudioControls opens expanded.
     */
    private void showVerseControls() {
        audioPanel.setVisibility(View.GONE);
        audioControls.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);
        timeLabel.setVisibility(View.VISIBLE);
        previousVerseButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        nextVerseButton.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.INVISIBLE);

        if (nextFab.getVisibility() == View.GONE) {
            nextFab.show();
        }

        if (previousFab.getVisibility() == View.GONE) {
            previousFab.show();
        }

        if (splitFab.getVisibility() == View.GONE) {
            splitFab.show();
        }
    }

    /**
     * Writes the next location to preferences and navigates, so the new fragment reads it in
     * onCreateView. The last chapter of book index 65 wraps to chapter 1 of 01O. The last chapter
     * of any other book goes to chapter 1 of the next book, and otherwise the chapter rises by
     * one; chapter 50 of 50 in index 0 becomes chapter 1 of index 1.
     */
    private void goToNextChapter() {
        scrollSyncFlag = 1;
        prefsEditor.putInt("ver", 1);
        // Until a loading task has counted the chapters, nothing is committed or navigated,
        // although the ver put above stays queued in the shared editor for the next commit.
        if (chapterCount != null) {
            if (chapterNumber.intValue() == chapterCount.intValue()) {
                if (bookIndex == 65) {
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.putString("livro", "01O");
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("livro", ThemeUtils.getBookCode(bookIndex + 1));
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.commit();
                }
            } else {
                prefsEditor.putInt("cap", chapterNumber + 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }
            // Tells the backup service that preferences have changed, so the new location can be
            // backed up.
            backupManager.dataChanged();
            try {
                // If the navigation action cannot be run from the current destination, the
                // exception is swallowed and the tap does nothing.
                NavHostFragment.findNavController(this).navigate(R.id.action_split_next_chapter);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Opens the action panel for a selection. It also hides the previous and next buttons and
     * disables their clicks, so a hidden button cannot be hit.
     */
    private void hideNavigationButtons() {
        if (navigationPanel.getVisibility() == View.GONE) {
            navigationPanel.setVisibility(View.VISIBLE);
        }

        if (previousFab.getVisibility() == View.VISIBLE) {
            previousFab.hide();
            previousFab.setClickable(false);
        }
        if (nextFab.getVisibility() == View.VISIBLE) {
            nextFab.hide();
            nextFab.setClickable(false);
        }
    }

    /**
     * Opens the note editor for the selection. The title lists the selected positions as 1-based
     * numbers joined by commas, for example Book 3: 2,5, while the note key uses the number shown
     * at the start of the last selected row. Both values are captured before resetPanels clears
     * the selection.
     */
    private void addNote() {

        selectedVerseNumber = "";
        String selectedVerseString = "";
        for (int c = 0; c < verseCount; c++) {
            if (selectedVerses[c] == 1) {
                selectedVerseString = selectedVerseString + (selectedVerseString.isEmpty() ? "" : ",") + (c + 1);
                // Row text starts with the verse number and then a dot, or a dash when that number
                // is a range. Splitting on - or . keeps only the leading number, so 5. text gives
                // 5 and 5-6. text gives 5.
                selectedVerseNumber = leftVerseViews[c].getText().toString().split("-|\\.")[0];
            }
        }

        String shareTextR2 = bookNames[ThemeUtils.getBookIndex(bookCode)] + " " + chapterNumber + ": " + selectedVerseString;
        String anotacao = prefs.getString("anotacoes_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + selectedVerseNumber, "");

        resetPanels();
        refreshVerseViews();

        Log.v("Dana Anot", bookCode + " - " + chapterNumber + " - " + selectedVerseNumber + " - " + shareTextR2 + " - " + shareTextR2 + " - " + anotacao);

        Intent intent2 = new Intent(requireActivity(), AnotacoesNew.class);
        intent2.putExtra("livrod", bookCode);
        intent2.putExtra("capd", chapterNumber);
        intent2.putExtra("verd", selectedVerseNumber);
        intent2.putExtra("shareText", shareTextR2);
        intent2.putExtra("shareText1", shareTextR2);
        intent2.putExtra("shareText3", anotacao);
        startActivity(intent2);
    }

    /**
     * Mirror of goToNextChapter. Chapter 1 of book index 0 wraps to chapter 22 of 66N. Chapter 1
     * of another book goes to the previous book at chapter previousChapterCount, and any other
     * chapter goes down by one. Nothing is committed or navigated while previousChapterCount is
     * null.
     */
    private void goToPreviousChapter() {
        prefsEditor.putInt("ver", 1);
        scrollSyncFlag = 1;
        if (previousChapterCount != null) {
            if (chapterNumber == 1) {
                if (bookIndex == 0) {
                    prefsEditor.putInt("cap", 22);
                    prefsEditor.putString("livro", "66N");
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("livro", ThemeUtils.getBookCode(bookIndex - 1));
                    prefsEditor.putInt("cap", previousChapterCount);
                    prefsEditor.commit();
                }
            } else {
                prefsEditor.putInt("cap", chapterNumber - 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }
            backupManager.dataChanged();
            try {
                NavHostFragment.findNavController(this).navigate(R.id.action_split_previous_chapter);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Starts audio for the chapter. With check true, a running player only has its panel switched
     * between the full view and the reading view, and nothing else happens. With false, as after
     * an automatic chapter change, that test is skipped. NIV audio outside books 01O and 40N needs
     * the compra_niv purchase; without it a purchase dialog opens. An existing file plays, and a
     * missing one is downloaded.
     */
    private void loadAudio(boolean check) {

        if (check) {
            try {
                if (audioService != null && audioService.isPlaying()) {
                    if (audioPanel.getVisibility() == View.VISIBLE) {
                        showVerseControls();
                    } else {
                        showAudioControls();
                    }
                    return;
                }
            } catch (Exception ignore) {
            }
        }

        String acumulativeVerseString = "";

        if (check) {
            try {
                // Joins the text of all left rows with spaces; the string is handed to
                // downloadAudio together with the version code.
                for (int c = 0; c < verseCount; c++) {
                    acumulativeVerseString = acumulativeVerseString + " " + leftVerseViews[c].getText().toString();
                }
            } catch (Exception ignore) {
            }
        }

        Log.i("Split", "STORAGE permission has already been granted. Displaying Storage preview.");

        Log.i("Split", versionCode + " " + bookCode + " " + nivPurchased);

        if (versionCode.contentEquals("niv") && !bookCode.contentEquals("01O") && !bookCode.contentEquals("40N") && !nivPurchased) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(R.string.niv_audio_text))
                    .setTitle(getString(R.string.titlePopupNIV))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.product_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(requireActivity(), NivLiveBuyActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            Log.i("Split", "Audio comprado");
            File btmpFile1 = new File(requireActivity().getExternalFilesDir(null), "/" + requireActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapterNumber + ".mp3");
            if (btmpFile1.exists()) {
                playAudioFile();
            } else {
                downloadAudio(versionCode, acumulativeVerseString);
            }
        }

        resetPanels();
        refreshVerseViews();
    }

    /**
     * Stores a bookmark for each selected row under bookmark_<bookIndex>_<chapter>_<verse>, where
     * verse is the leading number of the row text, with the value Book chapter: row text. The
     * snackbar's undo removes the same keys. It still works after the selection is cleared because
     * bookmarkedVerses is its own copy.
     */
    private void bookmarkVerses() {
        int[] bookmarkedVerses = new int[selectedVerses.length];
        for (int c = 0; c < verseCount; c++) {
            bookmarkedVerses[c] = 0;
            if (selectedVerses[c] == 1) {

                String marker = leftVerseViews[c].getText().toString();
                String[] parts = marker.split("-|\\.");

                String valorsalvar = bookNames[ThemeUtils.getBookIndex(bookCode)] + " " + chapterNumber + ": " + marker;
                prefsEditor.putString("bookmark_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + parts[0], valorsalvar);
                prefsEditor.commit();

                backupManager.dataChanged();
                bookmarkedVerses[c] = 1;
            }
        }

        // Undo reads the row texts again when it is tapped, so it rebuilds the same keys only
        // while the same chapter is still shown.
        Snackbar.make(rootView, getString(R.string.bookmark_mark), Snackbar.LENGTH_LONG).setAction(getString(R.string.word_undo), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("Entrei no click Snack", "1");
                for (int c = 0; c < verseCount; c++) {
                    if (bookmarkedVerses[c] == 1) {

                        String[] parts = leftVerseViews[c].getText().toString().split("-|\\.");

                        prefsEditor.remove("bookmark_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + parts[0]);
                        prefsEditor.commit();

                        backupManager.dataChanged();
                        bookmarkedVerses[c] = 0;
                    }
                }
            }
        }).show();

        resetPanels();
        refreshVerseViews();
    }

    /**
     * Repaints every selected row with its saved marker color and clears its selection; for NIV
     * rows with notes it also restores the collapsed note markup from verseHtml. It then closes
     * the action panel and, when no audio panel is open, shows the chapter buttons again.
     */
    private void refreshVerseViews() {

        // The bound check sits inside the try. A null verseCount or selectedVerses before loading,
        // or a position past the end of rightVerseViews, therefore ends the loop instead of
        // throwing out of the method.
        for (int c = 0; ; c++) {
            try {
                if (c >= verseCount) {
                    break;
                }

                if (selectedVerses[c] == 1) {
                    verseColor = prefs.getString("cores_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + (c + 1), "");

                    if (versionCode.contentEquals("niv") && verseNotesCount[c] > 0) {
                        // NIV - MARCA TUDO - QUANDO SELECIONA O VERSO
                        leftVerseViews[c].setText(Html.fromHtml(verseHtml[c]));
                        if (versionSplit.contentEquals("niv")) {
                            rightVerseViews[c].setText(Html.fromHtml(verseHtml[c]));
                        }
                    }

                    leftVerseViews[c].setBackgroundColor(ThemeUtils.getMarkerColor(verseColor, requireActivity()));
                    leftVerseViews[c].setTextColor(ThemeUtils.getMarkerTextColor(verseColor, requireActivity(), themeMode));
                    rightVerseViews[c].setBackgroundColor(ThemeUtils.getMarkerColor(verseColor, requireActivity()));
                    rightVerseViews[c].setTextColor(ThemeUtils.getMarkerTextColor(verseColor, requireActivity(), themeMode));
                    selectedVerses[c] = 0;
                }
            } catch (Exception ignore) {
                break;
            }
        }

        try {

            // Fecha o painel de navegacao
            if (navigationPanel.getVisibility() == View.VISIBLE) {
                navigationPanel.setVisibility(View.GONE);
            }

            if (navigationPanel.getVisibility() == View.GONE && audioPanel.getVisibility() == View.GONE) {

                if (previousFab.getVisibility() == View.GONE) {
                    previousFab.show();
                    previousFab.setClickable(true);
                }

                if (nextFab.getVisibility() == View.GONE) {
                    nextFab.show();
                    nextFab.setClickable(true);
                }

                // In landscape the split button was slid out by onVerseTapped; it returns here
                // with the matching slide-in and becomes clickable again.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && splitFab.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.design_bottom_sheet_slide_in);
                    splitFab.startAnimation(animation);
                    splitFab.setVisibility(View.VISIBLE);
                    splitFab.setClickable(true);
                }
            }

            // Makes onCreateOptionsMenu run again, which rebuilds the book and version buttons
            // from the current preferences.
            requireActivity().invalidateOptionsMenu();

        } catch (Exception ignore) {
        }
    }

    /**
     * Copies the selected rows to the clipboard as Book chapter:text - app name, with rows joined
     * by spaces in position order; rows 1 and 2 give Book 1:1. text 2. text - name. For NIV rows
     * with notes, the text between braces, the empty braces and double spaces are removed from the
     * whole string built so far.
     */
    private void copyVerses() {
        try {
            Context context = requireActivity();
            requireActivity();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String clipString = "";
            for (int c = 0; c < verseCount; c++) {
                if (selectedVerses[c] == 1) {
                    clipString = clipString + " " + leftVerseViews[c].getText().toString().trim();

                    if (versionCode.contentEquals("niv") && verseNotesCount[c] > 0) {
                        clipString = clipString.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
                    }
                }
            }
            String appName = getString(R.string.app_name);
            clipboard.setText(bookNames[ThemeUtils.getBookIndex(bookCode)] + " " + chapterNumber + ":" + clipString.trim() + " - " + appName);

            Snackbar.make(requireView(), getString(R.string.snack_message1), Snackbar.LENGTH_LONG).show();

            resetPanels();
            refreshVerseViews();

        } catch (Exception ignore) {
        }
    }

    /**
     * Toggles the tapped position. Left and right rows share ids, so the loop over left rows finds
     * the position for a tap in either column. Deselecting restores the saved marker colors in
     * both columns. Selecting greys only the tapped view, opens the action panel and flags the
     * palette entry whose color equals the verse's saved marker, so picking that entry again
     * removes the marker.
     */
    private void onVerseTapped(View v) {

        try {

            Log.v("V4", "Entrei no versiculo");

            requireActivity().invalidateOptionsMenu();
            for (int c = 0; c < verseCount; c++) {

                if (leftVerseViews[c].getId() == v.getId()) {

                    if (selectedVerses[c] == 1) {
                        verseColor = prefs.getString("cores_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + (c + 1), "");

                        leftVerseViews[c].setBackgroundColor(ThemeUtils.getMarkerColor(verseColor, requireActivity()));
                        leftVerseViews[c].setTextColor(ThemeUtils.getMarkerTextColor(verseColor, requireActivity(), themeMode));
                        rightVerseViews[c].setBackgroundColor(ThemeUtils.getMarkerColor(verseColor, requireActivity()));
                        rightVerseViews[c].setTextColor(ThemeUtils.getMarkerTextColor(verseColor, requireActivity(), themeMode));
                        selectedVerses[c] = 0;
                    } else {
                        selectedVerses[c] = 1;

                        ((TextView) v).setBackgroundColor(Color.LTGRAY);

                        hideNavigationButtons();

                        for (int ii = 0; ii < colorModelsList.size(); ii++) {
                            String savedMarkerName = prefs.getString("cores_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + (c + 1), "");
                            colorModelsList.get(ii).setSelButton(colorModelsList.get(ii).getIntCor().intValue() == ThemeUtils.getMarkerColor(savedMarkerName, getContext()));
                        }
                        verseRecycler.getAdapter().notifyDataSetChanged();

                        // In landscape the split-mode button slides out and stops taking clicks
                        // while a selection is open; refreshVerseViews slides it back.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && splitFab.getVisibility() == View.VISIBLE) {
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.design_bottom_sheet_slide_out);
                            splitFab.startAnimation(animation);
                            splitFab.setVisibility(View.INVISIBLE);
                            splitFab.setClickable(false);
                        }
                    }
                }
            }

            boolean selectedVersesFlag = false;
            for (int c = 0; c < verseCount; c++) {
                if (selectedVerses[c] == 1) {
                    selectedVersesFlag = true;
                }
            }

            // Once the last selection is removed, the action panel closes and the chapter buttons
            // return.
            if (!selectedVersesFlag) {
                resetPanels();
            }

        } catch (Exception e) {
            Log.v("Split", e.getMessage());
        }
    }

    /**
     * Collects the selected rows from the column that was last tapped, builds the share texts and
     * hands them to showShareDialog. reference joins the 1-based positions with semicolons, for
     * example 2;5, and selectedVerseIndex keeps the first one. TextoFinal has no app name, while
     * shareTextR2 ends with - name.
     */
    private void shareVerses(Boolean shareImage) {

        try {

            selectedVerseIndex = 0;

            String clipString = "";
            String reference = "";
            boolean firstValue = false;
            for (int c = 0; c < verseCount; c++) {
                if (selectedVerses[c] == 1) {

                    int versiculo_number = c + 1;
                    // useRightPane picks the right column's wording when the last tap was on a
                    // right row.
                    clipString = clipString + " " + (useRightPane ? rightVerseViews[c].getText().toString() : leftVerseViews[c].getText().toString());
                    if (reference.contentEquals("")) {
                        reference = "" + versiculo_number;
                    } else {
                        reference = reference + ";" + versiculo_number;
                    }

                    // Note stripping runs on the whole accumulated string, so text in braces from
                    // earlier rows is removed as well.
                    if (versionCode.contentEquals("niv") && verseNotesCount[c] > 0) {
                        clipString = clipString.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
                    }

                    if (!firstValue) {
                        selectedVerseIndex = c;
                        firstValue = true;
                    }
                }
            }

            String appName = getString(R.string.app_name);
            // The kja version shares under its own fixed title instead of the app name.
            String shareName = versionCode.contentEquals("kja") ? "B\u00edblia KJA Offline" : appName;

            String TextoFinal = bookNames[ThemeUtils.getBookIndex(bookCode)] + " " + chapterNumber + ":" + clipString;
            String shareTextR2 = bookNames[ThemeUtils.getBookIndex(bookCode)] + " " + chapterNumber + ":" + clipString + " - " + shareName;

            // The selection is cleared here, after every value the dialog needs has been captured.
            resetPanels();
            requireActivity().invalidateOptionsMenu();

            showShareDialog(shareTextR2, bookCode, chapterNumber, selectedVerseIndex, reference, TextoFinal, shareImage);

        } catch (Exception ignore) {
        }
    }

    /**
     * Jumps to the start of the previous verse. The verse index is found as in highlightVerseAt:
     * index 0 does nothing, index 1 seeks to 0, and a higher index seeks to the end time two
     * places back. With end times 4.2, 9.8 and 15.0 and playback at 12 s, the index is 2, so the
     * seek goes to 4200 ms, the start of the second verse.
     */
    private void seekToPreviousVerse(String[] timesz1) {
        double current = audioService.getCurrentPosition() * 0.001;

        try {
            for (int index_value = 0; index_value < timesz1.length; index_value++) {
                if (current < Double.valueOf(timesz1[index_value].replace("\uFEFF", ""))) {
                    if (index_value >= 1) {
                        if (index_value == 1) {
                            audioService.seekTo(0);
                            return;
                        }
                        index_value -= 2;
                        Double mm = Double.parseDouble(timesz1[index_value].replace("\uFEFF", "")) * 1000.0;
                        audioService.seekTo(mm.intValue());
                    }
                    return;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Jumps to the end of the current verse, which is where the next one begins; at 5 s with end
     * times 4.2, 9.8 and 15.0 it seeks to 9800 ms. Nothing happens in the last verse, past the end
     * of the table, or on the naotem entry.
     */
    private void seekToNextVerse(String[] timesz1) {
        double current = audioService.getCurrentPosition() * 0.001;

        try {
            for (int index_value = 0; index_value < timesz1.length; index_value++) {
                if (!timesz1[index_value].contentEquals("naotem") && current < Double.valueOf(timesz1[index_value].replace("\uFEFF", ""))) {
                    if (index_value < timesz1.length - 1) {
                        Double mm = Double.parseDouble(timesz1[index_value].replace("\uFEFF", "")) * 1000.0;
                        audioService.seekTo(mm.intValue());
                    }
                    return;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Pauses when audio is playing. Otherwise it resumes and restarts the progress loop, which
     * stops itself when playback is paused. An IllegalStateException from play leads to a pause.
     */
    private void togglePlayback(String[] timesz) {
        audioService.getCurrentPosition();

        if (audioService.isPlaying()) {
            Log.v(" ENTREI ", " 2");
            playButton.setImageResource(R.drawable.ic_pause_arrow);
            audioService.pause();
        } else {
            Log.v(" ENTREI ", " 1");
            playButton.setImageResource(R.drawable.ic_play_arrow);
            try {
                audioService.play();
                updateAudioProgress(timesz);
            } catch (IllegalStateException ignore) {
                audioService.pause();
            }
        }
    }

    /**
     * False only when the host activity's local class name contains
     * homedrawer.YourAppMainActivityDrawer; any other host, or an exception, gives true. The
     * result decides whether the search item is visible.
     */
    private Boolean isMainLocation() {
        Boolean mainLocation = true;
        try {
            if (requireActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                mainLocation = false;
            } else {
                requireActivity().getLocalClassName().contains("home.YourAppMainActivity");
            }
        } catch (Exception ignore) {
        }
        return mainLocation;
    }

    /**
     * Turns split mode off in preferences and navigates to the single-column fragment. If
     * navigation throws, the preference is already committed but the screen stays as it is.
     */
    private void exitSplitMode() {
        try {
            prefsEditor.putBoolean("split", false);
            prefsEditor.commit();

            backupManager.dataChanged();
            NavHostFragment.findNavController(this).navigate(R.id.action_split_to_versiculo);
        } catch (Exception ignore) {
        }
    }

    /**
     * Height in pixels that a right row will need. An unattached TextView gets the same padding,
     * typeface and size as a verse row and is measured with a width of at most p_maxWidth and
     * unlimited height.
     */
    public int measureTextHeight(Context p_context, CharSequence p_text, float p_textSizeSp, int p_maxWidth, Typeface typeface) {

        TextView textView = new TextView(p_context);

        // 12 dp rounded to pixels: at density 2, 12 * 2 + 0.5 is 24.5, which truncates to 24 px.
        int sidePadding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);

        textView.setPadding(sidePadding, 0, sidePadding, verseSpacing);
        textView.setTypeface(typeface);
        textView.setText(p_text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, p_textSizeSp);
        textView.measure(View.MeasureSpec.makeMeasureSpec(p_maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return textView.getMeasuredHeight();
    }

    /**
     * True when an active network exists and is connected or connecting; it does not check that
     * the audio host can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Registers for options menu callbacks, so onCreateOptionsMenu and onOptionsItemSelected run
     * for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Passes every result, including the request code 500 used by the pickers, to the Facebook
     * callback manager; a null manager throws, and the exception is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            callbackManager.onActivityResult(requestCode, resultCode, resultData); // Facebook
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds the toolbar menu with the book and version buttons. In dark mode every icon and the
     * overflow icon are tinted; in light mode with escolheumenu 1, only the navigation icon is.
     * Book, chapter and names are read from preferences again because the menu is rebuilt whenever
     * invalidateOptionsMenu runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_list_new, menu);

        // recupera a toolbar na Activity
        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);

        if (ThemeUtils.isDarkMode(themeMode)) {

            for (int i = 0; i < menu.size(); i++) {
                // vamos trocar a cor de cada item do menu
                Drawable drawableItem = menu.getItem(i).getIcon();
                if (drawableItem != null) {
                    // mutate gives this item its own drawable state, so the tint does not spread
                    // to other users of the same drawable.
                    drawableItem.mutate();
                    drawableItem.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorContentDark), PorterDuff.Mode.SRC_ATOP);
                }

                Drawable menuButton = toolbar.getOverflowIcon();
                if (menuButton != null) {
                    menuButton.setColorFilter(getResources().getColor(R.color.colorContentDark), PorterDuff.Mode.SRC_ATOP);
                }
            }

        } else if (prefs.getInt("escolheumenu", 1) == 1) {
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(getResources().getColor(R.color.colorPrimaryText), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // Reloads the location and names; bookNames has to match versionCode for the index lookup
        // below.
        if (requireActivity() != null) {
            backupManager = new BackupManager(requireActivity());
            prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            bookCode = prefs.getString("livro", "01O");
            chapterNumber = prefs.getInt("cap", 1);
            bookNames = ThemeUtils.getBookNames(versionCode, context);
        }

        bookMenuItem = menu.findItem(R.id.action_book_main);
        // The book and version items are action views, and their Buttons open the pickers in place
        // of the normal menu item clicks.
        Button bookMenuButton = (Button) MenuItemCompat.getActionView(bookMenuItem).findViewById(R.id.menu_book);

        if (bookCode != null) {
            bookName = bookNames[ThemeUtils.getBookIndex(bookCode)];
            if (chapterNumber != null) {
                bookMenuButton.setText(String.format("%s %d", bookName, chapterNumber));
            } else {
                bookMenuButton.setText(bookName);
            }
        }

        bookMenuButton.setOnClickListener(bookClickListener);

        verseMenuItem = menu.findItem(R.id.action_versao_main);
        Button versionMenuButton = (Button) MenuItemCompat.getActionView(verseMenuItem).findViewById(R.id.menu_version);

        if (versionName != null) {
            versionMenuButton.setText(versionName);
        } else {
            versionMenuButton.setText(ThemeUtils.getVersionName(versionCode));
        }

        versionMenuButton.setOnClickListener(languageClickListener);

        if (ThemeUtils.isDarkMode(themeMode)) {
            bookMenuButton.setTextColor(Color.WHITE);
            versionMenuButton.setTextColor(Color.WHITE);
            bookMenuButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
            versionMenuButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
        } else {
            bookMenuButton.setTextColor(Color.BLACK);
            versionMenuButton.setTextColor(Color.BLACK);
            bookMenuButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up, 0);
            versionMenuButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up, 0);
        }

        searchActive = false;
        menuPrepared = false;

        // The search item is visible only when isMainLocation returns true.
        menu.findItem(R.id.action_buscas_main).setVisible(isMainLocation());
    }

    /**
     * Reads every reading setting from preferences, records the visit, inflates the layout and
     * wires the palette, buttons, ads and rating prompts. Last, it starts LoadVersesTask, which
     * fills both columns asynchronously after this method has returned the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Facebook setup. Any failure, including IllegalAccessError, is ignored and leaves
            // callbackManager and shareDelegate null.
            FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);

            callbackManager = CallbackManager.Factory.create(); // Facebook
            shareDelegate = new ShareDialog(this); // Facebook
        } catch (Exception | IllegalAccessError ignore) {
        }

        this.container = container;
        context = requireActivity();
        backupManager = new BackupManager(context);

        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bookCode = prefs.getString("livro", "01O");
        chapterNumber = prefs.getInt("cap", 1);
        verseNumber = prefs.getInt("ver", 1);
        fontSize = prefs.getFloat("fonte", 18);
        verseSpacing = prefs.getInt("espac", 0);
        Log.v("SettingsActivity", verseSpacing + " ");
        fontType = prefs.getInt("fonte_tipo", 0);
        themeMode = prefs.getInt("modo", 0);
        keepScreenOnPref = prefs.getInt("power", 0);
        initialized = prefs.getInt("rtitulos", 0);
        newsShown = prefs.getInt("news2_607", 0);
        firstRun = prefs.getBoolean("config_first", false);
        // versaob is the main version code and versaosplitCOD the split version code; both default
        // to the lingua string resource.
        versionCode = prefs.getString("versaob", getString(R.string.lingua));
        versionSplit = prefs.getString("versaosplitCOD", getString(R.string.lingua));
        Log.v("Split", versionSplit + " versaosplitCOD");
        deepLink = prefs.getBoolean("deep_link", false);

        fullScreenMode = prefs.getInt("full", 0);

        // Default history used until any visit has been stored.
        historyJson = prefs.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");

        bookIndex = ThemeUtils.getBookIndex(bookCode);
        audioRetryCount = 0;

        inviteCount = prefs.getInt("rinvite", 0);

        nivPurchased = prefs.getBoolean("compra_niv", false);
        playbackSpeed = prefs.getFloat("speed_tipo", 1);
        jesusRedWords = prefs.getBoolean("jesus_red", true);

        // Per-chapter read key, for example read_01O_3; the read button built by LoadVersesTask
        // toggles it.
        readKey = "read_" + bookCode + "_" + chapterNumber;
        readMarked = prefs.getBoolean(readKey, false);

        audioBaseUrl = ThemeUtils.getBaseUrl() + "/audio/";
        bgMusicEnabled = prefs.getBoolean("bgmusicpref", true);

        // Each versions entry is semicolon-separated, with the code in field 0 and the display
        // name in field 2. The last entry whose code matches sets versionName; if none matches it
        // stays null and the callers fall back to ThemeUtils.getVersionName.
        List<String> arrayList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.versions)));
        int length = arrayList.size();
        String[] arr = new String[length];
        arrayList.toArray(arr);
        for (int k = 0; k < length; k++) {
            String[] version = arr[k].split(";");
            if (version[0].contentEquals(versionCode)) {
                versionName = version[2];
            }
        }

        // Two stacks kept in preferences grow by one on every creation: backstackkey_<n> holds
        // book;chapter;verse and tfragment_<n> holds this class's simple name. The back key
        // handler set in onResume pops them.
        int backStackCountKey = prefs.getInt("backstackkey_size", 0);
        int fragmentCountKey = prefs.getInt("tfragment_size", 0);

        String saveStackKey = bookCode + ";" + chapterNumber + ";" + verseNumber;
        prefsEditor.putString("backstackkey_" + backStackCountKey, saveStackKey);
        prefsEditor.putInt("backstackkey_size", backStackCountKey + 1);

        prefsEditor.putString("tfragment_" + fragmentCountKey, getClass().getSimpleName());
        prefsEditor.putInt("tfragment_size", fragmentCountKey + 1);

        // Salva o historico junto com a pilha de capitulos
        try {
            // Moves every history entry one place later, dropping the last one, and puts
            // book@chapter@verse@unixTime first, so the list length never changes. A stored value
            // that cannot be parsed only skips this update.
            String unixTime = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
            String[] simpleArray = new JSONArray(historyJson).join(",").split(",");
            for (int i = simpleArray.length - 1; i >= 0; i--) {
                Log.v("History: 1", simpleArray[i]);
                if (i > 0) {
                    simpleArray[i] = simpleArray[i - 1];
                } else {
                    simpleArray[i] = bookCode + "@" + chapterNumber + "@" + verseNumber + "@" + unixTime;
                }
            }
            String json1 = Arrays.toString(simpleArray);
            Log.v("History: Volta", json1);
            prefsEditor.putString("history", json1);
        } catch (Exception ignore) {
        }
        // One commit writes the two stacks and the history together.
        prefsEditor.commit();
        // Mostra os capitulos que foram visitados
        for (int k = 0; k < backStackCountKey; k++) {
            Log.v("Array Capitulos", prefs.getString("backstackkey_" + k, null));
        }

        adsRemoved = prefs.getBoolean("compra_noads", false);

        scrollSyncFlag = 0;
        resumeFlag = 0;

        // Applies the fullscreen preference to the whole window. One flag is cleared before the
        // other is added, so the two are never set at the same time.
        if (fullScreenMode == 1) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        rootView = inflater.inflate(R.layout.activity_main_split, container, false);
        adContainer = (FrameLayout) rootView.findViewById(R.id.adMobContainer);
        bgMusicSwitch = (Switch) rootView.findViewById(R.id.bgMusicSwitch);
        controlsLayout = (ConstraintLayout) rootView.findViewById(R.id.controlsLayout);

        // Shows the background music switch only for versions listed in the bgmusic remote config
        // JSON, which is read into LivroModel.LivroModelInfo; its getVideo list holds the version
        // codes. An empty config parses as {}, with no list, and leaves the switch as the layout
        // defines it.
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfigVideo = FirebaseRemoteConfig.getInstance();
            String belowessonStr = !mFirebaseRemoteConfigVideo.getString("bgmusic").isEmpty() ? mFirebaseRemoteConfigVideo.getString("bgmusic") : "{}";

            LivroModel.LivroModelInfo sonModel = new Gson().fromJson(belowessonStr, LivroModel.LivroModelInfo.class);

            if (sonModel.getVideo() != null) {
                for (int i = 0; i < sonModel.getVideo().size(); i++) {
                    // A match shows the switch, syncs audioQuality with the preference and stops
                    // the loop. Every non-matching entry before it sets INVISIBLE, so the switch
                    // ends up visible only if some entry matched.
                    if (sonModel.getVideo().get(i).contentEquals(versionCode)) {
                        bgMusicSwitch.setVisibility(View.VISIBLE);

                        if (!bgMusicEnabled) {
                            audioQuality = "sfundo";
                        } else {
                            audioQuality = "16";
                        }

                        bgMusicSwitch.setChecked(bgMusicEnabled);
                        break;
                    }
                    bgMusicSwitch.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {
            Log.d("Split", e.toString());
        }

        View backgroundLayout = (ConstraintLayout) rootView.findViewById(R.id.constraintMain);
        requireActivity().setTitle("");
        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        if (keepScreenOnPref == 1) {
            rootView.setKeepScreenOn(true);
        }

        rootView.findViewById(R.id.dividerOne).setBackgroundColor(ThemeUtils.getColorFromAttr(requireActivity(), R.attr.colorVerse));

        leftVerseContainer = (LinearLayout) rootView.findViewById(R.id.leftVerseContainer);
        rightVerseContainer = (LinearLayout) rootView.findViewById(R.id.rightVerseContainer);
        navigationPanel = (LinearLayout) rootView.findViewById(R.id.navigationPanel);
        audioPanel = (LinearLayout) rootView.findViewById(R.id.audioPanel);
        leftScroll = (ObservableScrollView) rootView.findViewById(R.id.leftVerseScroll);
        rightScroll = (ObservableScrollView) rootView.findViewById(R.id.rightVerseScroll);
        // Both columns report their scrolls to onScrolled, which copies each scroll to the other
        // column.
        leftScroll.setScrollViewListener(this);
        rightScroll.setScrollViewListener(this);

        audioControls = (LinearLayout) rootView.findViewById(R.id.audioControls);
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        speedButton = (Button) rootView.findViewById(R.id.speedButton);
        timeLabel = (TextView) rootView.findViewById(R.id.timeLabel);
        previousVerseButton = (ImageButton) rootView.findViewById(R.id.previousVerseButton);
        pauseButton = (ImageButton) rootView.findViewById(R.id.pauseButton);
        nextVerseButton = (ImageButton) rootView.findViewById(R.id.nextVerseButton);
        toggleButton = (ImageButton) rootView.findViewById(R.id.toggleButton);
        titleLabel = (TextView) rootView.findViewById(R.id.titleLabel);
        rewindButton = (ImageButton) rootView.findViewById(R.id.rewindButton);
        forwardButton = (ImageButton) rootView.findViewById(R.id.forwardButton);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        stopButton = (Button) rootView.findViewById(R.id.stopButton);
        restartButton = (Button) rootView.findViewById(R.id.restartButton);
        playButton = (ImageButton) rootView.findViewById(R.id.playButton);

        verseRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Background, panel and icon colors come from ThemeUtils and depend on the modo preference
        // held in themeMode.
        backgroundLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(requireActivity(), themeMode));
        navigationPanel.setBackgroundColor(ThemeUtils.getPanelColor(requireActivity(), themeMode));
        verseRecycler.setBackgroundColor(ThemeUtils.getPanelColor(requireActivity(), themeMode));
        audioPanel.setBackgroundColor(ThemeUtils.getPanelColor(requireActivity(), themeMode));

        rewindButton.setColorFilter(ThemeUtils.getTextColor(requireActivity(), themeMode), PorterDuff.Mode.SRC_ATOP);
        playButton.setColorFilter(ThemeUtils.getTextColor(requireActivity(), themeMode), PorterDuff.Mode.SRC_ATOP);
        forwardButton.setColorFilter(ThemeUtils.getTextColor(requireActivity(), themeMode), PorterDuff.Mode.SRC_ATOP);
        toggleButton.setColorFilter(ThemeUtils.getTextColor(requireActivity(), themeMode), PorterDuff.Mode.SRC_ATOP);
        previousVerseButton.setColorFilter(ThemeUtils.getTextColor(requireActivity(), themeMode), PorterDuff.Mode.SRC_ATOP);
        pauseButton.setColorFilter(ThemeUtils.getTextColor(requireActivity(), themeMode), PorterDuff.Mode.SRC_ATOP);
        nextVerseButton.setColorFilter(ThemeUtils.getTextColor(requireActivity(), themeMode), PorterDuff.Mode.SRC_ATOP);

        // bookNames has to be ready before any title, bookmark or share text is built.
        bookNames = ThemeUtils.getBookNames(versionCode, context);

        // Cores disponiveis
        String nomeAmarelo = prefs.getString("MarkerAmarelo", getString(R.string.word_note_yellow));
        String nomeVermelho = prefs.getString("MarkerVermelho", getString(R.string.word_note_red));
        String nomeVerde = prefs.getString("MarkerVerde", getString(R.string.word_note_green));
        String nomeAzul = prefs.getString("MarkerAzul", getString(R.string.word_note_blue));
        String nomeLaranja = prefs.getString("MarkerLaranja", getString(R.string.word_note_orange));
        String nomeRosa = prefs.getString("MarkerRosa", getString(R.string.word_note_pink));
        String nomeRoxo = prefs.getString("MarkerRoxo", getString(R.string.word_note_purple));

        // Cleared so that a recreated view does not append a second copy of the palette to the
        // list this instance already holds.
        colorModelsList.clear();

        // Pega todas as cores customizadas pelo usuario
        Set<String> coresCustomArray = prefs.getStringSet("coresCustom", new HashSet<String>());
        ArrayList<String> coresCustomList = new ArrayList<>(coresCustomArray);

        // Each custom color is stored as hex digits without the leading #, and that string serves
        // both as the palette id and, through Color.parseColor, as the color. An entry that
        // parseColor rejects is skipped. Its label comes from namemarker_<hex> and defaults to the
        // hex itself.
        for (int item = 0; item < coresCustomList.size(); item++) {
            String nomeCor = prefs.getString("namemarker_" + coresCustomList.get(item), coresCustomList.get(item));

            try {
                colorModelsList.add(
                        new CoresModel(coresCustomList.get(item), Integer.valueOf(Color.parseColor("#" + coresCustomList.get(item))),
                                nomeCor,
                                false,
                                false
                        )
                );
            } catch (Exception ignore) {
            }
        }

        // Built-in entries pair the id stored in cores_ keys with a color resource and the
        // renamable name read above from the Marker keys.
        colorModelsList.add(new CoresModel("amarelo", getResources().getColor(R.color.verseYellow), nomeAmarelo, false, false));
        colorModelsList.add(new CoresModel("vermelho", getResources().getColor(R.color.verseRed), nomeVermelho, false, false));
        colorModelsList.add(new CoresModel("verde", getResources().getColor(R.color.verseGreen), nomeVerde, false, false));
        colorModelsList.add(new CoresModel("azul", getResources().getColor(R.color.verseBlue), nomeAzul, false, false));
        colorModelsList.add(new CoresModel("laranja", getResources().getColor(R.color.verseOrange), nomeLaranja, false, false));
        colorModelsList.add(new CoresModel("rosa", getResources().getColor(R.color.verseRosa), nomeRosa, false, false));
        colorModelsList.add(new CoresModel("roxo", getResources().getColor(R.color.versePurple), nomeRoxo, false, false));
        // The more entry opens CoresNew instead of applying a color.
        colorModelsList.add(new CoresModel("more", getResources().getColor(R.color.colorContentDark), getString(R.string.dialog_add), true, false));

        // Palette callback, run with the tapped entry. Each selected verse gets the color; for
        // more, the numbers and texts are collected instead. If the tapped entry is the one
        // flagged as the verse's current color, the color is applied and then replaced by
        // transparent, so the tap removes the marker and no snackbar appears. Afterwards the
        // selection is cleared, and a snackbar offers to rename the marker.
        verseRecycler.setAdapter(new CoresAdapter(colorModelsList, requireActivity(), (colorModelItem, position) -> {
            try {

                List<String> versiculoArrayList = new ArrayList<>();
                List<String> textoArrayList = new ArrayList<>();

                boolean showSnack = false;
                // Insert position for the more lists. It grows with each selected verse, so the
                // lists stay in position order.
                Integer changedPos = 0;
                String nomeDaCor = "";
                String nomeMarca = "";

                for (int i = 0; i < verseCount; i++) {
                    if (selectedVerses[i] == 1) {

                        if (colorModelItem.getNomeCor().contentEquals("amarelo")) {
                            saveVerseColor("amarelo", i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("MarkerAmarelo", getString(R.string.word_note_yellow));
                            nomeMarca = "MarkerAmarelo";
                        } else if (colorModelItem.getNomeCor().contentEquals("azul")) {
                            saveVerseColor("azul", i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("MarkerAzul", getString(R.string.word_note_blue));
                            nomeMarca = "MarkerAzul";
                        } else if (colorModelItem.getNomeCor().contentEquals("verde")) {
                            saveVerseColor("verde", i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("MarkerVerde", getString(R.string.word_note_green));
                            nomeMarca = "MarkerVerde";
                        } else if (colorModelItem.getNomeCor().contentEquals("vermelho")) {
                            saveVerseColor("vermelho", i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("MarkerVermelho", getString(R.string.word_note_red));
                            nomeMarca = "MarkerVermelho";
                        } else if (colorModelItem.getNomeCor().contentEquals("laranja")) {
                            saveVerseColor("laranja", i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("MarkerLaranja", getString(R.string.word_note_orange));
                            nomeMarca = "MarkerLaranja";
                        } else if (colorModelItem.getNomeCor().contentEquals("rosa")) {
                            saveVerseColor("rosa", i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("MarkerRosa", getString(R.string.word_note_pink));
                            nomeMarca = "MarkerRosa";
                        } else if (colorModelItem.getNomeCor().contentEquals("roxo")) {
                            saveVerseColor("roxo", i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("MarkerRoxo", getString(R.string.word_note_purple));
                            nomeMarca = "MarkerRoxo";
                        } else if (colorModelItem.getNomeCor().contentEquals("more")) {

                            versiculoArrayList.add(changedPos, String.valueOf(i + 1));
                            textoArrayList.add(changedPos, leftVerseViews[i].getText().toString());
                            changedPos++;
                            showSnack = false;

                        } else {
                            // Any other id is a custom hex color, so its display name and rename
                            // key use the namemarker_ prefix.
                            saveVerseColor(colorModelItem.getNomeCor(), i);
                            showSnack = true;
                            nomeDaCor = prefs.getString("namemarker_" + colorModelItem.getNomeCor(), colorModelItem.getNomeCor());
                            nomeMarca = "namemarker_" + colorModelItem.getNomeCor();
                        }

                        // Runs after the color above has been saved, so for the flagged entry the
                        // net effect is that the marker is removed.
                        if (colorModelItem.getSelButton()) {
                            saveVerseColor("transparent", i);
                            showSnack = false;
                        }
                    }
                }

                if (colorModelItem.getNomeCor().contentEquals("more")) {

                    String[] versiculoArray = versiculoArrayList.toArray(new String[0]);
                    String[] textoArray = textoArrayList.toArray(new String[0]);
                    Log.v("versiculoArray", "" + versiculoArray.length);

                    Intent testIntent = new Intent(requireActivity(), CoresNew.class);
                    // CoresNew receives the whole selection array together with the verse numbers
                    // and texts collected above.
                    testIntent.putExtra("radif", selectedVerses);
                    testIntent.putExtra("livrod", bookCode);
                    testIntent.putExtra("capd", chapterNumber);
                    testIntent.putExtra("versiculoArray", versiculoArray);
                    testIntent.putExtra("textoArray", textoArray);
                    startActivity(testIntent);
                    showSnack = false;
                }

                // The selection is cleared explicitly, so refreshVerseViews below finds nothing
                // selected and leaves the new colors as they are.
                for (int i = 0; i < verseCount; i++) {
                    selectedVerses[i] = 0;
                }

                resetPanels();
                refreshVerseViews();
                backupManager.dataChanged();

                if (showSnack) {
                    // Copied into effectively final locals because nomeDaCor and nomeMarca are
                    // reassigned in the loop, and a lambda cannot capture them.
                    String markerName = nomeDaCor;
                    String markerKey = nomeMarca;
                    Snackbar.make(requireView(), String.format(getString(R.string.snack_note_message), markerName), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.snack_note_mark), v -> showRenameDialog(markerName, markerKey, v)).show();
                }

            } catch (Exception ignore) {
            }

            // The adapter takes a Kotlin function, which has to return Unit.
            return Unit.INSTANCE;
        }));

        ((ImageButton) rootView.findViewById(R.id.bottomActionShareText)).setOnClickListener(v -> onShareTextClick(v));
        ((ImageButton) rootView.findViewById(R.id.bottomActionCopy)).setOnClickListener(v -> onCopyClick(v));
        ((ImageButton) rootView.findViewById(R.id.bottomActionBookmark)).setOnClickListener(v -> onBookmarkClick(v));
        ((ImageButton) rootView.findViewById(R.id.bottomActionAddNote)).setOnClickListener(v -> onAddNoteClick(v));
        ((ImageButton) rootView.findViewById(R.id.bottomActionShareImage)).setOnClickListener(v -> onShareImageClick(v));

        // A centred container with 12 dp side margins, 50 px above and 150 px below.
        spacer = new LinearLayout(requireActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        int extraSpace = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(extraSpace, 50, extraSpace, 150);
        spacer.setLayoutParams(params);

        // The floating buttons step through chapters and leave split mode; bringToFront keeps them
        // above the scroll columns.
        nextFab = (FloatingActionButton) rootView.findViewById(R.id.fabNext);
        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextChapter();
            }
        });
        nextFab.bringToFront();

        previousFab = (FloatingActionButton) rootView.findViewById(R.id.fabPrevious);
        previousFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPreviousChapter();
            }
        });
        previousFab.bringToFront();

        splitFab = (FloatingActionButton) rootView.findViewById(R.id.btn_split);
        splitFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSplitMode();
            }
        });
        splitFab.bringToFront();

        // In landscape each column gets half the display width, which measureTextHeight uses as
        // its text width limit.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Point screen = new Point();
            display.getSize(screen);
            halfScreenWidth = screen.x / 2;
        } else {
            Point screen = new Point();
            display.getSize(screen);
            halfScreenWidth = screen.x;
        }

        //Banner
        Log.v("Tempo", "onCreateView 1 Antes AD");

        // Without the no-ads purchase, a banner is created and loaded after the container's first
        // layout, when its width is known; the container turns black once an ad arrives.
        if (!adsRemoved) {
            adLoadedFlag = false;
            adView = new AdView(requireActivity());
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // The listener is never removed; onAdLayoutReady's flag is what keeps later layouts
            // from loading again.
            if (adContainer.getViewTreeObserver().isAlive()) {
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> onAdLayoutReady());
            }

            if (!deepLink && !adsRemoved) {
                // Review prompt from AppBuy, skipped for deep links and for users who bought the
                // no-ads option.
                AppBuy.showRateDialogIfDue(requireActivity());
            }
        }

        // Rating dialog from the library, configured with threshold 4 and session 7. Submitted
        // feedback goes out as an email through a chooser, and a snackbar appears when no mail app
        // exists.
        if (!deepLink) {
            new RatingDialog.Builder(requireActivity())
                    .threshold(4.0F)
                    .session(7)
                    .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String feedback) {
                            String[] TO = {"contact@support.example"};
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android - Feedback");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);

                            try {
                                startActivity(Intent.createChooser(emailIntent, getString(R.string.dialog_intent_email)));
                            } catch (ActivityNotFoundException ex) {
                                Snackbar.make(rootView.findViewById(android.R.id.content), getString(R.string.toast_no_email_message), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    })
                    .build()
                    .show();
        } else {
            // A deep-link launch skips the prompts once and clears the flag, so later launches
            // show them.
            prefsEditor.putBoolean("deep_link", false);
            prefsEditor.commit();
            backupManager.dataChanged();
        }

        // Loads the main column in the background. Its onPostExecute is the only place that starts
        // the split column load, so the right rows are built only after the left ones.
        new LoadVersesTask().execute();

        // Botao para fechar
        ((ImageButton) rootView.findViewById(R.id.btnClose)).setOnClickListener(v -> onHideClick(v));

        Log.d("DENSITY", String.valueOf(getResources().getDisplayMetrics().widthPixels));

        return rootView;
    }

    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }

        // Drops pending progress updates and service polls, which would otherwise touch the views
        // of a destroyed fragment.
        uiHandler.removeCallbacksAndMessages(null);

        if (databaseHelper != null) {
            databaseHelper.close();
        }

        if (audioDatabaseHelper != null) {
            audioDatabaseHelper.close();
        }

        // Unbinds only while bound, because unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (serviceBound) {
            requireActivity().unbindService(audioConnection);
            serviceBound = false;
        }
        Log.v("Destroy", "Entrei e Destroy o app");
        super.onDestroy();
    }

    /**
     * Keeps the columns aligned: a scroll of either column passes the same x and y to the other
     * column's onOverScrolled.
     */
    @Override
    public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollEnabled) {

            // Impede que outros eventos de rolagem interfiram enquanto este e tratado
            scrollEnabled = false;

            // Any view other than the two columns is ignored.
            if (scrollView == leftScroll) {
                rightScroll.onOverScrolled(x, y, true, true);
            } else if (scrollView == rightScroll) {
                leftScroll.onOverScrolled(x, y, true, true);
            }

            scrollEnabled = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // action_add_full_screen opens the font settings screen, and
            // action_split_screen_disable only clears the current selection.
            case R.id.action_add_full_screen:
                startActivity(new Intent(requireActivity(), FontMainActivity.class));
                return true;

            case R.id.action_language_main:
                startActivity(new Intent(requireActivity(), LangSplitDialogActivity.class));
                return true;

            case R.id.action_download_audio:
                loadAudio(true);
                return true;

            case R.id.action_buscas_main:
                startActivity(new Intent(requireActivity(), NewBuscaActivity.class));
                return true;

            case R.id.action_split_screen_disable:
                refreshVerseViews();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the top visible verse of the left column as ver, so the next view of this chapter can
     * scroll back to it. The first row with a non-empty local visible rectangle wins, and its id
     * plus 1 is stored; setting c to verseCount ends the loop. It is skipped after chapter
     * navigation, which has already stored ver 1.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        try {
            Rect scrollBounds = new Rect();
            ((ScrollView) rootView.findViewById(R.id.leftVerseScroll)).getHitRect(scrollBounds);

            if (verseCount != null && scrollSyncFlag == 0) {
                for (int c = 0; c < verseCount; c++) {
                    Log.v("Entrei ------------>", "PAUSE 2");

                    if (leftVerseViews[c].getLocalVisibleRect(scrollBounds)) {
                        Log.v("Entrei ------------>", leftVerseViews[c].getId() + " " + scrollBounds.toString());
                        verseNumber = leftVerseViews[c].getId() + 1;
                        prefsEditor.putInt("ver", verseNumber);
                        prefsEditor.commit();
                        c = verseCount;
                    }
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shares the selection. versv is the first selected position plus 1 and is used in links and
     * by the image screen. With shareImage true the image screen opens at once. Otherwise a list
     * offers Facebook, a messaging app, an image and the system chooser, and each choice, as well
     * as cancel or dismiss, refreshes the rows.
     */
    public void showShareDialog(String shareTextR, String bookCode2, int chapter, int selectedVerseIndex2, String reference, String verseText, Boolean shareImage) {
        String capv = String.valueOf(chapter);
        String versv = String.valueOf(selectedVerseIndex2 + 1);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        Collections.reverse(requireActivity().getPackageManager().queryIntentActivities(intent, 0));

        String[] strings = {"Facebook", "WhatsApp", getString(R.string.word_share_apps_image), getString(R.string.word_share_apps)};
        Integer[] logos = {R.drawable.facebook, R.drawable.whatsapp, R.drawable.ico_photo, R.drawable.share_apps};

        IconArrayAdapter itemsAdapter = new IconArrayAdapter(requireActivity(), strings, logos);

        if (shareImage) {

            Bundle bundle = new Bundle();
            bundle.putString("item_id", bookCode2 + "_" + capv + "_" + versv);
            bundle.putString("content_type", "versiculomain");
            bundle.putString("versionsid", versionCode);
            bundle.putString("method", "Image");

            Intent intentApp = new Intent(requireActivity(), ShareImageActivity.class);
            intentApp.putExtra("livrod", bookCode2);
            intentApp.putExtra("capd", capv);
            intentApp.putExtra("verd", versv);
            intentApp.putExtra("sver", reference);
            startActivity(intentApp);
            return;
        }

        Dialog alert = new AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.dialog_share))
                .setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 0) {
                            Log.i("Facebook", "Entrei no log do Facebook");
                            // Facebook link sharing runs only when the SDK reports that the link
                            // dialog can be shown.
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                Log.i("Facebook", "Entrei no log do Facebook 2");
                                new ShareLinkTask().execute(shareTextR);
                            }
                        }

                        if (item == 1) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // Sends the verse text without the app name, plus a link built from
                            // version, book, chapter and verse, to one fixed app package; if that
                            // app is missing, the exception is ignored.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, verseText + "\n https://share.example/app/" + versionCode + "/" + bookCode2 + "/" + capv + "/" + versv);
                            sendIntent.setType("text/plain");
                            sendIntent.setPackage("com.whatsapp");
                            try {
                                startActivity(sendIntent);
                            } catch (Exception ignore) {
                            }
                        }

                        if (item == 2) {
                            Intent intentApp = new Intent(requireActivity(), ShareImageActivity.class);
                            intentApp.putExtra("livrod", bookCode2);
                            intentApp.putExtra("capd", capv);
                            intentApp.putExtra("verd", versv);
                            intentApp.putExtra("sver", reference);
                            startActivity(intentApp);
                        }

                        if (item == 3) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // The chooser gets shareTextR, the text that ends with the app or
                            // version name.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareTextR);

                            try {
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.dialog_share)));
                            } catch (Exception ignore) {
                            }
                        }

                        refreshVerseViews();
                    }
                })
                .show();

        // Cancel and dismiss both refresh, so the rows are cleared however the dialog closes.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshVerseViews();
            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshVerseViews();
            }
        });
    }

    /**
     * Takes focus so the view receives the back key, restores the saved reading position once
     * layout finishes, and resumes the banner.
     */
    @Override
    public void onResume() {
        super.onResume();

        requireView().setFocusableInTouchMode(true);
        requireView().requestFocus();

        requireView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On release of back, pops one entry from the tfragment stack. If that entry was
                // this class, the location is restored from backstackkey at size - 2, the entry
                // before the current one, and the stack shrinks to that index. With size 3, entry
                // 1 is restored and the size becomes 1, so the next onCreateView overwrites slot 1
                // with it. Returning false lets the activity handle back as usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    Log.v("Last Frag :", "Cliquei Back");

                    try {
                        int fragmentCountKey = prefs.getInt("tfragment_size", 0);
                        Log.v("Last Frag:", String.valueOf(fragmentCountKey));
                        if (fragmentCountKey > 0) {
                            int lastFragment = fragmentCountKey - 1;
                            prefsEditor.putInt("tfragment_size", lastFragment);
                            prefsEditor.commit();

                            Log.v("Last Frag:", prefs.getString("tfragment_" + lastFragment, "Zero"));
                            if (prefs.getString("tfragment_" + lastFragment, "Zero").contains("MainSplitFragment")) {
                                int backStackSize = prefs.getInt("backstackkey_size", 0);
                                Log.v("Last Frag: 1", "" + backStackSize);
                                // With one or no entries, size - 2 is negative and is raised to 0,
                                // so the oldest entry is restored.
                                int backStackKey = backStackSize - 2;
                                if (backStackKey <= -1) {
                                    backStackKey = 0;
                                }
                                String savedBook = prefs.getString("backstackkey_" + backStackKey, "falhou");
                                // falhou is the default for a missing entry, and a missing entry
                                // leaves the preferences untouched.
                                if (!savedBook.contains("falhou") || backStackKey < 0) {
                                    String[] bookStack = savedBook.split(";");
                                    prefsEditor.putInt("ver", Integer.valueOf(bookStack[2]));
                                    prefsEditor.putInt("cap", Integer.valueOf(bookStack[1]));
                                    prefsEditor.putString("livro", bookStack[0]);
                                    prefsEditor.putInt("backstackkey_size", backStackKey);
                                    prefsEditor.commit();
                                    Log.v("Last Frag:", savedBook);
                                    Log.v("Last Frag: 2", "" + backStackKey);
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
                return false;
            }
        });

        Log.v("V4", "RESUME");

        resumeFlag = 1;

        if (adView != null) {
            adView.resume();
        }

        // Runs only once rows exist; the restore for the first load is registered by
        // LoadVersesTask instead.
        if (leftVerseViews != null) {
            ViewTreeObserver vto = leftVerseContainer.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Scrolls so the saved verse is at the top. For example, verse 10 at
                        // screen y 2400 with the scroll view at y 300 gives scrollTo(0, 2100).
                        // Verse 1 goes to 0, a row already above the scroll view's top is left
                        // alone, and a ver beyond the row count falls back to 1.
                        if (resumeFlag == 1) {
                            try {
                                Log.v("Entrei ------------>", "RESUME Tree");
                                verseNumber = prefs.getInt("ver", 1);
                                Log.v("Entrei ------------>", "RESUME " + verseNumber);
                                int[] location2 = new int[2];
                                int[] location1 = new int[2];

                                if (verseNumber == null) {
                                    verseNumber = 1;
                                }
                                if (leftVerseViews.length < verseNumber) {
                                    verseNumber = 1;
                                }
                                if (leftVerseViews.length > 0 && leftVerseViews[verseNumber - 1] != null) {

                                    if (leftVerseViews.length < verseNumber - 1) {
                                        verseNumber = leftVerseViews.length;
                                    }

                                    Log.v("Entrei ------------>", "RESUME VER " + verseNumber);

                                    leftVerseViews[verseNumber - 1].getLocationOnScreen(location2);
                                    ScrollView scrollVerses = (ScrollView) rootView.findViewById(R.id.leftVerseScroll);
                                    scrollVerses.getLocationOnScreen(location1);
                                    Log.d("Entrei ------------>", location1[1] + " " + location2[1]);
                                    if (location2[1] > location1[1]) {
                                        if (verseNumber == 1) {
                                            scrollVerses.scrollTo(0, 0);
                                        } else {
                                            scrollVerses.scrollTo(0, location2[1] - location1[1]);
                                        }
                                    }
                                }

                            } catch (Exception ignore) {
                            }
                        }

                        resumeFlag = 0;
                        // Removed after the first pass, so later layouts do not move the list.
                        leftVerseContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * One tick of the progress loop. Before the last 0.3 s, while playing, it highlights the
     * current verse and schedules the next tick 500 ms later. That tick first runs the following
     * one and then shows the position read here, so the bar and label trail by one tick. When
     * playback is paused the loop stops. At the end it stops audio and moves to the next chapter
     * with the same rules as goToNextChapter.
     */
    public void updateAudioProgress(String[] timesz) {

        try {
            int time = audioService.getCurrentPosition();

            // Compares in seconds; for a 60000 ms file the end branch is taken from 59700 ms
            // onward.
            if (time * 0.001 < audioService.getDuration() * 0.001 - 0.3) {
                if (audioService.isPlaying()) {

                    Runnable notification = new Runnable() {
                        @Override
                        public void run() {
                            updateAudioProgress(timesz);
                            seekBar.setProgress(time);
                            // Formats minutes and the remaining seconds as mm:ss, so 75000 ms
                            // gives 01:15.
                            timeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));
                        }
                    };

                    if (timesz.length >= 1 && timesz[0] != "naotem") {
                        highlightVerseAt(timesz, time);
                    }
                    uiHandler.postDelayed(notification, 500L);

                } else {
                    audioService.pause();
                    refreshVerseViews();
                }
            } else if (requireActivity() != null) {
                // Fim do audio: avanca para o proximo capitulo
                audioService.pause();
                // Stops and repaints before navigation, and scrollSyncFlag keeps onPause from
                // overwriting the ver 1 stored for the next chapter.
                audioService.stop();
                refreshVerseViews();
                scrollSyncFlag = 1;
                prefsEditor.putInt("ver", 1);

                if (chapterCount != null) {
                    if (chapterNumber.intValue() == chapterCount.intValue()) {
                        if (bookIndex == 65) {
                            prefsEditor.putInt("cap", 1);
                            prefsEditor.putString("livro", "01O");
                            prefsEditor.commit();
                        } else {
                            prefsEditor.putString("livro", ThemeUtils.getBookCode(bookIndex + 1));
                            prefsEditor.putInt("cap", 1);
                            prefsEditor.commit();
                        }
                    } else {
                        prefsEditor.putInt("cap", chapterNumber + 1);
                        prefsEditor.putString("livro", bookCode);
                        prefsEditor.commit();
                    }

                    backupManager.dataChanged();
                    Bundle bundle2 = new Bundle();
                    // audiodownload true makes the new fragment's LoadVersesTask call
                    // loadAudio(false) once its rows exist.
                    bundle2.putBoolean("audiodownload", true);
                    new MainSplitFragment().setArguments(bundle2);

                    NavHostFragment.findNavController(this).navigate(R.id.action_split_next_chapter, bundle2);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads the location from preferences again on every start, binds the audio service, creating
     * it if needed, and then handles any launch extras.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.v("V4", "START");
        bookCode = prefs.getString("livro", "01O");
        chapterNumber = prefs.getInt("cap", 1);
        verseNumber = prefs.getInt("ver", 1);

        try {
            Intent intent = new Intent(requireActivity(), AudioPlaybackService.class);
            requireActivity().bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ignore) {
        }

        handleLaunchExtras();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("V4", "STOP");
    }

    /**
     * Polls once a second until the service reports playing, at most 11 times as the count runs
     * from 0 to 10, and then shows the player either way and resets the count. metaData is the
     * album tag, passed on to showAudioPlayer.
     */
    public void waitForAudioAndPlay(String metaData) {
        Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying());
        if (!audioService.isPlaying() && audioRetryCount <= 10) {
            // Espera o servico comecar a tocar
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    waitForAudioAndPlay(metaData);
                }
            };
            audioRetryCount = audioRetryCount + 1;
            uiHandler.postDelayed(retry, 1000L);
        } else {
            audioRetryCount = 0;
            showAudioPlayer(metaData);
        }
    }

    /**
     * Acts on the extras of the host activity's intent. classw opens the named screen and is
     * removed first, so later starts do not repeat it. Without classw, livrow and capw set this
     * instance's location, and verw saves book, chapter and verse and navigates to the main
     * fragment. A non-numeric capw or verw throws and is ignored.
     */
    public void handleLaunchExtras() {

        try {

            Bundle extras = requireActivity().getIntent().getExtras();

            if (extras != null) {

                Log.v("Split", extras.toString());
                String classs = extras.getString("classw");
                if (classs != null) {
                    requireActivity().getIntent().removeExtra("classw");

                    int whichMenu = prefs.getInt("escolheumenu", 1);

                    if (classs.contentEquals("nivlivebuy")) {
                        startActivity(new Intent(requireActivity(), NivLiveBuyActivity.class));
                    } else if (classs.contentEquals("devocional")) {
                        startActivity(new Intent(requireActivity(), DevocionaisActivity.class));
                    } else if (classs.contentEquals("mapa")) {
                        startActivity(new Intent(requireActivity(), MapaActivity.class));
                    } else if (classs.contentEquals("plano")) {
                        // Plan screens open through the nav controller when escolheumenu is 1, and
                        // otherwise through the bottom navigation bar.
                        if (whichMenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.placesFragment);
                        } else {
                            ((BottomNavigationView) requireActivity().findViewById(R.id.navigation_view)).setSelectedItemId(R.id.placesFragment);
                        }
                    } else if (classs.contentEquals("newplano")) {
                        if (whichMenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.placesFragment);
                        } else {
                            ((BottomNavigationView) requireActivity().findViewById(R.id.navigation_view)).setSelectedItemId(R.id.placesFragment);
                        }
                    } else if (classs.contentEquals("newplanoapo")) {
                        if (whichMenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.placesFragment);
                        } else {
                            ((BottomNavigationView) requireActivity().findViewById(R.id.navigation_view)).setSelectedItemId(R.id.placesFragment);
                        }
                    } else if (classs.contentEquals("lang")) {
                        startActivity(new Intent(requireActivity(), LangNewActivity.class));
                    } else if (classs.contentEquals("bookmark")) {
                        startActivity(new Intent(requireActivity(), CardBookmark.class));
                    } else if (classs.contentEquals("busca")) {
                        startActivity(new Intent(requireActivity(), NewBuscaActivity.class));
                    } else if (classs.contentEquals("dicionario")) {
                        startActivity(new Intent(requireActivity(), DicionarioActivity.class));
                    } else if (classs.contentEquals("hinario")) {
                        startActivity(new Intent(requireActivity(), com.pelnevio.hinario.HinarioMainActivity.class));
                    } else if (classs.contentEquals("notes")) {
                        startActivity(new Intent(requireActivity(), CardNote.class));
                    } else if (classs.contentEquals("pesquisa")) {

                    } else if (classs.contentEquals("splitscreen")) {

                    } else if (classs.contentEquals("land")) {
                        startActivity(new Intent(requireActivity(), SubApostolicaActivity.class));
                    } else if (classs.contentEquals("meusplanos")) {
                        startActivity(new Intent(requireActivity(), MeusPlanosActivity.class));
                    } else if (classs.contentEquals("oracaoapostolica")) {
                        startActivity(new Intent(requireActivity(), OracaoAPOActivity.class));
                    } else if (classs.contentEquals("inbox")) {
                        startActivity(new Intent(requireActivity(), InboxMainActivity.class));
                    } else if (classs.contentEquals("webview")) {
                        String url = extras.getString("urlw");
                        String titlew = extras.getString("titlew");
                        if (url != null && requireActivity() != null) {
                            // URLs on one specific host relaunch the host activity with the URL as
                            // data, after the extras are cleared and the activity is finished.
                            // Other URLs open through ThemeUtils.openLink with titlew.
                            if (url.contains("links.example")) {
                                Intent intent = requireActivity().getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.setData(Uri.parse(url));
                                requireActivity().getIntent().removeExtra("classw");
                                requireActivity().getIntent().removeExtra("urlw");
                                requireActivity().getIntent().removeExtra("titlew");
                                requireActivity().finish();
                                startActivity(intent);
                            } else {
                                ThemeUtils.openLink(requireActivity(), url, titlew);
                            }
                        }
                    } else if (classs.contentEquals("games")) {
                        startActivity(new Intent(requireActivity(), GameMainActivity.class));
                    } else if (classs.contentEquals("profetizando")) {
                        Intent intent = new Intent(requireActivity(), ProfetizandoMainActivity.class);
                        intent.putExtra("tipo", "profetizando");
                        startActivity(intent);
                    } else if (classs.contentEquals("talmidim")) {
                        startActivity(new Intent(requireActivity(), TalmidimActivityAnimation.class));
                    } else if (classs.contentEquals("miaf")) {
                        Intent intent = new Intent(requireActivity(), ProfetizandoMainActivity.class);
                        intent.putExtra("tipo", "miaf");
                        startActivity(intent);
                    } else if (classs.contentEquals("lumo")) {
                        Intent intent = new Intent(requireActivity(), ProfetizandoMainActivity.class);
                        intent.putExtra("tipo", "lumo");
                        startActivity(intent);
                    } else if (classs.contentEquals("nmm")) {
                        Intent intent = new Intent(requireActivity(), ProfetizandoMainActivity.class);
                        intent.putExtra("tipo", "tab_devocionais_nmn_1");
                        startActivity(intent);
                    }

                } else {

                    Log.v("Split", extras.toString());
                    String livrow = extras.getString("livrow");
                    // livrow and capw on their own only change this instance's fields; they reach
                    // preferences only when verw is also present.
                    if (livrow != null) {
                        bookCode = livrow;
                        requireActivity().getIntent().removeExtra("livrow");
                    }

                    String capw = extras.getString("capw");
                    if (capw != null) {
                        chapterNumber = Integer.valueOf(capw);
                        requireActivity().getIntent().removeExtra("capw");
                    }

                    String verw = extras.getString("verw");
                    if (verw != null) {
                        Log.v("from: verw", extras.toString());
                        verseNumber = Integer.valueOf(verw);
                        Log.v("Split", verseNumber.toString() + " -");
                        requireActivity().getIntent().removeExtra("verw");
                        prefsEditor.putInt("ver", verseNumber);
                        prefsEditor.putInt("cap", chapterNumber);
                        prefsEditor.putString("livro", bookCode);
                        prefsEditor.commit();

                        backupManager.dataChanged();
                        NavHostFragment.findNavController(this).navigate(R.id.main_new_fragment);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Label for the speed button: an exact match maps to its label, and any other value reads
     * 1.00x.
     */
    public String formatSpeedLabel(Float speed) {
        String speedLabel = "1.00x";
        if (speed != 1f) {
            if (speed == 0.75f) {
                speedLabel = "0.75x";
            } else if (speed == 0.90f) {
                speedLabel = "0.90x";
            } else if (speed == 1.25f) {
                speedLabel = "1.25x";
            } else if (speed == 1.5f) {
                speedLabel = "1.50x";
            } else if (speed == 1.75f) {
                speedLabel = "1.75x";
            } else if (speed == 2.00f) {
                speedLabel = "2.00x";
            }
        }
        return speedLabel;
    }

    /**
     * Loads the main version's chapter and builds the left column. doInBackground queries the
     * database and sizes the per-verse arrays. onPostExecute, on the main thread, adds rows, note
     * icons and the read button, and then starts LoadSplitVersesTask.
     */
    class LoadVersesTask extends AsyncTask<Void, Void, String> {

        /**
         * Toggles the chapter's read flag, counts the read chapters of the whole book from 1 to
         * ThemeUtils.getChapterCount and stores the total as readtotal_<book>. Marking a chapter
         * as read opens CheckViewActivity with the book name, chapter and total, for example 3 for
         * a book with three chapters marked.
         */
        private void onReadButtonClick(int index, View view) {

            if (readMarked) {
                readMarked = false;
                prefsEditor.putBoolean(readKey, false);
                readButtons[index].setText(getString(R.string.button_read));
            } else {
                readMarked = true;
                prefsEditor.putBoolean(readKey, true);
                readButtons[index].setText(getString(R.string.button_read_marked));
            }

            prefsEditor.commit();
            // Salvar e ler os "LIDOS" dos capitulos
            int readTotals = 0;
            for (int cap = 1; cap <= ThemeUtils.getChapterCount(bookCode); cap++) {
                if (prefs.getBoolean("read_" + bookCode + "_" + cap, false)) {
                    readTotals++;
                }
            }

            String readtotal = "readtotal_" + bookCode;
            prefsEditor.putInt(readtotal, readTotals);
            prefsEditor.commit();

            if (readMarked) {
                Intent intent = new Intent(requireActivity(), CheckViewActivity.class);
                intent.putExtra("livro", bookNames[ThemeUtils.getBookIndex(bookCode)]);
                intent.putExtra("cap", chapterNumber);
                intent.putExtra("readtotal", readTotals);
                startActivity(intent);
            }
        }

        @Override
        protected String doInBackground(Void... urls) {
            try {

                Log.v("Tempo", "onCreateView 1 Antes DB");

                // Errors from here on are swallowed by the outer catch and the method still
                // returns. onPostExecute then throws on the missing cursor inside its own try,
                // leaving the column empty and the progress bar shown.
                databaseHelper = new BibleDatabaseHelper(context);
                try {
                    databaseHelper.createDatabase();
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
                try {
                    databaseHelper.openDatabase();
                } catch (SQLException sqle) {
                    throw sqle;
                }

                // Lingua ou versao do versiculo
                versionCode = prefs.getString("versaob", getString(R.string.lingua));
                Log.v("Split", "lingua: " + versionCode);

                try {

                    SQLiteDatabase db = databaseHelper.getWritableDatabase();

                    // ntlh and msgpt also fetch rver, which is shown as the verse number in place
                    // of versiculo for those versions.
                    if (versionCode.contentEquals("ntlh") || versionCode.contentEquals("msgpt")) {
                        // NTLH - Campo extra do verso
                        verseCursor = db.query(
                                "bible",
                                new String[]{"livro", "capitulo", "versiculo", "texto", "rver"},
                                "livro = ? and capitulo = ? order by versiculo",
                                new String[]{String.valueOf(bookCode), String.valueOf(chapterNumber)},
                                null,
                                null,
                                null
                        );
                    } else {
                        verseCursor = db.query(
                                "bible",
                                new String[]{"livro", "capitulo", "versiculo", "texto"},
                                "livro = ? and capitulo = ? order by versiculo",
                                new String[]{String.valueOf(bookCode), String.valueOf(chapterNumber)},
                                null,
                                null,
                                null
                        );
                    }

                    // Chapter counts come from group by capitulo, which returns one row per
                    // chapter of the previous book and of the current book.
                    Cursor capituloCursorVoltar = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{String.valueOf(ThemeUtils.getBookCode(bookIndex - 1))}, null, null, null);
                    previousChapterCount = capituloCursorVoltar.getCount();

                    Cursor capituloCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{String.valueOf(bookCode)}, null, null, null);
                    chapterCount = capituloCursor.getCount();

                    capituloCursorVoltar.close();
                    capituloCursor.close();

                } catch (SQLException sqle) {
                    // On a database error the helper restores its database before the error is
                    // rethrown, and loading still stops.
                    try {
                        databaseHelper.restoreDatabase();
                    } catch (IOException ioe) {
                        throw new Error("Unable to create database");
                    }
                    throw sqle;
                }

                // Clamps the saved verse to the chapter: 0, or 40 in a 30-verse chapter, becomes
                // 1.
                if (verseNumber < 1 || verseNumber > verseCursor.getCount()) {
                    verseNumber = 1;
                }

                // Every per-verse array takes the cursor's size, so one index addresses the same
                // verse in each.
                leftVerseViews = new TextView[verseCursor.getCount()];
                noteIcons = new TextView[verseCursor.getCount()];
                placeholderViews = new TextView[verseCursor.getCount()];
                readButtons = new Button[verseCursor.getCount()];
                verseLabels = new TextView[verseCursor.getCount()];
                leftVerseTexts = new String[verseCursor.getCount()];
                verseHtml = new String[verseCursor.getCount()];
                verseNotesCount = new Integer[verseCursor.getCount()];
                selectedVerses = new int[verseCursor.getCount()];

                // Asset set per version. A later test overrides an earlier match, so arc, which
                // also passes contains(arc) here, ends with set 7, ntlh with 8 and nvt with 9.
                if (versionCode.contentEquals("acf") || versionCode.contentEquals("portuguese") || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite") || versionCode.contains("apostolica") || versionCode.contains("arc") || versionCode.contentEquals("ntlh") || versionCode.contentEquals("nvt")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "3");
                }

                if (versionCode.contentEquals("niv")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "4");
                }

                if (versionCode.contentEquals("nvipt")) {
                    Log.v("Split", "ZAPA: " + versionCode);
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "5");
                }

                if (versionCode.contentEquals("nvies")) {
                    Log.v("Split", "ZAPA: " + versionCode);
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "6");
                }

                if (versionCode.contentEquals("arc")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "7");
                }

                if (versionCode.contentEquals("ntlh")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "8");
                }

                if (versionCode.contentEquals("nvt")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "9");
                }

            } catch (Exception ignore) {
            }

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // 12 dp side margin for the rows, rounded to pixels.
                int slideMargin = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);

                verseCount = verseCursor.getCount();

                if (versionCode.contentEquals("niv")) {
                    for (int c = 0; c < verseCursor.getCount(); c++) {
                        verseCursor.moveToPosition(c);
                        // CONTA A QUANTIDADE DE NOTAS!
                        Log.v("BANCO: ", verseCursor.getString(3));
                        // Counts the <n> occurrences: a text with two notes splits into three
                        // parts, which gives 2.
                        verseNotesCount[c] = verseCursor.getString(3).split("<n>", -1).length - 1;
                    }
                }

                // Verificar se a versao existe
                if (verseCursor.getCount() == 0) {
                    // An empty result shows one message row instead of verses; the message depends
                    // on whether the book index is 38 or lower.
                    leftVerseViews = new TextView[1];
                    leftVerseViews[0] = new TextView(context);

                    String textoErro;
                    if (ThemeUtils.getBookIndex(bookCode) <= 38) {
                        textoErro = getString(R.string.word_verse_erro);
                    } else {
                        textoErro = getString(R.string.word_verse_erro_two);
                    }

                    leftVerseViews[0].setText(Html.fromHtml(textoErro));
                    leftVerseViews[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    leftVerseViews[0].setTextSize(fontSize);
                    leftVerseViews[0].setTypeface(typefaces[fontType]);
                    leftVerseViews[0].setTextColor(ThemeUtils.getTextColor(requireActivity(), themeMode));
                    leftVerseViews[0].isFocusable();

                    if ((verseCursor.getCount() - 1) == 0) {
                        leftVerseViews[0].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    } else {
                        leftVerseViews[0].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    }

                    leftVerseViews[0].setId(0);
                    leftVerseContainer.addView(leftVerseViews[0]);
                }

                for (int c = 0; c < verseCursor.getCount(); c++) {

                    verseCursor.moveToPosition(c);

                    leftVerseViews[c] = new TextView(context);

                    if (versionCode.contentEquals("niv")) {

                        if (verseNotesCount[c] > 0) {
                            Log.v("BANCO: 1", "" + verseNotesCount[c]);
                            // NIV with notes: note bodies collapse to a bold {} marker in the row
                            // and in verseHtml, while leftVerseTexts keeps the full notes inside
                            // bold braces.
                            leftVerseViews[c].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));
                            leftVerseTexts[c] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");
                            verseHtml[c] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            leftVerseViews[c].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                        }

                    } else {

                        String versiculo_number = verseCursor.getString(2);

                        if (versionCode.contentEquals("ntlh") || versionCode.contentEquals("msgpt")) {
                            versiculo_number = verseCursor.getString(4);
                        }

                        // Row html is the bold number with a dot, then the text with note bodies
                        // removed; versiculo 3 gives <b>3.</b> followed by the text.
                        String versiculo_text = "<b>" + versiculo_number + ".</b> " + verseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");

                        if (jesusRedWords) {
                            versiculo_text = versiculo_text.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>");
                        }

                        if (!versionCode.contentEquals("ntlh") && !versionCode.contentEquals("msgpt")) {
                            leftVerseViews[c].setText(Html.fromHtml(versiculo_text));
                        } else {
                            // ntlh and msgpt text can hold line breaks, which become <br />
                            // because Html.fromHtml would otherwise render them as spaces.
                            leftVerseViews[c].setText(Html.fromHtml(versiculo_text.replace("\n", "<br />")));

                            Log.v("Split", "Tamanho: " + verseCursor.getString(3).length());
                            if (verseCursor.getString(3).length() == 0) {
                                leftVerseViews[c].setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    leftVerseViews[c].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    leftVerseViews[c].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    leftVerseViews[c].setTextSize(fontSize);
                    leftVerseViews[c].setTypeface(typefaces[fontType]);
                    leftVerseViews[c].setTextColor(ThemeUtils.getTextColor(requireActivity(), themeMode));
                    leftVerseViews[c].isFocusable();
                    leftVerseViews[c].setOnClickListener(verseClickListener);

                    if (c == (verseCursor.getCount() - 1)) {
                        leftVerseViews[c].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    } else {
                        leftVerseViews[c].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    }

                    leftVerseViews[c].setId(c);

                    // Marker for the verse, keyed by the versiculo column value, the same number
                    // saveVerseColor stores as position + 1.
                    verseColor = prefs.getString("cores_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + verseCursor.getString(2), "");
                    leftVerseViews[c].setBackgroundColor(ThemeUtils.getMarkerColor(verseColor, requireActivity()));
                    leftVerseViews[c].setTextColor(ThemeUtils.getMarkerTextColor(verseColor, requireActivity(), themeMode));

                    leftVerseContainer.addView(leftVerseViews[c]);

                    // The note lookup uses the same anotacoes_ key format as noteClickListener and
                    // addNote.
                    verseNote = prefs.getString("anotacoes_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + verseCursor.getString(2), "");
                    verseNumberText = verseCursor.getString(2);
                    // The icon is skipped when the note is absent or empty.
                    if (!verseNote.contentEquals("")) {
                        noteIcons[c] = new TextView(context);
                        noteIcons[c].setText(getString(R.string.note_icon));
                        noteIcons[c].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        noteIcons[c].setTextSize(fontSize);
                        noteIcons[c].setTextColor(ThemeUtils.getColorFromAttr(context, R.attr.colorVerse));
                        noteIcons[c].setOnClickListener(noteClickListener);
                        noteIcons[c].setId(c);
                        noteIcons[c].setPadding(slideMargin, 0, slideMargin, 0);
                        leftVerseContainer.addView(noteIcons[c]);
                    }

                    // After the last verse come the read toggle and a blank view with 750 px of
                    // bottom padding, which adds room to scroll the last verse upward.
                    if (c == (verseCursor.getCount() - 1)) {

                        readButtons[c] = new Button(context);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        readButtons[c].setLayoutParams(params);
                        readButtons[c].setGravity(Gravity.CENTER);
                        readButtons[c].setId(R.id.read);

                        if (readMarked) {
                            readButtons[c].setText(getString(R.string.button_read_marked));
                        } else {
                            readButtons[c].setText(getString(R.string.button_read));
                        }

                        // Copied to an effectively final local, since the lambda cannot capture
                        // the loop variable.
                        int current_c = c;
                        readButtons[c].setOnClickListener(view -> onReadButtonClick(current_c, view));

                        leftVerseContainer.addView(readButtons[c]);

                        TextView tt = new TextView(context);
                        tt.setText("");
                        tt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        tt.setTextSize(fontSize);
                        tt.setTextColor(ThemeUtils.getColorFromAttr(context, R.attr.colorVerse));
                        tt.setId(c);
                        tt.setPadding(slideMargin, 0, slideMargin, 750);
                        leftVerseContainer.addView(tt);
                    }
                }

                Log.v("Tempo", "onCreateView 1 FIM VERSE");

                if (chapterNumber == null) {
                    chapterNumber = 1;
                }

                verseCursor.close();

                // Scroll restore for the first display; it acts only if onResume has already
                // raised resumeFlag when this layout pass runs.
                ViewTreeObserver vto = leftVerseContainer.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (resumeFlag == 1) {
                                Log.v("Entrei ------------>", "RESUME Tree");
                                verseNumber = prefs.getInt("ver", 1);
                                Log.v("Entrei ------------>", "RESUME " + verseNumber);
                                int[] location2 = new int[2];
                                int[] location1 = new int[2];

                                if (verseNumber == null) {
                                    verseNumber = 1;
                                }
                                if (leftVerseViews.length < verseNumber) {
                                    verseNumber = 1;
                                }

                                if (leftVerseViews.length > 0 && leftVerseViews[verseNumber - 1] != null) {

                                    if (leftVerseViews.length < verseNumber - 1) {
                                        verseNumber = leftVerseViews.length;
                                    }

                                    Log.v("Entrei ------------>", "RESUME VER " + verseNumber);

                                    leftVerseViews[verseNumber - 1].getLocationOnScreen(location2);
                                    ScrollView scrollVerses = (ScrollView) rootView.findViewById(R.id.leftVerseScroll);
                                    scrollVerses.getLocationOnScreen(location1);
                                    Log.d("Entrei ------------>", location1[1] + " " + location2[1]);
                                    if (location2[1] > location1[1]) {
                                        if (verseNumber == 1) {
                                            scrollVerses.scrollTo(0, 0);
                                        } else {
                                            scrollVerses.scrollTo(0, location2[1] - location1[1]);
                                        }
                                    }
                                }
                            }

                            resumeFlag = 0;
                        }
                    });
                }

                // Download do audio pedido ao abrir o capitulo
                Bundle bundles = getArguments();
                // An automatic move to this chapter at the end of audio starts the new chapter's
                // audio here, skipping loadAudio's already-playing test.
                if (bundles != null && bundles.getBoolean("audiodownload", false)) {
                    loadAudio(false);
                }

                // The right column loads only after the left rows exist, because it matches its
                // row heights against them.
                new LoadSplitVersesTask().execute();

                loadingBar.setVisibility(View.GONE);

            } catch (Exception ignore) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads one mp3 with a horizontal progress dialog and then calls playAudioFile, which
     * plays the file or reports that none exists.
     */
    class DownloadAudioTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private boolean fileTooSmall = false;
        private int percentProgress = 0;

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                int leanthOfFile = conection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + leanthOfFile);

                // A reported length under 1000 bytes, including -1 for an unknown length, is
                // treated as no file: nothing is written and fileTooSmall is set.
                if (leanthOfFile >= 1000) {

                    Log.v("ANDRO_ASYNC", "Entrei no if " + leanthOfFile);
                    // Creates the version's mp3 folder, the same path that loadAudio and
                    // playAudioFile check.
                    new File(requireActivity().getExternalFilesDir(null).getPath() + "/" + requireActivity().getPackageName() + "/" + versionCode + "/mp3/").mkdirs();
                    File outputFile = new File(requireActivity().getExternalFilesDir(null).getPath() + "/" + requireActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapterNumber + ".mp3");
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream(outputFile)) {
                        byte[] data = new byte[1024];
                        long total = 0L;
                        int count;

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Percent from the bytes read so far: 512000 of 2048000 gives 25.
                            // Doing the math in long keeps 100 * total from overflowing for large
                            // files.
                            publishProgress("" + (int) (100L * total / leanthOfFile));
                            output.write(data, 0, count);
                        }

                        output.flush();
                    } catch (Exception e) {
                        // A partial file is deleted on any stream error, so it is not later
                        // mistaken for a complete download.
                        outputFile.delete();
                    }
                    return null;
                }
                fileTooSmall = true;

            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        protected void onCancelled(String s) {
            Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + s);
            try {
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }

            // Runs after success and failure alike; a missing file makes playAudioFile show its
            // message dialog.
            playAudioFile();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            try {
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception ignore) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling only closes the dialog; the download goes on and playAudioFile still runs
            // when it ends.
            progressDialog.setCancelable(true);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.setMessage(getString(R.string.audio_download));
            percentProgress = 0;
            if (progressDialog != null) {
                progressDialog.show();
            }
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Builds a Facebook link share with the verse text as the quote and shows the SDK dialog on
     * the main thread, behind a short progress dialog.
     */
    class ShareLinkTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog2;

        @Override
        protected String doInBackground(String... params) {

            // The link names the first selected verse, which shareVerses stored.
            int selectedVerseIndex3 = selectedVerseIndex + 1;
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://share.example/app/" + versionCode + "/" + bookCode + "/" + chapterNumber + "/" + selectedVerseIndex3))
                    .setQuote(params[0])
                    .build();

            // The dialog has to be shown from the UI thread, so the call is posted from this
            // background thread.
            requireActivity().runOnUiThread(() -> shareDelegate.show(content));

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog2.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog2 = new ProgressDialog(requireActivity());
            progressDialog2.setMessage(getString(R.string.share_link));
            progressDialog2.setIndeterminate(false);
            progressDialog2.setCancelable(false);
            progressDialog2.show();
        }
    }

    /**
     * Loads the split version's chapter from SplitDatabaseHelper and builds the right column,
     * matching each right row's height to the left row at the same index so verses line up across
     * the columns.
     */
    class LoadSplitVersesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... urls) {
            try {

                Log.v("Tempo", "onCreateView 1 Antes DB");

                // Failing to create or open the database ends the task early with Done! and no
                // right column.
                audioDatabaseHelper = new SplitDatabaseHelper(context);
                try {
                    audioDatabaseHelper.createDatabase();
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
                try {
                    audioDatabaseHelper.openDatabase();
                } catch (SQLException sqle) {
                    throw sqle;
                }
            } catch (Exception ignore) {
                return "Done!";
            }

            try {

                SQLiteDatabase db2 = audioDatabaseHelper.getWritableDatabase();

                // For ntlh and msgpt as the split version, rows also fetch rver for the displayed
                // number.
                if (versionSplit.contentEquals("ntlh") || versionSplit.contentEquals("msgpt")) {
                    // NTLH - Campo extra do verso (rver)
                    rightVerseCursor = db2.query(
                            "bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto", "rver"},
                            "livro = ? and capitulo = ?",
                            new String[]{String.valueOf(bookCode), String.valueOf(chapterNumber)},
                            null,
                            null,
                            null
                    );
                } else {
                    rightVerseCursor = db2.query(
                            "bible",
                            new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = ? and capitulo = ?",
                            new String[]{String.valueOf(bookCode), String.valueOf(chapterNumber)},
                            null,
                            null,
                            null
                    );
                }

                // Chapter counts are counted again from the split database and replace those from
                // LoadVersesTask, so navigation then follows the split version's counts.
                Cursor capituloCursorVoltar = db2.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{String.valueOf(ThemeUtils.getBookCode(bookIndex - 1))}, null, null, null);
                previousChapterCount = capituloCursorVoltar.getCount();

                Cursor capituloCursor = db2.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{String.valueOf(bookCode)}, null, null, null);
                chapterCount = capituloCursor.getCount();

                capituloCursorVoltar.close();
                capituloCursor.close();

            } catch (Exception ignore) {
            }

            try {

                // Clamps the saved verse to the right column's verse count.
                if (verseNumber < 1 || verseNumber > rightVerseCursor.getCount()) {
                    verseNumber = 1;
                }

                // These arrays are shared with the left pane, and they are reallocated here with
                // the right cursor's size. Any selection written by LoadVersesTask is discarded at
                // this point. Note counts and NIV html are carried over, and right-pane values
                // replace them where the split version is NIV.
                rightVerseViews = new TextView[rightVerseCursor.getCount()];
                noteIcons = new TextView[rightVerseCursor.getCount()];
                placeholderViews = new TextView[rightVerseCursor.getCount()];
                verseLabels = new TextView[rightVerseCursor.getCount()];
                leftVerseTexts = new String[rightVerseCursor.getCount()];
                verseHtml = Arrays.copyOf(verseHtml, rightVerseCursor.getCount());
                verseNotesCount = Arrays.copyOf(verseNotesCount, rightVerseCursor.getCount());
                selectedVerses = new int[rightVerseCursor.getCount()];

                // The same asset selection as LoadVersesTask, still keyed by the main version
                // code.
                if (versionCode.contentEquals("acf") || versionCode.contentEquals("portuguese") || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite") || versionCode.contains("apostolica") || versionCode.contains("arc") || versionCode.contentEquals("ntlh") || versionCode.contentEquals("nvt")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "3");
                }

                if (versionCode.contentEquals("niv")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "4");
                }

                if (versionCode.contentEquals("nvipt")) {
                    Log.v("Split", "ZAPA: " + versionCode);
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "5");
                }

                if (versionCode.contentEquals("nvies")) {
                    Log.v("Split", "ZAPA: " + versionCode);
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "6");
                }

                if (versionCode.contentEquals("arc")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "7");
                }

                if (versionCode.contentEquals("ntlh")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "8");
                }

                if (versionCode.contentEquals("nvt")) {
                    verseTags = AssetLineReader.readLinesContaining(context, bookCode + "@" + chapterNumber + "@", "9");
                }

            } catch (Exception ignore) {
            }

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                int slideMargin = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);

                // From here on verseCount is the right column's count, which bounds every
                // selection loop.
                verseCount = rightVerseCursor.getCount();

                // For an NIV split version, note counts are recounted from the right text and
                // replace the left counts at the same positions.
                if (versionSplit.contentEquals("niv")) {
                    for (int c = 0; c < rightVerseCursor.getCount(); c++) {
                        rightVerseCursor.moveToPosition(c);
                        // CONTA A QUANTIDADE DE NOTAS!
                        verseNotesCount[c] = rightVerseCursor.getString(3).split("<n>", -1).length - 1;
                    }
                }

                // Verificar se a versao existe
                if (rightVerseCursor.getCount() == 0) {
                    // Same message row as the left column when the split version returns no
                    // verses.
                    rightVerseViews = new TextView[1];
                    rightVerseViews[0] = new TextView(context);

                    String textoErro;
                    if (ThemeUtils.getBookIndex(bookCode) <= 38) {
                        textoErro = getString(R.string.word_verse_erro);
                    } else {
                        textoErro = getString(R.string.word_verse_erro_two);
                    }

                    rightVerseViews[0].setText(Html.fromHtml(textoErro));
                    rightVerseViews[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    rightVerseViews[0].setTextSize(fontSize);
                    rightVerseViews[0].setTypeface(typefaces[fontType]);
                    rightVerseViews[0].setTextColor(ThemeUtils.getTextColor(requireActivity(), themeMode));
                    rightVerseViews[0].isFocusable();

                    if ((rightVerseCursor.getCount() - 1) == 0) {
                        rightVerseViews[0].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    } else {
                        rightVerseViews[0].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    }

                    rightVerseViews[0].setId(0);
                    rightVerseContainer.addView(rightVerseViews[0]);
                }

                for (int c = 0; c < rightVerseCursor.getCount(); c++) {

                    rightVerseCursor.moveToPosition(c);

                    rightVerseViews[c] = new TextView(context);

                    if (versionSplit.contentEquals("niv")) {

                        Log.v("Split", verseNotesCount[c] + " ");

                        if (verseNotesCount[c] > 0) {
                            Log.v("BANCO: 1", "" + verseNotesCount[c]);
                            // NIV split rows follow the same note rules as the left column and
                            // write into the shared leftVerseTexts and verseHtml.
                            rightVerseViews[c].setText(Html.fromHtml("<b>" + rightVerseCursor.getString(2) + ".</b> " + rightVerseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));
                            leftVerseTexts[c] = "<b>" + rightVerseCursor.getString(2) + ".</b> " + rightVerseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");
                            verseHtml[c] = "<b>" + rightVerseCursor.getString(2) + ".</b> " + rightVerseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            rightVerseViews[c].setText(Html.fromHtml("<b>" + rightVerseCursor.getString(2) + ".</b> " + rightVerseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                        }

                    } else {

                        String versiculo_number = rightVerseCursor.getString(2);
                        if (versionSplit.contentEquals("ntlh") || versionSplit.contentEquals("msgpt")) {
                            versiculo_number = rightVerseCursor.getString(4);
                        }

                        String versiculo_text = "<b>" + versiculo_number + ".</b> " + rightVerseCursor.getString(3).replace("\uFFFD", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");

                        if (jesusRedWords) {
                            versiculo_text = versiculo_text.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>");
                        }

                        if (!versionSplit.contentEquals("ntlh") && !versionSplit.contentEquals("msgpt")) {
                            rightVerseViews[c].setText(Html.fromHtml(versiculo_text));
                        } else {
                            rightVerseViews[c].setText(Html.fromHtml(versiculo_text.replace("\n", "<br />")));

                            Log.v("Split", "Tamanho: " + rightVerseCursor.getString(3).length());
                            if (rightVerseCursor.getString(3).length() == 0) {
                                rightVerseViews[c].setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    rightVerseViews[c].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    rightVerseViews[c].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    rightVerseViews[c].setTextSize(fontSize);
                    rightVerseViews[c].setTypeface(typefaces[fontType]);
                    rightVerseViews[c].setTextColor(ThemeUtils.getTextColor(requireActivity(), themeMode));
                    rightVerseViews[c].isFocusable();
                    // Right rows share the ids 0 to n-1 with the left rows, which is how
                    // onVerseTapped maps a right tap to a position.
                    rightVerseViews[c].setOnClickListener(verseLongClickListener);

                    if (c == (rightVerseCursor.getCount() - 1)) {
                        rightVerseViews[c].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    } else {
                        rightVerseViews[c].setPadding(slideMargin, 0, slideMargin, verseSpacing);
                    }

                    rightVerseViews[c].setId(c);

                    // The marker color uses the same cores_ key as the left row, so a marker shows
                    // in both columns.
                    verseColor = prefs.getString("cores_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + rightVerseCursor.getString(2), "");
                    rightVerseViews[c].setBackgroundColor(ThemeUtils.getMarkerColor(verseColor, requireActivity()));
                    rightVerseViews[c].setTextColor(ThemeUtils.getMarkerTextColor(verseColor, requireActivity(), themeMode));

                    rightVerseContainer.addView(rightVerseViews[c]);

                    verseNote = prefs.getString("anotacoes_" + ThemeUtils.getBookIndex(bookCode) + "_" + chapterNumber + "_" + rightVerseCursor.getString(2), "");
                    verseNumberText = rightVerseCursor.getString(2);
                    if (!verseNote.contentEquals("")) {
                        noteIcons[c] = new TextView(context);
                        noteIcons[c].setText(getString(R.string.note_icon));
                        noteIcons[c].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        noteIcons[c].setTextSize(fontSize);
                        noteIcons[c].setTextColor(ThemeUtils.getColorFromAttr(context, R.attr.colorVerse));
                        noteIcons[c].setOnClickListener(noteClickListener);
                        noteIcons[c].setId(c);
                        noteIcons[c].setPadding(slideMargin, 0, slideMargin, 0);
                        rightVerseContainer.addView(noteIcons[c]);
                    }

                    // On the last right row extra height is added: 750 px to the left row when it
                    // is also the last one, and 1350 px to the right row.
                    if (c == (rightVerseCursor.getCount() - 1)) {

                        if (c == (verseCursor.getCount() - 1)) {
                            // Acerta a altura no ultimo versiculo
                            ViewGroup.LayoutParams layoutParams = leftVerseViews[c].getLayoutParams();
                            layoutParams.height = leftVerseViews[c].getHeight() + 750;
                            leftVerseViews[c].setLayoutParams(layoutParams);
                        }

                        // Acerta a altura do ultimo versiculo da direita
                        ViewGroup.LayoutParams layoutParams = rightVerseViews[c].getLayoutParams();
                        layoutParams.height = rightVerseViews[c].getHeight() + 1350;
                        rightVerseViews[c].setLayoutParams(layoutParams);
                    }

                    // Iguala a altura dos versiculos das duas colunas
                    int heightT = measureTextHeight(requireActivity(), rightVerseViews[c].getText(), fontSize, halfScreenWidth, typefaces[fontType]);
                    // The right text is measured at the column width, and the taller of the two
                    // rows sets both. With the right at 180 px and the left at 150 px, the left
                    // row is raised to 180; otherwise the right row takes the left row's height.
                    if (c >= leftVerseViews.length) {
                        // No left row at this position, so the right view keeps its height.
                    } else if (heightT >= leftVerseViews[c].getHeight()) {
                        ViewGroup.LayoutParams layoutParams = leftVerseViews[c].getLayoutParams();
                        layoutParams.height = heightT;
                        leftVerseViews[c].setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = rightVerseViews[c].getLayoutParams();
                        layoutParams.height = leftVerseViews[c].getHeight();
                        rightVerseViews[c].setLayoutParams(layoutParams);
                    }
                }

                Log.v("Tempo", "onCreateView 1 FIM VERSE");

                if (chapterNumber == null) {
                    chapterNumber = 1;
                }

                // Closed once all right rows are built; the per-verse state now lives in the
                // arrays and views.
                rightVerseCursor.close();

            } catch (Exception ignore) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
