/*
 * Shows the end-of-game result screen. It applies the saved theme, reads the game mode, session
 * score and accumulated total from the launching intent's extras, and counts each score up from
 * zero on screen. The accumulated total is shown only in the ranked mode. The back button reopens
 * the game list activity and closes this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnevio.bibleoffline_pt_ra.R;

import app.adapters2.ThemeUtils;

public class GameFinalActivity extends AppCompatActivity {
    String gameType, gameMode;
    int totalPoints, localTotalPoints;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    int mode;
    Boolean noAds;

    /**
     * Counts the text up from a to b over duration milliseconds. Each animation frame rewrites it
     * as the current integer followed by the localized points label, so 0 to 50 over 1000 ms ends
     * at 50 plus that label.
     */
    private void animateScore(int a, int b, TextView text, int duration) {
        ValueAnimator mAnimator = ValueAnimator.ofInt(a,b);
            mAnimator.setDuration(duration);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    text.setText(String.format("%s %s",animation.getAnimatedValue().toString(),getString(R.string.points)));
                }
            });
            mAnimator.start();
    }

    /**
     * finish removes this result screen, so backing out of the relaunched game list does not land
     * here again.
     */
    private void returnToMain(View view){
        Intent mainIntent = new Intent(GameFinalActivity.this, GameMainActivity.class);
        GameFinalActivity.this.startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        noAds = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        // Mode 0 keeps the manifest theme. Any higher mode is mapped to a theme, which has to be
        // set before super.onCreate and setContentView so the inflated layout uses it.
        if(mode>=1){
            int themeId = ThemeUtils.getThemeForMode(mode,true);
            this.setTheme(themeId);}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_final);
        ConstraintLayout cLayout = findViewById(R.id.game_final_background);
        TextView totalSessionPoints = findViewById(R.id.textPontuacaoTotal);
        TextView sessionPoints = findViewById(R.id.textPontuacaoSessao);
        // The color is resolved from a theme attribute, so it follows whichever theme was applied
        // above.
        cLayout.setBackgroundColor(ThemeUtils.getColorFromAttr(this,R.attr.azulclaroconstraint));

        Bundle extras = getIntent().getExtras();
        // Without extras, neither score is animated and the total keeps the visibility the layout
        // declares. Missing keys fall back to training mode, the default type and zero points.
        if (extras != null) {
            gameMode = extras.getString("modojogo","perguntastreino");
            gameType = extras.getString("tipo","arca");
            totalPoints = extras.getInt("totalpontos",0);
            localTotalPoints = extras.getInt("totalpontoslocal",0);
            animateScore(0,localTotalPoints,sessionPoints,1000);
            if(gameMode.contentEquals("perguntasrank")){
                animateScore(0,totalPoints,totalSessionPoints,1000);
                totalSessionPoints.setVisibility(View.VISIBLE);
                }
            else{
                totalSessionPoints.setVisibility(View.GONE);
            }

        }

        if(ThemeUtils.isDarkMode(mode)){
            sessionPoints.setTextColor(Color.WHITE);
            totalSessionPoints.setTextColor(Color.WHITE);
        }

        Button backButton = findViewById(R.id.back_main);
        backButton.setOnClickListener(view -> returnToMain(view));

    }
}
