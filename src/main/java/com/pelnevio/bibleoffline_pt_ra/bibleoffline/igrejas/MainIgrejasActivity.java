/*
 * Shows one of two fragments in a single container, chosen by two tabs: tab 0 is EventMapFragment
 * and tab 1 is TelnoLorFragment. Every tab selection replaces the container's content with a new
 * instance. On first creation tab 0 is shown. After recreation, the fragment manager restores the
 * fragment itself, and the tabs are set to match it before the listener is attached.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.telnolor.EventMapFragment;
import app.telnolor.TelnoLorFragment;
import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_pt_ra.R;

/** Church events home: nearby events and nearby churches as tabs. */
public class MainIgrejasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_igrejas);
        TabLayout tabs = findViewById(R.id.igrejas_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.nearby_events));
        tabs.addTab(tabs.newTab().setText(R.string.nearby_churches));
        // A restored TelnoLorFragment means tab 1 was showing, so that tab is selected. This runs
        // before the listener is added, so it only updates the tab strip and does not replace the
        // restored fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.igrejas_container) instanceof TelnoLorFragment) {
            tabs.getTabAt(1).select();
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // When the activity is recreated, the container already holds the restored fragment, so
        // this only fills it on first creation.
        if (savedInstanceState == null) show(0);
    }

    private void show(int tab) {
        // Each call builds a new instance with null arguments, so re-selecting a tab later does
        // not bring back the earlier fragment's state.
        Fragment fragment = tab == 0 ? EventMapFragment.newInstance(null, null) : TelnoLorFragment.newInstance(null, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.igrejas_container, fragment).commit();
    }
}
