/*
 * Shows the introduction page under the title from R.string.intro_al, passing showPage a path
 * relative to the content folder.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao;

import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_ra.R;

import helpers.PageActivity;

/** The introduction of the Apostólica edition: filesDir/unzipFolder/files/introducao/introducao.html. */
public class IntroducaoAPOActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(getString(R.string.intro_al), "introducao/introducao");
    }
}
