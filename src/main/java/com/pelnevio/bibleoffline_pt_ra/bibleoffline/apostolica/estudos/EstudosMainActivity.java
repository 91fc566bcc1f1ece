/*
 * Reads the names in the studies folder, sorts them, and turns each .html file into a NotesInfo
 * whose title and verses are the name without its extension. The list then goes to StudiesAdapter
 * inside a RecyclerView that fills the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters.StudiesAdapter;
import helpers.PageActivity;

/** The studies of the unzipped Apostólica content: one card per page in filesDir/unzipFolder/files/estudos. */
public class EstudosMainActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        List<NotesInfo> notes = new ArrayList<>();
        // File.list() returns null if the folder is missing or cannot be read, which leaves the
        // list empty.
        String[] files = new File(getFilesDir() + "/unzipFolder/files/estudos").list();
        if (files != null) {
            // Sorting uses String order, so "10" comes before "2".
            Arrays.sort(files);
            for (String name : files) {
                // Files without the .html extension are skipped.
                if (!name.endsWith(".html")) continue;
                NotesInfo note = new NotesInfo();
                // Strips the five characters of ".html"; "intro.html" becomes "intro".
                note.verses = name.substring(0, name.length() - 5);
                note.title = note.verses;
                // nota is set to empty rather than left null.
                note.nota = "";
                notes.add(note);
            }
        }
        recyclerView.setAdapter(new StudiesAdapter(notes, this));
    }
}
