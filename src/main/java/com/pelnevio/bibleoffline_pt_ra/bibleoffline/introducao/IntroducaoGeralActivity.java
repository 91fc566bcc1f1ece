/*
 * Shows a Bible book's introduction: it reads a language-specific XML asset for the book, fills
 * the text views from its elements and builds a tappable list of verse references that open the
 * reader at that chapter and verse. onCreate reads the shared "Options" preferences, applies the
 * theme, starts the cover download on a background task and then calls loadIntro, which feeds
 * readAsset's text into parseIntro. parseIntro shares state across parser events through lastText,
 * textBuffer, title, chapter, verse and the verses list, and the click handlers later index into
 * that list. A banner ad is loaded once after layout unless the no-ads purchase flag is set, and
 * lifecycle callbacks pause, resume and destroy it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import app.adapters2.ThemeUtils;
import model.VerseEntry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroducaoGeralActivity  extends AppCompatActivity {
    /**
     * Text of the most recent TEXT event; each END_TAG handler reads it as the content of the
     * element just closed.
     */
    private String lastText;
    private String title;
    Integer chapter;
    Integer verse;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    String book;
    TextView authorView, dateView, keywordsView, sourcesView, charactersView, summaryView, curiosityView;
    ImageView coverView;
    String coverUrl;
    Integer mode;
    String version;
    String[] bookNames;
    Boolean noAds;
    private BackupManager backupManager;
    /**
     * Accumulates "item" texts joined by newlines until a "fontes" or "curiosidades" end tag
     * consumes and resets it, then is reused to build the verse list.
     */
    String textBuffer = "";
    /**
     * Filled in document order by parseIntro; position i here must match line i of the clickable
     * text so a tap opens the right verse.
     */
    ArrayList<VerseEntry> verses = new ArrayList<>();
    private AdView adView;
    private Boolean adLoading = false;
    private FrameLayout adContainer;

    /**
     * Turns newline-separated items into one bulleted span per line, with no trailing newline
     * after the last; for "a\nb" the result is two bullet paragraphs.
     */
    private SpannableStringBuilder buildBulletText(String items) {
        String[] lines = items.split("\n");
        int bulletMargin = (int) dpToPx(10); // space between bullet and text
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            SpannableString spannable = new SpannableString(line);
            // Add bullet for this line
            spannable.setSpan(new BulletSpan(bulletMargin), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
            // Add newline except after last item
            if (i < lines.length - 1) {
                builder.append("\n");
            }
        }
        return builder;
    }
    /**
     * Same as buildBulletText but each line also gets a ClickableSpan bound to the verse entry at
     * the same index, so the text must hold exactly one line per entry of verses.
     */
    private SpannableStringBuilder buildClickableText(String items) {
        String[] lines = items.split("\n");
        int bulletMargin = (int) dpToPx(10); // space between bullet and text
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i] + "\n";
            SpannableString spannable = new SpannableString(line);
            // Add bullet for this line
            spannable.setSpan(new BulletSpan(bulletMargin), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Copied to a final local so the anonymous span captures this line's index rather than
            // the changing loop variable.
            final int a = i;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.v("introducao","cliquei");
                    // Saves book, chapter and verse under "livro", "cap" and "ver" with a
                    // synchronous commit before the reader activity starts, then tells the backup
                    // manager the preferences changed.
                    prefsEditor.putString("livro", book);
                    prefsEditor.putInt("cap", verses.get(a).chapter);
                    prefsEditor.putInt("ver", verses.get(a).verse);
                    prefsEditor.commit();
                    backupManager.dataChanged();
                    Intent in = new Intent(getApplicationContext(), YourAppMainActivity.class);
                    // "escolheumenu" defaults to 1, so the drawer variant of the main screen opens
                    // unless the preference holds another value.
                    int menu = prefs.getInt("escolheumenu", 1);
                    if (menu == 1){
                        in = new Intent(getApplicationContext(), YourAppMainActivityDrawer.class);
                    }
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            }, 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(spannable);
            // Add newline except after last item
            if (i < lines.length - 1) {
                builder.append("\n");
            }
        }
        return builder;
    }

    /**
     * Scales by display density, e.g. 10 dp at density 3.0 gives 30 px.
     */
    private float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
    /**
     * Loads "introducao/<prefix>/<fileName>" as a string, returning null if the asset can't be
     * opened or read.
     */
    private String readAsset(String fileName)
    {
        String text = null;
        AssetManager assetManager = getApplicationContext().getAssets();
        try {
            // EN is the fallback; the Spanish check runs after the Portuguese one, so ES wins if
            // both match, giving paths like "introducao/ES/01O.xml".
            String prefix = "EN";
            if (ThemeUtils.isPortugueseVersion(version)) {
                prefix = "PT";
            }
            boolean spanish = version.contentEquals("nvies") || version.contentEquals("spanish_reina_valera_1909") || version.contentEquals("spanish_reina_valera_nt_1858") || version.contentEquals("spanish_sagradas_escrituras_1569") ? true : false;
            if (spanish) {
                prefix = "ES";
            }
            try (InputStream is = assetManager.open("introducao/" + prefix + "/" + fileName)) {
            // The whole asset is read into a buffer sized by available() in a single read call and
            // decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            text = new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }
    /**
     * Called on every app bar offset change when mode is 0; the offset grows more negative as the
     * bar collapses, so -250 gives black icons and -100 gives white ones.
     */
    private void updateToolbarIcons(Toolbar toolbar, AppBarLayout appBarLayout, int verticalOffset) {

            Drawable d2;

            // Dark icons once the toolbar is mostly collapsed, white icons otherwise
            if (verticalOffset < -200) {

                Log.v("introducao",verticalOffset + " - 1");

                Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null);
                backIcon.setColorFilter(Color.parseColor("#" + "000000"), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(backIcon);

                // The overflow icon uses the same arrow drawable, tinted to match the up
                // indicator.
                d2 = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null);
                d2.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
                toolbar.setOverflowIcon(d2);

            } else {

                Log.v("introducao",verticalOffset + " - 2");

                Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null);
                backIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(backIcon);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                d2 = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null);
                d2.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                toolbar.setOverflowIcon(d2);

            }
    }

    private static void onFabClick(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * The theme must be chosen before super.onCreate and setContentView so inflated views pick it
     * up; mode 0 keeps the manifest theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo",0);
        version = prefs.getString("versaob", getString(R.string.versao_leitura_sintaxe));
        bookNames = ThemeUtils.getBookNames(version, this);
        noAds = prefs.getBoolean("compra_noads",false);
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, false));
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_introducao);
        adContainer = findViewById(R.id.ad_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_intro);
        setSupportActionBar(toolbar);


        // Failures here are ignored so a missing action bar doesn't stop the screen from loading.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){

        }

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_intro_layout);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_intro);
        // Only the default mode switches icon colours as the bar collapses; other modes keep white
        // icons and a white collapsed title throughout.
        if (mode == 0) {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK);
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
            appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
                updateToolbarIcons(toolbar, appBarLayout1, verticalOffset);
            });
        } else {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
            Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null);
            backIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backIcon);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_intro);
        // The button is hidden right after lookup, so its snackbar handler has no visible trigger
        // here.
        fab.hide();
        fab.setOnClickListener(view -> {
                onFabClick(view);
        });

        authorView = (TextView) findViewById(R.id.txtAutor);
        dateView = (TextView) findViewById(R.id.txtData);
        keywordsView = (TextView) findViewById(R.id.txtPchave);
        sourcesView = (TextView) findViewById(R.id.txtFontes);
        charactersView = (TextView) findViewById(R.id.txtPersonagens);
        summaryView = (TextView) findViewById(R.id.txtResumoIntro);
        curiosityView = (TextView) findViewById(R.id.txtCuriosidades);
        coverView = (ImageView) findViewById(R.id.imgCapa);



        // Used when no extras arrive; if the extras lookup or title index throws, book keeps
        // whatever was assigned and the cover download is skipped.
        book = "01O"; // default value in case of error
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                book = extras.getString("livro");
                setTitle(bookNames[ThemeUtils.getBookIndex(book)]);
                // The cover URL is the shared base URL plus the book id, e.g.
                // ".../res/drawable/introducao/01O.jpg".
                coverUrl = ThemeUtils.getBaseUrl() + "/res/drawable/introducao/" + book + ".jpg";
                new CoverLoader(coverView).execute(coverUrl);
            } catch (Exception e){}
        }
        // Runs after all views are looked up because parseIntro writes straight into them.
        loadIntro();

        // Create a new banner ad view.
        if (!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(android.graphics.Color.BLACK);
                }
            });
            // Global layout fires on every layout pass and this listener is never removed, so
            // loadBannerOnce's flag is what keeps the ad from loading more than once.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                loadBannerOnce();
            });
        }
    }

    /**
     * The flag is set before loading so repeated layout callbacks return immediately.
     */
    private void loadBannerOnce() {
        if (!adLoading) {
            adLoading = true;
            loadBanner();
        }
    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.625 gives a 411 dp wide ad.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * An UnsupportedOperationException from sizing or loading is caught and the banner is simply
     * left unloaded.
     */
    private void loadBanner() {
        try {
            AdSize adSize = getAdSize();
            adView.setAdUnitId(getString(R.string.ad_unit_banner_add_view2));
            adView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (UnsupportedOperationException e){

        }
    }
    /**
     * Walks the XML with a pull parser, acting only on END_TAG and TEXT events; any exception ends
     * parsing silently, leaving views filled so far and skipping the verse list.
     */
    public void parseIntro(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = 0;
            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;

                // getName returns null for TEXT events, which is why names are only compared in
                // the END_TAG branch.
                name = xpp.getName();


                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        break;


                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("autor")) {
                            authorView.setText(lastText);
                        }
                        if (name.equalsIgnoreCase("data")) {
                            dateView.setText(lastText);
                        }
                        if (name.equalsIgnoreCase("pchave")) {
                            keywordsView.setText(lastText);
                        }
                        if (name.equalsIgnoreCase("personagens")) {
                            charactersView.setText(lastText);
                        }
                        if (name.equalsIgnoreCase("resumo")) {
                            summaryView.setText(lastText);
                        }
                        // Within a reference, "titulo", "cap" and "ver" must close in that order:
                        // the "ver" end tag creates the entry from the current title and chapter,
                        // so a reference lacking one reuses the previous value.
                        if (name.equalsIgnoreCase("titulo")) {
                            title = lastText;
                        }
                        if (name.equalsIgnoreCase("cap")) {
                            chapter = Integer.valueOf(lastText);
                        }
                        if (name.equalsIgnoreCase("ver")) {
                            verse = Integer.valueOf(lastText);
                            verses.add(new VerseEntry(title, chapter, verse));
                        }
                        // Consecutive items accumulate, e.g. items "x" and "y" leave textBuffer as
                        // "x\ny" for the next fontes or curiosidades tag.
                        if (name.equalsIgnoreCase("item")){
                            if (textBuffer.contentEquals("")) {
                                textBuffer = lastText;
                            } else {
                                textBuffer = textBuffer + "\n" + lastText;
                            }
                        }
                        if (name.equalsIgnoreCase("fontes")) {
                            sourcesView.setText(buildBulletText(textBuffer));
                            textBuffer ="";
                        }
                        if (name.equalsIgnoreCase("curiosidades")) {
                            curiosityView.setText(buildBulletText(textBuffer));
                            textBuffer ="";
                        }
                        Log.d("introducao", "Text " + xpp.getText());

                        break;

                    // Whitespace between tags also arrives as TEXT, so lastText is only meaningful
                    // for elements that close right after their own text.
                    case XmlPullParser.TEXT:
                        lastText = xpp.getText();
                        break;
                }


                eventType = xpp.next();
            }
            Log.d("introducao", "End document");
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
            TextView tv = new TextView(this);
            tv.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
            // Reset before reuse so leftover item text can't prefix the verse lines.
            textBuffer = "";
            // Joins each entry's text with newlines, one line per entry, keeping line i aligned
            // with verses.get(i) for the click handler as long as no entry text contains a
            // newline.
            for (int i = 0; i < verses.size(); i++) {
                if (textBuffer.contentEquals("")){
                    textBuffer = verses.get(i).text;
                } else {
                    textBuffer = textBuffer + "\n" + verses.get(i).text;
                }
            }
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(buildClickableText(textBuffer));
            linearLayout.addView(tv);
        } catch (Exception e) {

        }

    }
    /**
     * The asset name is the book id plus ".xml", e.g. "01O.xml".
     */
    private void loadIntro() {
        parseIntro(readAsset(book + ".xml"));
    }

    /**
     * adView exists only when ads are enabled, hence the null check.
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.

        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * The home item behaves like the back button instead of navigating to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the cover on a background thread and sets it on the main thread; any failure
     * yields null, which leaves the image view empty.
     */
    private class CoverLoader extends AsyncTask<String,Void,Bitmap> {
        ImageView imageView;

        public CoverLoader(ImageView imv) {
            imageView = imv;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap img = null;
            try {
                try (InputStream in = new URL(url).openStream()) {
                    img = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
            }

            return img;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
    /**
     * Resumes the banner only if one was created in onCreate.
     */
    @Override
    public void onResume( ) {
        // Resume the AdView.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Pauses the banner only if ads were enabled and it was created.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
