/*
 * Runs one sixteen-question quiz session. The questions for the chosen category and mode are read
 * once from Firebase Realtime Database and shown one at a time as four answer rows, each with a
 * 30-second timer; the seconds left, times 110, become the points for a correct answer. Control
 * goes loadQuestions → loadQuestion → showfeedback countdown → startTimer → tap handler from
 * setupRecyclerView → next button → advanceQuestion or the end-of-round dialog, and
 * GameFinalActivity opens after the sixteenth question. perguntaInicial (current index),
 * activeCounter (whether a tap counts) and pontosPerguntas (seconds left) are the state these
 * steps share. In the ranked mode each answer and the running scores are written to the database,
 * and unless the no-ads flag is set an interstitial may appear between rounds and a rewarded ad
 * can buy a retry.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelPerguntas;
import com.pelnevio.bibleoffline_pt_ra.android.models.ModoJogo;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CircularTextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import database.BibleDatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.adapters2.QuestionAdapter;
import app.adapters2.ThemeUtils;

public class GamePerguntasActivity extends AppCompatActivity {

    private final String logTag = "MainActivity";

    FirebaseUser user;
    private FirebaseAnalytics firebaseAnalytics;
    private InterstitialAd interstitialAd;
    /**
     * Comes from the saved no-ads purchase flag; when true, no ad is requested or shown on this
     * screen.
     */
    Boolean noAds;
    private RewardedAd rewardedAd;

    private QuestionAdapter questionAdapter;

    private BackupManager backupManager;

    /**
     * Chance, out of 10, of trying an interstitial at a round break. advanceQuestion draws 1 to 10
     * and shows the ad when the draw is at most this value, so the default 6 gives 60%, 10 or more
     * always tries and 0 or less never does. At start-up a numeric remote config value
     * "ninterstitial" replaces it.
     */
    Integer adFrequency = 6;
    private SharedPreferences options;
    private SharedPreferences.Editor editPerfil;

    private DatabaseReference mDatabase;
    RecyclerView recyclerView;
    /**
     * Card for answer feedback (verse, reference, icon). It slides in after each answer and
     * advanceQuestion slides it out.
     */
    CardView feedbackpanel;
    FloatingActionButton answerNextButton;
    Integer themeSelected;
    TextView scoreField;
    TextView localScoreField;
    TextView timerField;
    TextView verseField;
    TextView countdownField;
    ImageView iconField;
    /**
     * Strip that shows the pre-round countdown. showfeedback shows it and hides it again when the
     * countdown ends.
     */
    LinearLayout feedbackFieldControl;
    TextView correctField;
    /**
     * Points earned in this category so far; totalScore below is the running overall score. Both
     * arrive in the launch extras, grow by each answer's points and are passed on to
     * GameFinalActivity.
     */
    Integer localScore;
    Integer totalScore;
    TextView questionField;

    String categoria;
    String modoJogo;

    ProgressBar mProgressBar;
    ProgressBar timerProg;

    CircularTextView answerA;
    CircularTextView answerB;
    CircularTextView answerC;
    CircularTextView answerD;

    /**
     * roundCounter is the countdown before a round's first question; timeToAnswer is the 30-second
     * timer for each question. onDestroy cancels both.
     */
    CountDownTimer roundCounter = null;
    CountDownTimer timeToAnswer = null;
    ToneGenerator toneGenerator;

    String bibleVersion;
    /**
     * Book names for the chosen Bible version, indexed by ThemeUtils.getBookIndex of a book code
     * when a verse reference is built.
     */
    String[] arrayLivros;

    /**
     * Gate for answer taps. loadQuestion sets it true and a scored tap (including the timeout's
     * simulated one) sets it false, so later taps on the same question are ignored until the next
     * loadQuestion.
     */
    public boolean activeCounter = true;
    /**
     * dataSet holds the four answer rows of the current question; loadQuestion clears and refills
     * it, and the adapter is built over this same list. itensDB holds every question read by
     * loadQuestions, indexed by perguntaInicial.
     */
    private List<ModelPerguntas> dataSet;
    private List<ModoJogo> itensDB;

    BibleDatabaseHelper database;
    Cursor cursor;
    /**
     * Points per second left on the timer; computePoints multiplies it by pontosPerguntas.
     */
    int basePoints = 110;
    int pontosFase;
    int countDown = 3;
    /**
     * Index of the current question, 0 to 15, into itensDB. The launch extras set it to the passed
     * value plus one and onNextClicked increments it. formatChapterCode turns it into the key
     * under which a ranked answer is saved.
     */
    int perguntaInicial = 0;

    int cor = 0;
    int corLetra = 0;
    String corBorder;
    String corHightLight;
    /**
     * Seconds left on the answer timer. startTimer updates it on every tick and the timeout sets
     * it to 0. It gives the points and is saved as "tempo" with each answer.
     */
    double pontosPerguntas;

    TextView numeroPergunta;

    /**
     * Animates the field's text from start to end over dura milliseconds, showing each integer in
     * between followed by the points label; when start equals end it just shows that value.
     * Callers use it for the question's points (counting from 0) and for the category total
     * (counting from the old total).
     */
    private void animateCounter(int start, int end, final TextView field, int dura) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(dura);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                field.setText(valueAnimator.getAnimatedValue().toString() + " " + getString(R.string.txt_pontos));
            }
        });
        animator.start();
    }

    /**
     * Reads the saved options before super.onCreate because the theme picked by "modo" must be set
     * before the layout is inflated. Then it wires up the views, reads the launch extras and
     * starts the asynchronous question load. Nothing is timed until the load callback calls
     * showfeedback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);

        options = getSharedPreferences("Options", Context.MODE_PRIVATE);
        editPerfil = options.edit();
        noAds = options.getBoolean("compra_noads", false);
        themeSelected = options.getInt("modo", 0);
        bibleVersion = (options.getString("versaob", getString(R.string.txt_nvi)));
        arrayLivros = ThemeUtils.getBookNames(bibleVersion, this);

        // Mode 0 keeps the theme from the manifest; any higher mode picks its theme through
        // ThemeUtils.
        if (themeSelected >= 1) {
            this.setTheme(ThemeUtils.getThemeForMode(themeSelected, true));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pergunta);

        if (!noAds) {
            loadInterstitialAd();
            loadRewardedAd();
        }

        LinearLayout linear = this.findViewById(R.id.llAnswers);

        // When the key is missing, adFrequency stays at 6. A non-numeric value makes
        // Integer.valueOf throw; the empty catch absorbs it and the default also stays.
        try {
            FirebaseRemoteConfig firebaseRemoteConfig =
                    FirebaseRemoteConfig.getInstance();
            if (!firebaseRemoteConfig.getString("ninterstitial").isEmpty())
                adFrequency = Integer.valueOf(firebaseRemoteConfig.getString("ninterstitial"));
        } catch (Exception e) {
        }

        Bundle b = getIntent().getExtras();
        localScore = 0;
        totalScore = 0;

        firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        if (b != null) {
            modoJogo = b.getString("modojogo", "perguntastreino");
            categoria = b.getString("tipo", "arca");
            totalScore = b.getInt("totalpontos", 0);
            localScore = b.getInt("totalpontoslocal", 0);
            // "perguntainicial" is the index of the last question already played, so adding one
            // resumes on the next; when it is absent, the default -1 gives 0, the first question.
            perguntaInicial = b.getInt("perguntainicial", -1) + 1;
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, categoria);
                firebaseAnalytics.logEvent("game", bundle);
            } catch (Exception ignored) {
            }
        }

        mProgressBar = this.findViewById(R.id.progressBar_perguntas);
        timerProg = this.findViewById(R.id.timer_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        user = FirebaseAuth.getInstance().getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance("https://quiz-data.example/").getReference();
        dataSet = new ArrayList<>();
        feedbackpanel = this.findViewById(R.id.cardFeedback);
        answerNextButton = this.findViewById(R.id.btn_passo);
        scoreField = this.findViewById(R.id.textPoints);
        correctField = this.findViewById(R.id.btn_correct);
        verseField = this.findViewById(R.id.textVerse);
        iconField = this.findViewById(R.id.imageview_icon);
        feedbackFieldControl = this.findViewById(R.id.ll_feedback);
        countdownField = this.findViewById(R.id.timer_padrao);
        answerNextButton.setOnClickListener(this::onNextClicked);
        answerA = this.findViewById(R.id.btnRespostaA);
        answerB = this.findViewById(R.id.btnRespostaB);
        answerC = this.findViewById(R.id.btnRespostaC);
        answerD = this.findViewById(R.id.btnRespostaD);
        localScoreField = this.findViewById(R.id.textPointsLocal);
        timerField = this.findViewById(R.id.timer);
        questionField = this.findViewById(R.id.btn_perguntas);

        // Themes 1 and 15 get black behind the answers and the question; every other theme gets a
        // white answers area.
        if ((themeSelected == 1) || (themeSelected == 15)) {
            linear.setBackgroundColor(Color.BLACK);
            questionField.setBackgroundColor(Color.BLACK);
        } else {
            linear.setBackgroundColor(Color.WHITE);
        }

        numeroPergunta = this.findViewById(R.id.textViewNumeroPergunta);

        // Counts the carried-over category points up from 0 when the screen opens.
        animateCounter(0, localScore, localScoreField, 500);

        // Accent colour as a "#" hex string, the form styleAnswerCircle takes for the circles
        // already reached. For an opaque accent such as 0xFF3F51B5 this gives "#ff3f51b5".
        corBorder = "#" + Integer.toHexString(ThemeUtils.getColorFromAttr(this, R.attr.colorAccent));
        corHightLight = "#00ff001C";

        recyclerView = this.findViewById(R.id.recyclerViewRespostas);
        recyclerView.setHasFixedSize(true);
        // A one-column grid laid out vertically. The four answers stack in order a to d, so a
        // row's adapter position equals letterToIndex of its letter.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        if (ThemeUtils.isDarkMode(themeSelected)) {
            countdownField.setTextColor(Color.WHITE);
            ((TextView) this.findViewById(R.id.textViewPoints)).setTextColor(Color.WHITE);
        }
        // The order matters: the feedback card starts hidden, the adapter is attached over the
        // still-empty dataSet, and only then does the asynchronous load start; its callback fills
        // dataSet and shows the first question.
        setupFeedbackPanel();
        setupRecyclerView();
        loadQuestions();
        loadInterstitialAd();
        loadRewardedAd();
    }

    /**
     * Creates a new adapter over dataSet and attaches the tap handler that scores an answer.
     * loadQuestion calls this again for every question, so each question gets a fresh adapter and
     * listener.
     */
    private void setupRecyclerView() {
        questionAdapter = new QuestionAdapter(dataSet, this);
        questionAdapter.setActiveListener(new QuestionAdapter.QuestionClickListener() {
            @Override
            public void onItemLongClick(int pos, View v) {
                Log.d("Pergunta", "onItemLongClick pos = " + pos);
            }

            @Override
            public void onItemClick(int pos, View view) {
                // Ignores taps once the question is settled, and before loadQuestion has run.
                if (!activeCounter) return;
                try {
                    // The correct letter, the tapped letter and the explanation come from tags on
                    // the tapped row; the explanation is book, chapter and verse joined by "|".
                    String letterCorrect = view.getTag(R.string.key_resposta_certa).toString();
                    String letterUser = view.getTag(R.string.key_alternativa).toString();
                    String[] array = view.getTag(R.string.key_explicacao).toString().split("\\|");
                    // For "<book>|3|16-18", the verse text comes from the local Bible database and
                    // the reference shows as "<book name> 3:16-18". With fewer than three parts,
                    // the previous verse and reference stay on the panel.
                    if (array.length >= 3) {
                        String versiculo = getVerseText(array[0], array[1], array[2]);
                        verseField.setText(Html.fromHtml(versiculo));
                        String strLivro = arrayLivros[ThemeUtils.getBookIndex(array[0])];
                        String strRef = String.format("%s %s:%s", strLivro, array[1], array[2]);
                        correctField.setText(strRef);
                    }
                    Drawable color = view.getBackground();
                    if (color instanceof ColorDrawable) {
                        ColorDrawable colorDrawable = (ColorDrawable) color;
                        cor = (colorDrawable.getColor());
                    }
                    TextView opA = view.findViewById(R.id.txtViewAnswerLetter);
                    TextView opB = view.findViewById(R.id.txtViewAnswerText);
                    corLetra = opB.getCurrentTextColor();

                    // Stops the answer timer so its timeout cannot fire a second, simulated tap
                    // while the feedback shows.
                    if (timeToAnswer != null)
                        timeToAnswer.cancel();

                    // The two letters are compared exactly; loadQuestion builds the rows with
                    // lowercase letters "a" to "d".
                    if (letterCorrect.contentEquals(letterUser)) {
                        view.setBackgroundColor(getResources().getColor(R.color.color_correct));
                        applyFeedback(true);
                        playTone(ToneGenerator.TONE_PROP_BEEP);

                        // With 12.34 s left: 12.34 × 110 = 1357.4, rounded to 1357 points. When
                        // the timer has run out, pontosPerguntas is 0. The simulated tap on the
                        // correct row then reaches this branch but earns 0 points and is saved
                        // with acerto false.
                        pontosFase = computePoints(pontosPerguntas, basePoints);
                        Boolean pperguntasrank = pontosPerguntas != 0.0;
                        // The old total is captured before the fields grow, so the animation runs
                        // from the previous value to the new one, e.g. 500 to 1857 for 1357
                        // points.
                        int pf = pontosFase;
                        int ls = localScore;
                        animateCounter(0, pf, scoreField, 1000);
                        animateCounter(ls, ls + pf, localScoreField, 1000);
                        localScore += pf;
                        totalScore += pf;
                        // Only the ranked mode writes to the database; other modes only update the
                        // scores on screen and in the extras passed on.
                        if (modoJogo.contentEquals("perguntasrank")) {
                            saveAnswerToDatabase(totalScore, localScore, formatChapterCode(perguntaInicial), pperguntasrank, letterUser, pontosPerguntas, pontosFase);
                        }
                        // Locks further taps. The next question is reached through the next button
                        // while the feedback card slides in.
                        activeCounter = false;

                        Animation slide = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.slide_feedright);
                        feedbackpanel.startAnimation(slide);
                        feedbackpanel.setVisibility(View.VISIBLE);
                    } else {
                        // Adapter position of the correct row, used to colour it green when the
                        // answer is revealed.
                        final int posicao = letterToIndex(letterCorrect);
                        // In the ranked mode, while a rewarded ad is loaded, a wrong answer first
                        // brings an offer of a retry in exchange for watching the ad. Otherwise
                        // the answer is marked wrong at once.
                        if ((rewardedAd != null) && (modoJogo.contentEquals("perguntasrank"))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GamePerguntasActivity.this);
                            builder.setTitle(getString(R.string.txt_seconddogge));
                            builder.setMessage(getString(R.string.txt_question_first))
                                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Checked again when the button is tapped, because the
                                            // field is cleared once the ad has been shown.
                                            if (rewardedAd != null) {
                                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdShowedFullScreenContent() {
                                                        Log.d("MainActivity", "Ad was shown.");
                                                        // Cleared once shown, so the same ad object is not
                                                        // offered or shown again.
                                                        rewardedAd = null;
                                                    }

                                                    @Override
                                                    public void onAdDismissedFullScreenContent() {
                                                        // Called when fullscreen content is dismissed.
                                                        Log.d("MainActivity", "Ad was dismissed.");
                                                    }

                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(AdError error) {
                                                        // Called when fullscreen content failed to show.
                                                        Log.d("MainActivity", "Ad failed to show.");
                                                    }
                                                });

                                                rewardedAd.show(GamePerguntasActivity.this, rewardItem -> {
                                                    // Handle the reward.
                                                    Log.d("MainActivity", "The user earned the reward. " + rewardItem.getAmount());
                                                    // Earning the reward runs advanceQuestion for the
                                                    // same index, since perguntaInicial was not
                                                    // advanced. It reloads the question and restarts its
                                                    // timer, or runs the round-break steps at 4, 8 and
                                                    // 12. The wrong answer is neither scored nor saved.
                                                    advanceQuestion(perguntaInicial);
                                                });
                                            } else {
                                                Log.d("MainActivity", "The rewarded ad wasn't ready yet.");
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.txt_nao, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            playTone(ToneGenerator.TONE_PROP_NACK);
                                            view.setBackgroundColor(getResources().getColor(R.color.color_wrong));
                                            opA.setTextColor(getResources().getColor(R.color.colorWhite));
                                            opB.setTextColor(getResources().getColor(R.color.colorWhite));
                                            try {
                                                // findViewByPosition returns null when that row is
                                                // not laid out; the exception that follows is
                                                // swallowed and only the reveal is skipped.
                                                recyclerView.getLayoutManager().findViewByPosition(posicao)
                                                        .setBackgroundColor(getResources().getColor(R.color.color_correct));
                                            } catch (Exception ignored) {
                                            }
                                            applyFeedback(false);
                                            // A wrong answer scores 0, so both counters stay at
                                            // their current values and the totals do not change.
                                            pontosFase = 0;
                                            double valor = pontosPerguntas;
                                            animateCounter(0, pontosFase, scoreField, 1000);
                                            int pf = pontosFase;
                                            int ls = localScore;
                                            animateCounter(ls, ls + pf, localScoreField, 1000);
                                            localScore += pf;
                                            totalScore += pf;
                                            if (modoJogo.contentEquals("perguntasrank")) {
                                                saveAnswerToDatabase(totalScore, localScore, formatChapterCode(perguntaInicial), false, letterUser, pontosPerguntas, pontosFase);
                                            }
                                            activeCounter = false;

                                            Animation slide = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.slide_feedright);
                                            feedbackpanel.startAnimation(slide);
                                            feedbackpanel.setVisibility(View.VISIBLE);
                                        }
                                    }).show();
                        } else {
                            // Same steps as declining the retry offer above. This path runs when
                            // no rewarded ad is ready or outside the ranked mode.
                            playTone(ToneGenerator.TONE_PROP_NACK);
                            view.setBackgroundColor(getResources().getColor(R.color.color_wrong));
                            opA.setTextColor(getResources().getColor(R.color.colorWhite));
                            opB.setTextColor(getResources().getColor(R.color.colorWhite));
                            try {
                                recyclerView.getLayoutManager().findViewByPosition(posicao)
                                        .setBackgroundColor(getResources().getColor(R.color.color_correct));
                            } catch (Exception ignored) {
                            }
                            applyFeedback(false);
                            pontosFase = 0;
                            double valor = pontosPerguntas;
                            animateCounter(0, pontosFase, scoreField, 1000);
                            int pf = pontosFase;
                            int ls = localScore;
                            animateCounter(ls, ls + pf, localScoreField, 1000);
                            localScore += pf;
                            totalScore += pf;
                            if (modoJogo.contentEquals("perguntasrank")) {
                                saveAnswerToDatabase(totalScore, localScore, formatChapterCode(perguntaInicial), false, letterUser, pontosPerguntas, pontosFase);
                            }
                            activeCounter = false;

                            Animation slide = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.slide_feedright);
                            feedbackpanel.startAnimation(slide);
                            feedbackpanel.setVisibility(View.VISIBLE);
                        }
                    }
                    if (letterCorrect.contentEquals(letterUser)) {

                    }
                } catch (Exception ignored) {
                }
            }
        });
        recyclerView.setAdapter(questionAdapter);
    }

    /**
     * Maps an answer letter to its adapter position: exactly "a" to "d" give 0 to 3, and any other
     * string, uppercase letters included, falls back to 0.
     */
    private int letterToIndex(String letterCorrect) {
        switch (letterCorrect) {
            case "a":
                return 0;
            case "b":
                return 1;
            case "c":
                return 2;
            case "d":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Handler for the next button. It increments perguntaInicial, then acts on the new value. At
     * 16 all questions are done: GameFinalActivity gets the category, mode and both scores, and
     * this screen finishes. At 4, 8 and 12 a new round of four begins, so the user is asked first.
     * Any other index loads at once. E.g. after index 7 is answered, the value becomes 8 and the
     * end-of-round dialog opens.
     */
    private void onNextClicked(View v) {
        perguntaInicial += 1;
        if ((perguntaInicial != 4) && (perguntaInicial != 8) && (perguntaInicial != 12)) {
            if (perguntaInicial == 16) {
                Intent intent = new Intent(GamePerguntasActivity.this, GameFinalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tipo", categoria);
                bundle.putString("modojogo", modoJogo);
                bundle.putInt("totalpontos", totalScore);
                bundle.putInt("totalpontoslocal", localScore);
                intent.putExtras(bundle);
                GamePerguntasActivity.this.startActivity(intent);
                finish();
            } else {
                advanceQuestion(perguntaInicial);
            }
        } else {
            showEndOfRoundDialog(perguntaInicial);
        }
    }

    /**
     * Requests a rewarded ad unless the no-ads flag is set. The result lands later in rewardedAd,
     * which stays null while loading or after a failure; in that case no retry is offered.
     */
    private void loadRewardedAd() {
        if (!noAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getString(R.string.reward_ad_unit_id), adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d("MainActivity", "Ad was loaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("MainActivity", loadAdError.getMessage());
                            rewardedAd = null;
                        }
                    });
        }
    }

    /**
     * Stage label for a question index: 0–3 first, 4–7 second, 8–11 third, 12–15 fourth, anything
     * else first.
     */
    private String getStageName(int perguntaInicial) {
        if (perguntaInicial <= 3) return getString(R.string.txt_primeira_pg);
        if (perguntaInicial <= 7) return getString(R.string.txt_segunda_pg);
        if (perguntaInicial <= 11) return getString(R.string.txt_terceira_pg);
        if (perguntaInicial <= 15) return getString(R.string.txt_quarta_pg);
        else return getString(R.string.txt_primeira_pg);
    }

    /**
     * Same labels with every bound one higher, for an index onNextClicked has already incremented.
     * 4 gives the first stage's string, 8 the second and 12 the third: the stage whose four
     * questions were just finished.
     */
    private String getStageNameOfNext(int perguntaInicial) {
        if (perguntaInicial <= 4) return getString(R.string.txt_primeira_pg);
        if (perguntaInicial <= 8) return getString(R.string.txt_segunda_pg);
        if (perguntaInicial <= 12) return getString(R.string.txt_terceira_pg);
        if (perguntaInicial <= 16) return getString(R.string.txt_quarta_pg);
        else return getString(R.string.txt_primeira_pg);
    }

    /**
     * Hides the feedback card and shows question perguntaInicial. Then it either starts that
     * question's timer or, at a round start (4, 8 or 12), runs the break: maybe an interstitial,
     * then the countdown, which starts the timer itself. The parameter shadows the field of the
     * same name; callers pass the field's value.
     */
    private void advanceQuestion(int perguntaInicial) {
        Animation slide = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.slide_feedleft);
        feedbackpanel.startAnimation(slide);
        feedbackpanel.setVisibility(View.INVISIBLE);
        loadQuestion(perguntaInicial);
        if ((perguntaInicial == 4) || (perguntaInicial == 8) || (perguntaInicial == 12)) {
            if (!noAds) {
                // nextInt(10) + 1 draws an integer from 1 to 10, which is compared with
                // adFrequency.
                int random = new Random().nextInt(10) + 1;
                if (random <= adFrequency) {
                    // showInterstitial moves on to showfeedback when the ad is dismissed, when it
                    // fails to show, or when none is loaded, so the round goes on.
                    showInterstitial();
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    showfeedback();
                }
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                showfeedback();
            }
        } else
            startTimer();
    }

    /**
     * Writes ranked-mode state for the signed-in user under jogos/users/<uid>. Written: email,
     * overall score and its negation, category score (the second argument, which callers pass as
     * localScore) and its negation. The answer goes under respostas/<question code>: chosen
     * letter, whether it counts as correct, seconds left and points. Each setValue is its own
     * write rather than one combined update. With no signed-in user, user.getUid() throws and the
     * empty catch skips all writes.
     */
    private void saveAnswerToDatabase(Integer totalScore, Integer perguntaInicial, String pergunta, Boolean correta, String alternativa, double tempo, double ponto) {
        try {
            // E.g. a total of 1857 is also stored as -1857.
            Integer tp = totalScore * -1;
            Integer tps = perguntaInicial * -1;
            mDatabase.child("jogos").child("users").child(user.getUid()).child("email").setValue(user.getEmail());
            mDatabase.child("jogos").child("users").child(user.getUid()).child("pontuacaop").setValue(totalScore);
            mDatabase.child("jogos").child("users").child(user.getUid()).child("pontuacaon").setValue(tp);
            mDatabase.child("jogos").child("users").child(user.getUid()).child(categoria).child("pontuacaop").setValue(perguntaInicial);
            mDatabase.child("jogos").child("users").child(user.getUid()).child(categoria).child("pontuacaon").setValue(tps);
            mDatabase.child("jogos").child("users").child(user.getUid()).child(categoria).child("respostas").child(pergunta).child("acerto").setValue(correta);
            mDatabase.child("jogos").child("users").child(user.getUid()).child(categoria).child("respostas").child(pergunta).child("resposta").setValue(alternativa);
            mDatabase.child("jogos").child("users").child(user.getUid()).child(categoria).child("respostas").child(pergunta).child("tempo").setValue(tempo);
            mDatabase.child("jogos").child("users").child(user.getUid()).child(categoria).child("respostas").child(pergunta).child("ponto").setValue(ponto);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds dataSet as four rows for itensDB[pergunta], lettered "a" to "d" in that order. Each
     * row carries the correct letter, the explanation and the question's three-digit code. Then it
     * re-enables taps and recreates the adapter. An exception, such as an index past the loaded
     * questions, is swallowed and the steps that already ran stay in effect.
     */
    private void loadQuestion(int pergunta) {
        try {
            // Set first, so the new question accepts a tap even if a later step fails.
            activeCounter = true;
            dataSet.clear();
            questionField.setText(itensDB.get(pergunta).titulo);
            ModelPerguntas perguntaA = new ModelPerguntas();
            perguntaA.pergunta = itensDB.get(pergunta).a;
            perguntaA.alternativa = "a";
            perguntaA.explicacao = itensDB.get(pergunta).explicacao;
            perguntaA.rcerta = itensDB.get(pergunta).rcerta;
            perguntaA.perguntaNumero = formatChapterCode(pergunta);
            dataSet.add(perguntaA);
            Log.v("Pergunta 1", dataSet.get(0).pergunta);

            ModelPerguntas perguntaB = new ModelPerguntas();
            perguntaB.pergunta = itensDB.get(pergunta).b;
            perguntaB.alternativa = "b";
            perguntaB.rcerta = itensDB.get(pergunta).rcerta;
            perguntaB.explicacao = itensDB.get(pergunta).explicacao;
            perguntaB.perguntaNumero = formatChapterCode(pergunta);
            dataSet.add(perguntaB);
            Log.v("Pergunta 2", dataSet.get(1).pergunta);

            ModelPerguntas perguntaC = new ModelPerguntas();
            perguntaC.pergunta = itensDB.get(pergunta).c;
            perguntaC.alternativa = "c";
            perguntaC.rcerta = itensDB.get(pergunta).rcerta;
            perguntaC.explicacao = itensDB.get(pergunta).explicacao;
            perguntaC.perguntaNumero = formatChapterCode(pergunta);
            dataSet.add(perguntaC);
            Log.v("Pergunta 3", dataSet.get(2).pergunta);

            ModelPerguntas perguntaD = new ModelPerguntas();
            perguntaD.pergunta = itensDB.get(pergunta).d;
            perguntaD.alternativa = "d";
            perguntaD.rcerta = itensDB.get(pergunta).rcerta;
            perguntaD.explicacao = itensDB.get(pergunta).explicacao;
            perguntaD.perguntaNumero = formatChapterCode(pergunta);
            dataSet.add(perguntaD);
            Log.v("Pergunta 4", dataSet.get(3).pergunta);

            // The adapter is recreated rather than only notified, and that also attaches a fresh
            // tap listener.
            setupRecyclerView();
            questionAdapter.notifyDataSetChanged();

            // Mark the progress circles up to the current question of the round
            if ((pergunta == 0) || (pergunta == 4) || (pergunta == 8) || (pergunta == 12)) {
                // Circles A to D fill by the question's place in its round. pergunta % 4 of 0
                // fills only A, 1 fills A and B, 2 fills A to C, and 3 fills all four; index 6
                // fills A, B and C. Filled circles use the accent colour with white text, the
                // others the highlight colour with transparent text.
                styleAnswerCircle(answerA, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerB, corHightLight, R.color.colorTransparent, corHightLight);
                styleAnswerCircle(answerC, corHightLight, R.color.colorTransparent, corHightLight);
                styleAnswerCircle(answerD, corHightLight, R.color.colorTransparent, corHightLight);
            }
            if ((pergunta == 1) || (pergunta == 5) || (pergunta == 9) || (pergunta == 13)) {
                styleAnswerCircle(answerA, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerB, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerC, corHightLight, R.color.colorTransparent, corHightLight);
                styleAnswerCircle(answerD, corHightLight, R.color.colorTransparent, corHightLight);
            }
            if ((pergunta == 2) || (pergunta == 6) || (pergunta == 10) || (pergunta == 14)) {
                styleAnswerCircle(answerA, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerB, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerC, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerD, corHightLight, R.color.colorTransparent, corHightLight);
            }
            if ((pergunta == 3) || (pergunta == 7) || (pergunta == 11) || (pergunta == 15)) {
                styleAnswerCircle(answerA, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerB, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerC, corBorder, R.color.colorWhite, corBorder);
                styleAnswerCircle(answerD, corBorder, R.color.colorWhite, corBorder);
            }
            numeroPergunta.setText(getStageName(pergunta));
        } catch (Exception ex) {
        }
    }

    /**
     * Styles one progress circle: stroke width 1, stroke and fill colours from colour strings,
     * text colour from the resource id.
     */
    private void styleAnswerCircle(CircularTextView circle, String strokeColor, int textColorRes, String solidColor) {
        circle.setStrokeWidth(1);
        circle.setStrokeColor(strokeColor);
        circle.setTextColor(textColorRes);
        circle.setTextColor(getResources().getColor(textColorRes));
        circle.setSolidColor(solidColor);
    }

    /**
     * The countdown strip starts visible in the primary colour; the feedback card stays hidden
     * until the first answer.
     */
    private void setupFeedbackPanel() {
        feedbackFieldControl.setBackgroundColor(ThemeUtils.getColorFromAttr(this, R.attr.colorPrimary));
        feedbackFieldControl.setVisibility(View.VISIBLE);
        feedbackpanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the countdown strip and runs a 4-second timer that ticks each second. Each tick beeps
     * and shows countDown, which starts at 3 and goes down. When it finishes, it shows 0, slides
     * the strip away and starts the answer timer. It runs before the first question and before the
     * first question of each round, so countDown is reset here on every call.
     */
    private void showfeedback() {
        feedbackFieldControl.setVisibility(View.VISIBLE);
        countDown = 3;
        roundCounter = new CountDownTimer(4000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                playTone(ToneGenerator.TONE_CDMA_PIP);
                countdownField.setText(String.format("%d", countDown));
                countDown--;
            }

            public void onFinish() {
                countdownField.setText("0");
                Animation slide = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.slide_feedleft);
                feedbackFieldControl.startAnimation(slide);
                feedbackFieldControl.setVisibility(View.GONE);
                startTimer();
            }
        }
                .start();
    }

    /**
     * Cancels both timers so no tick or timeout reaches this destroyed screen, and releases the
     * tone generator's audio resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        if (roundCounter != null)
            roundCounter.cancel();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /** Plays a short tone through the screen's one generator, made on first use; audio failures are ignored. */
    private void playTone(int tone) {
        // Volume 100 is the top of ToneGenerator's 0–100 range, and each tone lasts 150 ms.
        try {
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGenerator.startTone(tone, 150);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the answer timer if one was started.
     */
    private void cancelTimer() {
        if (timeToAnswer != null)
            timeToAnswer.cancel();
    }

    /**
     * Starts a 30-second answer timer that ticks every 10 ms. Each tick stores the seconds left in
     * pontosPerguntas and shows them with two decimals, and the progress bar counts milliseconds
     * down from 30000. E.g. 12340 ms left gives 12.34, shown as "12.34 s", with the bar at 12340.
     */
    private void startTimer() {
        timerProg.setMax(30000);
        timerProg.setProgress(30000);
        timeToAnswer = new CountDownTimer(30000, 10) {
            public void onTick(long millisUntilFinished) {
                pontosPerguntas = millisUntilFinished / 1000.0;
                timerField.setText(String.format(GamePerguntasActivity.this.getResources().getConfiguration().locale, "%.2f s", pontosPerguntas));
                timerProg.setProgress((int) (pontosPerguntas * 1000));
            }

            public void onFinish() {
                // The timeout step runs as a task posted 1 ms later. It clicks the current
                // question's correct row in code, so the normal tap handler scores it; a row with
                // no view holder throws, and the click is skipped.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                try {
                                    // Time is up: reveal the correct answer with no points
                                    pontosPerguntas = 0;
                                    // The question's rcerta letter picks the row through the same
                                    // mapping the adapter positions follow.
                                    final int posicao = letterToIndex(itensDB.get(perguntaInicial).rcerta);
                                    recyclerView.findViewHolderForAdapterPosition(posicao).itemView.performClick();
                                } catch (Exception ignored) {
                                }
                            }
                        },
                        1);

                timerField.setText("0 s");
            }
        }
                .start();
    }

    /**
     * Asks whether to go on to the next round of four. Yes runs advanceQuestion with the field's
     * current index; the argument only feeds the title. No acts like the back button.
     */
    protected void showEndOfRoundDialog(int perguntaInicial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GamePerguntasActivity.this);
        builder.setTitle(String.format("%s %s", getStageNameOfNext(perguntaInicial), getString(R.string.txt_question_next)));
        builder.setMessage(getString(R.string.txt_def_next_election))
                .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        advanceQuestion(GamePerguntasActivity.this.perguntaInicial);
                    }
                })
                .setNegativeButton(R.string.txt_nao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).show();
    }

    /**
     * Shows the loaded interstitial and, once it is dismissed or fails to show, starts the round
     * (hides the progress bar, runs showfeedback). With no ad loaded it does this at once. With
     * the no-ads flag set it does nothing, and callers check that flag first.
     */
    public void showInterstitial() {
        if (!noAds) {
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        interstitialAd = null;
                        Log.d("MainActivity", "The ad was shown.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        Log.d("MainActivity", "The ad was dismissed.");
                        mProgressBar.setVisibility(View.INVISIBLE);
                        showfeedback();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("MainActivity", "The ad failed to show.");
                        mProgressBar.setVisibility(View.INVISIBLE);
                        showfeedback();
                    }
                });
                interstitialAd.show(this);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                showfeedback();
            }
        }
    }

    /**
     * Requests an interstitial unless the no-ads flag is set. It arrives later in interstitialAd;
     * until then showInterstitial goes straight to the countdown.
     */
    protected void loadInterstitialAd() {
        if (!noAds) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd2) {
                        interstitialAd = interstitialAd2;
                        Log.i(logTag, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(logTag, loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Points for a correct answer: seconds left times basePoints, multiplied as a float and
     * rounded to the nearest int. 30 s gives 3300, 12.34 s gives 1357 and 0 s gives 0.
     */
    protected int computePoints(double tempo, int basePoints) {
        float x = (float) (tempo * basePoints);
        return Math.round(x);
    }

    /**
     * Reads all questions for the chosen category and mode once, from
     * jogos/temas/<language>/<category>/<mode>. The language is "pt" or "es" when the device uses
     * it, and "en" otherwise. On success, the list replaces itensDB, the question at
     * perguntaInicial is shown and the pre-round countdown starts. On cancellation, the error is
     * shown in a toast and the screen closes.
     */
    private void loadQuestions() {
        String idioma = Locale.getDefault().getLanguage();
        String PATH_IDIOMA;
        if (idioma.contentEquals("pt")) PATH_IDIOMA = "pt";
        else {
            if (idioma.contentEquals("es")) PATH_IDIOMA = "es";
            else PATH_IDIOMA = "en";
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mDatabase.child("jogos").child("temas").child(PATH_IDIOMA).child(categoria).child(modoJogo).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("Entrei", "3");
                itensDB = new ArrayList<ModoJogo>();

                // Questions keep the order in which the snapshot returns its children, and each
                // keeps its key as perguntaid; perguntaInicial indexes that order.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ModoJogo itens = snapshot.getValue(ModoJogo.class);
                    itens.perguntaid = snapshot.getKey();
                    Log.v("Pergunta", itens.a);
                    itensDB.add(itens);
                }
                loadQuestion(perguntaInicial);

                mProgressBar.setVisibility(View.INVISIBLE);
                showfeedback();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(GamePerguntasActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                finish();

            }
        });

    }

    /**
     * Sets the icon on the feedback card: a volume-up icon tinted with the correct colour, or
     * volume-mute tinted with the wrong colour. It also makes the verse text scrollable.
     */
    private void applyFeedback(Boolean correct) {
        verseField.setMovementMethod(new ScrollingMovementMethod());
        if (correct) {
            Drawable completeIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_volume_up, getTheme());
            iconField.setImageDrawable(completeIcon);
            iconField.setColorFilter(ContextCompat.getColor(this, R.color.color_correct), PorterDuff.Mode.SRC_IN);
        } else {
            Drawable completeIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_volume_mute, getTheme());
            iconField.setImageDrawable(completeIcon);
            iconField.setColorFilter(ContextCompat.getColor(this, R.color.color_wrong), PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Looks up verse text in the local Bible database by book, chapter and verse. The verse may be
     * one number or a range such as "16-18", which becomes versiculo >= "16" and <= "18". Matching
     * rows are joined in cursor order with no separator. Setup errors are ignored, and a failed
     * query returns the text gathered so far.
     */
    public String getVerseText(String livro, String capitulo, String versiculo) {
        // A new helper on every call: createDatabase and openDatabase run first, and the finally
        // block closes it.
        database = new BibleDatabaseHelper(this);
        try {
            database.createDatabase();
        } catch (IOException ignored) {
        }

        try {
            database.openDatabase();
        } catch (SQLException sqle) {
        }
        String quoteText = "";
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            String selection = "livro = ?" + " and capitulo = ?" + " and versiculo = ?";
            String[] selectionArgs = new String[]{livro, capitulo, versiculo};
            String[] verse = versiculo.split("-");
            if (verse.length >= 2) {
                selection = "livro = ?" + " and capitulo = ?" + " and ( versiculo >= ?" + " and versiculo <= ? )";
                selectionArgs = new String[]{livro, capitulo, verse[0], verse[1]};
            }
            cursor = db.query("bible", new String[]{"texto", "capitulo", "versiculo", "livro"}, selection, selectionArgs, null, null, null);
            for (int z = 0; z < cursor.getCount(); z++) {
                cursor.moveToPosition(z);
                // Each row is cleaned before it is joined. U+FFFD becomes "à" and "{~}" markers
                // are removed. Text between <n> and </n> is deleted but the tags stay, so
                // "a<n>x</n>b" becomes "a<n></n>b".
                quoteText += cursor.getString(0).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
        }
        return quoteText;
    }

    /**
     * Turns a question index into its three-digit code, the index plus one padded with zeros: 0
     * gives "001", 9 gives "010" and 15 gives "016"; any other value gives "001". The code keys
     * each saved answer and fills each row's perguntaNumero.
     */
    public String formatChapterCode(int chapter) {
        switch (chapter) {
            case 0:
                return "001";
            case 1:
                return "002";
            case 2:
                return "003";
            case 3:
                return "004";
            case 4:
                return "005";
            case 5:
                return "006";
            case 6:
                return "007";
            case 7:
                return "008";
            case 8:
                return "009";
            case 9:
                return "010";
            case 10:
                return "011";
            case 11:
                return "012";
            case 12:
                return "013";
            case 13:
                return "014";
            case 14:
                return "015";
            case 15:
                return "016";
            default:
                return "001";
        }
    }

}
