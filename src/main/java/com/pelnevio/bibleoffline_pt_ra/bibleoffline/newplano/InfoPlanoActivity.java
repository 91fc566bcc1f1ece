/*
 * Shows the detail page for one reading plan, chosen by the plan key passed in the launching
 * intent. onCreate applies the theme saved in the "Options" preferences, then reads the intent
 * extras. It finds the plan's position in R.array.type, registers the toolbar as the action bar
 * and calls setupViews. setupViews uses that position to fill the collapsing title, the backdrop
 * photo, the vector icon, the title, the subtitle and the HTML info text. The share button sends
 * the text ThemeUtils builds for the same key.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import app.adapters2.PlanItem;
import app.adapters2.ThemeUtils;

public class InfoPlanoActivity extends AppCompatActivity {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout rootLayout;
    String[] planTitles,planDescriptions,planSummaries;
    String planDetail;
    float textSize;
    /**
     * Position of the shown plan in the parallel resource arrays (plano, plano_descricao,
     * plano_imgs, plano_ids); onCreate sets it before setupViews reads it, and it stays 0 when no
     * entry of R.array.type matches the key.
     */
    int planIndex;
    Integer themeMode;
    String planKey,planLabel;
    private SharedPreferences preferences; //Configuracao
    private SharedPreferences.Editor editor; //Edicao das preferencias
    private BackupManager backupManager;

    Button shareButton;

    /**
     * Must run after setSupportActionBar, because it calls getSupportActionBar, and after
     * planIndex is set; the dark-mode branch at the end also relies on the navigation icon that
     * home-as-up creates at the start.
     */
    private void setupViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = (CoordinatorLayout) findViewById(R.id.rootContainerReflx);


        SharedPreferences prefs_default_set = getSharedPreferences("pref", MODE_PRIVATE);
        textSize = prefs_default_set.getFloat("tamanhotexto", 18);

        Resources res = getResources();
        // Entry a of plano and entry a of plano_descricao describe the same plan, so one shared
        // index reads both.
        TypedArray stringValues =  res.obtainTypedArray(R.array.plano);
        TypedArray stringValuesDes =  res.obtainTypedArray(R.array.plano_descricao);
        try
        {
            PlanItem item;
            planTitles=new String[stringValues.length()];
            planDescriptions=new String[stringValuesDes.length()];
            planSummaries=new String[stringValuesDes.length()];
            for (int a = 0; a < stringValuesDes.length(); a++) {
                item= new PlanItem();
                planTitles[a]=stringValues.getString(a);
                planDescriptions[a]=stringValuesDes.getString(a);
                planSummaries[a]=stringValuesDes.getString(a);
            }

        } catch (Exception e){}


        TypedArray stringValues_emoji =  res.obtainTypedArray(R.array.plano_imgs);
        TypedArray stringNomesImgs =  res.obtainTypedArray(R.array.plano_ids);
        res.obtainTypedArray(R.array.plano_emoji).recycle();



        // The collapsing title reads planTitles, so the copying loop above has to run before this
        // point.
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.title_plano);
        collapsingToolbar.setTitle(planTitles[planIndex]);

        ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        String baseDir = ThemeUtils.getMediaBaseUrl();
        // Builds the photo address from the media base plus the plan id, e.g. id abc gives base +
        // "/drawable/abc.jpg".
        String mediaUrl = baseDir + "/drawable/" + stringNomesImgs.getString(planIndex) + ".jpg";
        // Picasso loads asynchronously: j_header is shown while the photo downloads and stays if
        // the download fails.
        Picasso.get().load(mediaUrl).placeholder(R.drawable.j_header).error(R.drawable.j_header).into(backdrop);


        // getResourceId returns 0 when the entry holds no resource reference.
        VectorDrawableCompat pDrawableRichText3 = VectorDrawableCompat.create(res,
                stringValues_emoji.getResourceId(planIndex, 0), this.getTheme());
        ImageView imagem = (ImageView) findViewById(R.id.imagem);
        imagem.setImageDrawable(pDrawableRichText3);

        ((TextView) findViewById(R.id.title_capitulo)).setText(stringValues.getString(planIndex));
        ((TextView) findViewById(R.id.subtitle_capitulo)).setText(stringValuesDes.getString(planIndex));
        // All reads from these arrays, including the two setText calls above, must happen before
        // recycle, because a recycled TypedArray may no longer be read.
        stringValues.recycle();
        stringValuesDes.recycle();
        stringValues_emoji.recycle();
        stringNomesImgs.recycle();

        // Clearing the translucent flag and asking to draw system bar backgrounds lets the theme's
        // status bar color paint behind the status bar.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        ((TextView) findViewById(R.id.text_info)).setText( Html.fromHtml(
                ThemeUtils.getPlanInfoHtml(planKey,getApplicationContext())));


        // Alteracao de cor Toolbar Gerencia de Modo
        if (ThemeUtils.isDarkMode(themeMode))
        {
            // Tints the back arrow and the overflow icon white on dark themes; requireNonNull
            // throws if an icon is absent, and the back arrow exists because setupViews enabled
            // home-as-up first.
            Drawable drawable = toolbar.getNavigationIcon();
            Objects.requireNonNull(drawable).setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
            Drawable item_menuOitem_menuO = toolbar.getOverflowIcon();
            Objects.requireNonNull(item_menuOitem_menuO)
                    .setColorFilter(getResources().getColor(R.color.color_white),
                            PorterDuff.Mode.SRC_ATOP);
            // Collapsed and expanded titles are both set so that the title stays white as the
            // header scrolls.
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        editor = preferences.edit();

        // 0 means the default theme from the manifest; any value of 1 or more selects a theme
        // through ThemeUtils.
        themeMode = preferences.getInt("modo", 0);
        // setTheme must come before super.onCreate and setContentView, or the views would be
        // inflated with the old theme.
        if (themeMode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(themeMode, false));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_plano);

        Intent intent = getIntent();
        // planKey is the plan's type string, and it drives the index lookup, the info text and the
        // share text.
        planKey = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
        planLabel = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO);
        planDetail = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE);

        Resources res = getResources();
        TypedArray stringValues;
        stringValues = res.obtainTypedArray(getResources().getIdentifier(planKey, "array", getPackageName()));
        stringValues.recycle();

        TypedArray stringValuesTags =  res.obtainTypedArray(R.array.type);

        // Scans every entry and keeps the last exact match, e.g. if type is {a, b, c} and the key
        // is b, planIndex becomes 1; with no match it stays 0.
        planIndex = 0;
        for (int a = 0; a < stringValuesTags.length(); a++) {
            if (stringValuesTags.getString(a).contentEquals(planKey)) {
                planIndex = a;
            }
        }
        stringValuesTags.recycle();


        // The toolbar must be the support action bar before setupViews calls getSupportActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupViews();

        shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The share text is built from the plan key alone, not from the texts on screen.
                String texto = ThemeUtils.getPlanShareText(planKey);


                shareText(texto);

            }
        });


    }


    // Botao Voltar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up in the toolbar behaves exactly like the system Back button.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Compartilhar Texto
    protected void shareText(String text) {
        // Delegates to ThemeUtils, passing this activity and the app_share_menu string along with
        // the text.
        ThemeUtils.sharePlainText(this, text, getString(R.string.app_share_menu));
    }
}
