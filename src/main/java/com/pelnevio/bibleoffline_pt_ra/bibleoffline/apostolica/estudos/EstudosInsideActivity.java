package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.os.Bundle;

import helpers.PageActivity;

/** One study: the page filesDir/unzipFolder/files/estudos/<item>.html of the unzipped Apostólica content. */
public class EstudosInsideActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String item = getIntent().getStringExtra("item");
        showPage(item, "estudos/" + item);
    }
}
