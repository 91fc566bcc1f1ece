/*
 * Shows one text item of a reading plan for a given day and advances through the plan when the
 * floating button is pressed. It applies the reader's saved font, theme, fullscreen and
 * keep-screen-on options. Data comes from the launching intent in one of two forms. A parcel list
 * of the day's items supplies, at itemIndex, the HTML note, title and optional link button.
 * Without a list, a devotional text is read from the resource array named after the plan.
 * openNextItem records completion in the "Options" preferences, then either starts the screen
 * matching the next item's type with the same extras or finishes, and on the plan's last day it
 * cancels the plan's reminder alarm. Unless ads were removed, a banner ad loads once after the
 * first layout and then follows the activity's pause, resume and destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

import app.adapters2.ThemeUtils;

public class DevPlanoTextoActivity extends AppCompatActivity {

    private Context context;

    Float fontSize;
    Integer lineSpacing;
    Integer fontType;
    /**
     * Indexed by the "fonte_tipo" option, so the stored value must be from 0 to 3.
     */
    Typeface[] fontFaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    Integer mode;
    Integer keepScreenOn;
    Integer fullScreen;
    Boolean adsRemoved;
    /**
     * dayIndex is the plan day and itemIndex the position in that day's parcel list. itemCount is
     * the list size, 0 when there is no list, and lastDayIndex is the final day index passed by
     * the caller.
     */
    int dayIndex, itemIndex, itemCount, lastDayIndex;
    String planName;
    FloatingActionButton actionButton;
    private FrameLayout adContainer;
    private AdView adView;
    private ArrayList<ModelParce> parcels;
    private boolean started = false;

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void openLink(String linkbtn, String titulobtn, View v) {
        ThemeUtils.openLink(context, linkbtn, titulobtn);
    }

    /**
     * Builds a broadcast PendingIntent for Notification_Plano_Receiver with the plan name's hash
     * as request code, then cancels any alarm that matches it. Matching compares the intent's
     * component and request code but not its extras, so the title and image values do not change
     * which alarm is cancelled.
     */
    protected void cancelNotification(String planName, String titplano, String imgplano, boolean daynow)
    {
        Calendar calendar = Calendar.getInstance();
        Intent notificationIntent = new Intent(getApplicationContext(), Notification_Plano_Receiver.class);

        int id = planName.hashCode();

        notificationIntent.putExtra("notId", id);
        notificationIntent.putExtra("titPlano", titplano);
        notificationIntent.putExtra("imgPlano", imgplano);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 (S) every PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there.
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);}
        else {pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);}
        // Get the AlarmManager service
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        backupManager = new BackupManager(context);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        fontSize = prefs.getFloat("fonte", 18);
        lineSpacing = prefs.getInt("espac", 0);
        fontType = prefs.getInt("fonte_tipo", 0);
        mode = prefs.getInt("modo", 0);
        keepScreenOn = prefs.getInt("power", 0);
        fullScreen = prefs.getInt("full", 0);
        adsRemoved = prefs.getBoolean("compra_noads", false);

        // The theme must be set before super.onCreate so it reaches the action bar and inflated
        // views. Mode 0 keeps the default theme.
        if (mode >= 1) {
            Integer mainTheme = ThemeUtils.getThemeForMode(mode, true);
            this.setTheme(mainTheme);
        }
        super.onCreate(savedInstanceState);

        // The two flags conflict, so clearing one before adding the other lets the "full" option
        // decide alone.
        if (fullScreen == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);

        // Inflated by hand so keep-screen-on can be set on the root before it becomes the content
        // view.
        View view = getLayoutInflater().inflate(R.layout.activity_planotexto, null);

        if (keepScreenOn == 1) {
            view.setKeepScreenOn(true);
        }
        setContentView(view);

        Intent intent = getIntent();
        // Missing int extras default to 0, and a missing plan name is null.
        dayIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0);
        planName = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
        itemIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0);
        lastDayIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0);
        parcels = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL);

        TextView textView = (TextView) findViewById(R.id.plan_text);
        String stringText = "";
        if (parcels != null) {
            // itemIndex must lie between 0 and the list size minus 1.
            stringText = parcels.get(itemIndex).getNota();
            setTitle(parcels.get(itemIndex).getName());
            String linkbtn = parcels.get(itemIndex).getLinkbtn();
            String titulobtn = parcels.get(itemIndex).getTitulobtn();

            // "NULO" marks items without a link. The button appears only when both the link and
            // the title are real.
            if (!linkbtn.contentEquals("NULO") && !titulobtn.contentEquals("NULO")) {
                Button button = findViewById(R.id.btpc);
                button.setText(titulobtn);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(v -> openLink(linkbtn, titulobtn, v));
            }
            itemCount = parcels.size();
        } else {
            Resources resources = getResources();
            // Looks the array up by the name "devocional_" plus the plan name. getIdentifier
            // returns 0 when no such array exists.
            TypedArray texts = resources.obtainTypedArray(resources.getIdentifier("devocional_" + planName, "array", getPackageName()));

            // Weekly plans keep one text per week
            if (ThemeUtils.hasWeeklyDevotional(planName)) {
                // Integer division maps days 0 to 6 to text 0 and days 7 to 13 to text 1. Day 9,
                // for example, shows text 1 titled number 2.
                stringText = texts.getString(dayIndex/7);
                setTitle(getString(R.string.devotional) + " " + (dayIndex/7+1));
            } else {
                stringText = texts.getString(dayIndex);
                setTitle(getString(R.string.devotional) + " " + (dayIndex+1));}
            texts.recycle();
        }
        // The six trailing breaks add blank space after the text.
        textView.setText(Html.fromHtml(stringText +"<br><br><br><br><br><br>"));
        textView.setTypeface(fontFaces[fontType]);
        // The single-float setTextSize takes sp units, and the option defaults to 18.
        textView.setTextSize(fontSize);

        actionButton = (FloatingActionButton) findViewById(R.id.fab);
        actionButton.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getColorFromAttr(context, R.attr.colorPrimary)));
        Drawable icDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_chevron_right_white_24dp, this.getTheme());
        // The last item of the day gets a check mark instead of an arrow. With no parcel list,
        // itemCount is 0 and itemIndex 0 differs from -1, so the arrow stays.
        if (itemIndex == itemCount-1) {icDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_check_white_24dp, this.getTheme());}
        icDrawable.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        actionButton.setImageDrawable(icDrawable);

        //Listener
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openNextItem(); }
        });

        // Raises the button above siblings drawn after it, such as the ad container.
        actionButton.bringToFront();

        adContainer = (FrameLayout) this.findViewById(R.id.adView);

        // The AdView is created only when ads were not removed. Otherwise adView stays null, which
        // every lifecycle method checks.
        if (!adsRemoved) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);}});

            ViewTreeObserver vto = adContainer.getViewTreeObserver();
            // The global layout listener fires on every layout pass. requestAd's flag makes only
            // the first call, made once the container has been laid out, load a banner.
            vto.addOnGlobalLayoutListener(() -> requestAd());
        }

        // This one plan gets a video-link button whose target depends on the day.
        if (planName.contentEquals("temorxmedo")) {
            Button button = findViewById(R.id.btpc);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String urlLink = "https://www.youtube.com/watch?v=yw9Fi9Nk0RA&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=1";
                    // Days 0 to 4 each pick their own link, and any other day keeps the default
                    // set above.
                    switch (dayIndex){
                        case 0: urlLink = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=2"; break;
                        case 1:urlLink = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=3"; break;
                        case 2:urlLink = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=4"; break;
                        case 3:urlLink = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=5"; break;
                        case 4: urlLink = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=6"; break;}
                    ThemeUtils.openLink(context, urlLink, getString(R.string.yt));
                }});}}

    /**
     * Runs its body only once per activity, however often layout repeats.
     */
    private void requestAd() {
        if (!adRequested) {
            adRequested = true;
            loadBanner();
        }
    }

    /**
     * Converts pixels to dp by dividing by density. For example, 1080 px at density 2.625 gives
     * 411 dp once truncated.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get the adaptive ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBanner() {

        AdSize adSize = getAdSize();

       // Set the adaptive ad size on the ad view.
        adView.setAdUnitId(getString(R.string.ads));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * A field initializer, so it is already false when onCreate first runs.
     */
    private Boolean adRequested = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The Up arrow behaves like Back and returns to the previous screen.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void openNextItem() {
        if (parcels != null) {
            // The key joins plan, day and item, so plan "x", day 2, item 1 gives "x_2_1". commit
            // writes the value synchronously before the next screen starts.
            prefsEditor.putBoolean(planName + "_" + dayIndex + "_" + itemIndex, true);
            prefsEditor.commit();
            // Incremented before the check. With 3 items, pressing on item 2 makes it 3, which is
            // not below 3, so the else branch runs.
            itemIndex += 1;
            if (itemIndex < itemCount) {
                String namecod = parcels.get(itemIndex).getNamecod();
                Log.v("DevPlano", String.valueOf(namecod));
                Intent intent = new Intent();
                // The item's type string picks the target screen. The checks are separate ifs,
                // each one replacing the intent.
                if (namecod != null) {
                    if ("texto".contentEquals(namecod)) {Log.v("DevPlano", namecod);  intent = new Intent(this, DevPlanoTextoActivity.class);}
                    if ("versiculo".contentEquals(namecod)) {intent = new Intent(this, NewPlanoTexto.class);}
                    if ("video".contentEquals(namecod)) {intent = new Intent(this, VideoPlanoActivity.class);}
                    if ("audio".contentEquals(namecod)) {intent = new Intent(this, AudioPlanoActivity.class);}
                    if ("imagem".contentEquals(namecod)) {intent = new Intent(this, ImagemPlanoActivity.class);}}
                // Passes the same plan, day, total and list with the advanced index, so the next
                // screen shows item itemIndex.
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planName);
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, dayIndex);
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, itemIndex);
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, lastDayIndex);
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, parcels);
                // The fade animations below replace the default transition.
                Bundle anim = ActivityOptions.makeCustomAnimation(context, R.anim.fade_in, R.anim.fade_out).toBundle();
                startActivity(intent, anim);
                finish();
            } else {
                // Finishing the last item of the final day cancels the plan reminder.
                if (dayIndex == lastDayIndex) {
                    cancelNotification(planName, "", "", false);}
                // Undoes the increment, leaving itemIndex on the last valid item.
                itemIndex -= 1;
                finish();}
        } else {
            // The devotional-only path records "<plan>_devotional_<day>". It then opens
            // NewPlanoTexto for the same day with no transition animation.
            prefsEditor.putBoolean(planName + "_devotional_" + dayIndex, true);
            prefsEditor.commit();
            Intent intent = new Intent(this, NewPlanoTexto.class);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planName);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, dayIndex);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, itemIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();}}
}
