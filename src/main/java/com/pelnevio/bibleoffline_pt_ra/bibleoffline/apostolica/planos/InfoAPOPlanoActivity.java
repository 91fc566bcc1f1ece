/*
 * Shows the info page for one reading plan, chosen by a key passed in the intent. onCreate applies
 * the theme, finds the key's position in the planokeys array, sets up the toolbar and calls
 * loadPlanContent. loadPlanContent uses that position in several parallel resource arrays to fill
 * the collapsing title, background image, icons, title, subtitle and HTML body. The share button
 * sends text built from the plan key through ThemeUtils. planIndex stays 0 when the key isn't
 * found, so the first plan's resources are shown.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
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

import app.adapters2.PlanItem;
import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

public class InfoAPOPlanoActivity   extends AppCompatActivity
{
    String planKey;
    String planName;
    String planType;
    Integer mode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    // Backup
    private BackupManager backupManager;
    // Vars
    Button actionButton;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    int planIndex;
    float textSize;
    CoordinatorLayout coordinatorLayout;
    String[] titles;
    String[] subtitles;
    String[] descriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Backup
        backupManager = new BackupManager(this);
        // Pegar dados frefeencias
        prefs =
                getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor= prefs.edit();
        // Pegar dados do tema
        mode=prefs.getInt("modo", 0);
        // Definir tema
        if(mode >= 1)setTheme(ThemeUtils.getThemeForMode(mode, false));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ci_plano);

        Intent intent = getIntent();
        planKey = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
        planName = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO);
        planType = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE);

        final Resources resources = getResources();
        @SuppressLint("DiscouragedApi")
        int arrayResourceId = resources.getIdentifier(planKey, "array", getPackageName());
        TypedArray iArray = getResources().obtainTypedArray(arrayResourceId);

        TypedArray keys = getResources().obtainTypedArray(R.array.planokeys);

        // A linear search over planokeys: if several entries match, the last one wins, and if none
        // match, planIndex keeps its default 0.
        for(int t =0; t<keys.length(); t++){
            String keyT = keys.getString(t);
            if(keyT.contentEquals(planKey)) planIndex = t;
        }
        // Typed arrays are recycled once read so their shared storage can be reused.
        keys.recycle();
        iArray.recycle();

        // Adding Toolbar to the activity
        toolbar = (Toolbar) findViewById(R.id.toolbarciplano);
        // The toolbar must become the support action bar before loadPlanContent, which calls
        // getSupportActionBar.
        setSupportActionBar(toolbar);

        // Load content
        loadPlanContent();
        // Share action
        actionButton = findViewById(R.id.shareciBtn);
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The shared text depends only on the plan key, not on what is shown on screen.
                String plantext = ThemeUtils.getPlanShareText(planKey);
                shareText(plantext);
            }
        });
    }

    private void loadPlanContent(){
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.ciplanlay);
        // The text size comes from the "pref" file, not the "Options" file read in onCreate; it
        // defaults to 18.
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        textSize = prefs.getFloat("tamanhotexto", 18f);

        final Resources resources = getResources();
        TypedArray titl = resources.obtainTypedArray(R.array.planolabels);
        TypedArray descrs = resources.obtainTypedArray(R.array.planodescriptions);

        try {
            // The three arrays are filled side by side from the same index, and subtitles holds
            // the same strings as descriptions. Any exception stops the filling and is ignored,
            // leaving later slots null.
            titles = new String[titl.length()];
            descriptions = new String[descrs.length()];
            subtitles = new String[descrs.length()];
            for (int i = 0; i < descrs.length(); i++) {
                PlanItem route = new PlanItem();
                titles[i] = titl.getString(i);
                descriptions[i] = descrs.getString(i);
                subtitles [i] = descrs.getString(i);
            }

        }catch (Exception e) {
        }

        // Images and Icons
        TypedArray imgs = getResources().obtainTypedArray(R.array.planobgimgsrm);
        TypedArray imgs2 = getResources().obtainTypedArray(R.array.planoimgs);
        TypedArray imgs3 = getResources().obtainTypedArray(R.array.planoicons6);
        // Collaps toolbar
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbarciplano);
        // planIndex indexes every parallel array below, so planolabels, planoimgs, planoicons6,
        // planobgimgsrm and planodescriptions must follow the order of planokeys.
        collapsingToolbar.setTitle(titles[planIndex]);

        // Text View BG
        ImageView overlImg = (ImageView)findViewById(R.id.overlapcin);
        final String pathh = ThemeUtils.getBaseUrl();
        // The image URL is the base URL, then "/res/drawable/planos/", then the planoimgs entry,
        // then ".jpg"; an entry "x" gives base + "/res/drawable/planos/x.jpg". The placeholder
        // shows while loading and on error.
        Picasso.get().load(pathh +"/res/drawable/planos/"+imgs2.getString(planIndex)+".jpg")
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder )
                .into(overlImg);

        // Img plans
        ImageView imgPlanobg = (ImageView)findViewById(R.id.imgciplanobg);
        imgPlanobg.setImageDrawable(imgs3.getDrawable(planIndex));

        // IconPlanobg
        ImageView iconPlanobg = (ImageView)findViewById(R.id.iconciplaninfo);
        // The icon is built as a vector from the resource id at planIndex in planobgimgsrm; a
        // missing id gives 0.
        Drawable drawable = VectorDrawableCompat.create(resources, imgs.getResourceId(planIndex, 0), getTheme());
        iconPlanobg.setImageDrawable(drawable);

        // Title
        TextView plantitle = (TextView) findViewById(R.id.plantitleci);
        plantitle.setText(titl.getString(planIndex));
        // Subtitle
        TextView plansubtitle = (TextView) findViewById(R.id.plantsubtitleci);
        plansubtitle.setText(descrs.getString(planIndex));
        // Recycling comes after the last read of each array, since a recycled TypedArray can't be
        // read again.
        titl.recycle();
        descrs.recycle();
        imgs.recycle();
        imgs2.recycle();
        imgs3.recycle();
        // Definir status bar cor
        Window window = getWindow();
        // Clearing translucency and letting the window draw the system bar backgrounds lets the
        // theme color the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Formatar texto
        TextView textView2 = (TextView) findViewById(R.id.textplanoci);
        String text2 = ThemeUtils.getPlanInfoHtml(planKey,getApplicationContext());
        // The plan's body text is HTML, rendered as styled text rather than shown as raw tags.
        textView2.setText(Html.fromHtml(text2));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home: // ActionBar Home icon
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Opens a plain-text share with a title taken from a string resource; the sending is done by
     * ThemeUtils.sharePlainText.
     */
    protected void shareText(String text)
    {
        Activity activity = this;
        String title = this.getString(R.string.enviarparaotextoa);
        // Compartilhar texto
        ThemeUtils.sharePlainText(activity, text, title);
    }

}
