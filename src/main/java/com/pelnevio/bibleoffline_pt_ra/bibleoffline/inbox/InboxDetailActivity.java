/*
 * Builds its screen in code rather than from a layout: a padded, selectable TextView inside a
 * ScrollView, showing one message that arrives through intent extras.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import helpers.PageActivity;

/** Shows one message: the "titulo" extra as the title and the "conteudo" extra as its text. */
public class InboxDetailActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Converts 16 dp to pixels. At density 2.0 this is 32 px, and the cast drops any fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextIsSelectable(true);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        setTitle(getIntent().getStringExtra("titulo"));
        text.setText(getIntent().getStringExtra("conteudo"));
    }
}
