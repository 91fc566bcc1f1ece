/*
 * Shows a leaderboard of the 20 users with the highest pontuacaop under jogos/users in Firebase
 * Realtime Database, highest first, in a single-column list. onCreate applies the saved theme,
 * builds the list view and the database reference, and then calls loadRanking. loadRanking does
 * one read and hands the results to a RankingAdapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.UserJogos;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapters2.RankingAdapter;
import app.adapters2.ThemeUtils;

public class GameRankingActivity extends AppCompatActivity {
    private DatabaseReference databaseRef;
    /**
     * Rebuilt on every successful read; it is null until then.
     */
    private List<UserJogos> rankedUsers;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private RankingAdapter rankingAdapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    Integer mode;
    Boolean noAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        noAds = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        // The theme is set before super.onCreate so the layout inflates with it. Mode 0 keeps the
        // manifest theme.
        if(mode>=1){
            this.setTheme(ThemeUtils.getThemeForMode(mode,true));
        }

        super.onCreate(savedInstanceState);

        if(noAds){
            setContentView(R.layout.activity_ranking);
        }
        else {
            setContentView(R.layout.activity_ranking);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManagerVertical = new GridLayoutManager(this,1);
        linearLayoutManagerVertical.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManagerVertical);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // databaseRef and progressBar have to be assigned before loadRanking, which uses both.
        databaseRef = FirebaseDatabase.getInstance("https://quiz-data.example/").getReference();
        loadRanking();
    }

    protected void loadRanking() {
        // The spinner is shown before the request and hidden in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        DatabaseReference userRef = databaseRef.child("jogos").child("users");
        // orderByChild combined with limitToLast(20) returns the 20 users with the largest
        // pontuacaop, listed in ascending order of that value.
        userRef.orderByChild("pontuacaop").limitToLast(20).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        rankedUsers = new ArrayList<>();
                        for (DataSnapshot ds: dataSnapshot.getChildren()) {
                            UserJogos user = ds.getValue(UserJogos.class);
                            rankedUsers.add(user);
                        }
                        // Reversing puts the best score first: scores 10, 40 and 90 become 90, 40
                        // and 10.
                        Collections.reverse(rankedUsers);
                        // A new adapter replaces any previous one each time loadRanking succeeds.
                        rankingAdapter = new RankingAdapter(rankedUsers, GameRankingActivity.this);
                        recyclerView.setAdapter(rankingAdapter);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        // On failure only the spinner is hidden. No adapter is set, so the list
                        // stays empty.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
        );
    }
}
