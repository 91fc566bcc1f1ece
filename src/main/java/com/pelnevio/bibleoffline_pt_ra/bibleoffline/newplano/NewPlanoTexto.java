package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;

import java.util.ArrayList;

import app.adapters2.ThemeUtils;
import database.BibleDatabaseHelper;

/**
 * Verse reader of a plan item: reading U of day T of plan P, a "BOOK_CH[_V1[_V2]]" reference from
 * the plan array P (or, for online plans, the nota of item U of the W items). The button marks
 * "P_T_U" read in "Options" and opens the day's next reading (online: the next item, on the screen
 * of its type); after the last one it closes.
 */
public class NewPlanoTexto extends AppCompatActivity {

    private String planName;
    private int dayIndex, itemIndex, lastDayIndex;
    private ArrayList<ModelParce> parcels;
    private String[] readings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_plano_texto);
        Intent intent = getIntent();
        planName = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
        dayIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0);
        itemIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0);
        lastDayIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0);
        parcels = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL);
        String reference;
        if (parcels != null) {
            reference = parcels.get(itemIndex).getNota();
        } else {
            TypedArray plan = getResources().obtainTypedArray(getResources().getIdentifier(planName, "array", getPackageName()));
            readings = plan.getString(dayIndex).split(";");
            plan.recycle();
            reference = readings[itemIndex];
        }
        String version = getSharedPreferences("Options", Context.MODE_PRIVATE).getString("versaob", getString(R.string.versao_biblia));
        String[] part = reference.split("_");
        String book = ThemeUtils.getBookNames(version, this)[ThemeUtils.getBookIndex(part[0])];
        setTitle(book + " " + part[1] + (part.length > 2 ? ":" + part[2] : "") + (part.length > 3 ? "-" + part[3] : ""));
        String verses = readVerses(part);
        if (verses == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.plan_text)).setText(verses);
        FloatingActionButton next = findViewById(R.id.fab);
        next.setOnClickListener(v -> openNextItem());
    }

    /** The verses of the reference from the bible table, one "n text" line each; null if they cannot be read. */
    private String readVerses(String[] part) {
        BibleDatabaseHelper helper = new BibleDatabaseHelper(this);
        StringBuilder text = new StringBuilder();
        try {
            helper.createDatabase();
            SQLiteDatabase db = helper.getReadableDatabase();
            int from = part.length > 2 ? Integer.parseInt(part[2]) : 1;
            int to = part.length > 3 ? Integer.parseInt(part[3]) : (part.length > 2 ? from : Integer.MAX_VALUE);
            Cursor c = db.rawQuery("SELECT versiculo, texto FROM bible WHERE livro = ? AND capitulo = ? AND versiculo BETWEEN ? AND ? ORDER BY versiculo",
                    new String[]{part[0], part[1], String.valueOf(from), String.valueOf(to)});
            while (c.moveToNext()) {
                text.append(c.getInt(0)).append(' ').append(c.getString(1)).append('\n');
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            helper.close();
        }
        return text.toString();
    }

    private void openNextItem() {
        SharedPreferences.Editor editor = getSharedPreferences("Options", Context.MODE_PRIVATE).edit();
        editor.putBoolean(planName + "_" + dayIndex + "_" + itemIndex, true);
        editor.commit();
        if (itemIndex + 1 < (parcels != null ? parcels.size() : readings.length)) {
            // An online plan's next item opens on the screen of its type, with the same extras.
            Class<?> screen = parcels != null ? BoasVindasAnimation.screenFor(parcels.get(itemIndex + 1).getNamecod()) : null;
            Intent intent = new Intent(getIntent());
            if (screen != null) intent.setClass(this, screen);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, itemIndex + 1);
            startActivity(intent);
        }
        finish();
    }
}
