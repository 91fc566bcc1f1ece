/*
 * Shows one shareable image for each day of the year and lets the user send the chosen image to
 * another app. On creation it reads the theme and Bible settings from the "Options" preferences
 * and fills a horizontal strip of 366 day thumbnails. It then loads today's large image and
 * scrolls the strip to today. The field dayOfYear links the parts: tapping a thumbnail changes it
 * and swaps the large image, and the floating button hands it to shareDay. shareDay downloads that
 * day's image into shareTarget, which saves it as a PNG in the external cache and opens the system
 * share chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Data;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapters2.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompartilharMainActivity extends AppCompatActivity {
    Integer mode;
    /**
     * Day number from 1 to 366, as produced by the "D" date pattern. Thumbnail taps set it to
     * position + 1, which keeps the same 1-based range, and it also names the image file.
     */
    Integer dayOfYear;
    Boolean noAds;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    ImageView shareImage;
    String bibleVersion;
    RecyclerView dayList;
    ShareDayAdapter adapter;
    private CoordinatorLayout coordinator;
    private List<Data> days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.biblia));
        int theme = 0;
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it. Mode 0 keeps the theme declared for the activity.
        if(mode >= 1) {
            theme = ThemeUtils.getThemeForMode(this.mode, false);
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compartilhar_main);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(ThemeUtils.isDarkMode(mode)){
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }
        coordinator= (CoordinatorLayout) findViewById(R.id.main_content);
        // Any exception here, such as a missing action bar, is swallowed, and the screen then
        // shows no up arrow.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);}
        catch(Exception e){}
        setTitle(getString(R.string.compartilhar));

        dayList = findViewById(R.id.day_list);
        days = buildDayList();
        adapter = new ShareDayAdapter(days, getApplication());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        dayList.setLayoutManager(layoutManager);
        dayList.setAdapter(adapter);
        shareImage = findViewById(R.id.share_image);

        // Pattern "D" gives the day of the year without padding. For example, 3 February becomes
        // 34, which selects 34.jpg.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("D");
        dayOfYear = Integer.valueOf(simpleDateformat.format(new Date()));
        String url = ThemeUtils.getBaseUrl();
        // Placeholder and error use the same drawable, so a failed download leaves the area
        // looking empty rather than showing an error.
        Picasso.get()
                .load(url+"/res/drawable/share/pt/"+dayOfYear+".jpg")
                .placeholder(R.drawable.tran_alpha)
                .error(R.drawable.tran_alpha)
                .fit()
                .centerInside()
                .into(shareImage);
        // Strip positions start at 0 while day numbers start at 1, so day 34 sits at position 33.
        dayList.scrollToPosition(dayOfYear-1);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)  {

                shareDay();
            }});

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Inner class, so its click handler can write the activity's dayOfYear and shareImage
     * directly.
     */
    public class ShareDayAdapter extends RecyclerView.Adapter<ShareDayAdapter.ShareDayViewHolder> {
        List<Data> days = Collections.emptyList();
        Context context;
        String baseUrl = "";

        public ShareDayAdapter(List<Data> days, Context context) {
            this.days = days;
            this.context = context;
            baseUrl = ThemeUtils.getBaseUrl();
        }
        @Override
        public ShareDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_compartilhar_day_item, parent, false);
            ShareDayViewHolder holder = new ShareDayViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ShareDayViewHolder holder, final int position) {
            // The thumbnail file name comes from each entry's url, which buildDayList sets to
            // "<n>.jpg", so position 0 loads 1.jpg.
            Picasso.get()
                    .load(baseUrl+"/res/drawable/share/pt/" + days.get(position).url)
                    .placeholder(R.drawable.tran_alpha)
                    .error(R.drawable.tran_alpha)
                    .into(holder.dayImage);
            try {
                // The label date starts from 1 January of the current year, keeping the current
                // time of day. It is offset by the position through ThemeUtils.addDays and
                // formatted like " Feb 03". Any failure leaves the label as it was.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                Date date2 = ThemeUtils.addDays(calendar.getTime(), position );
                SimpleDateFormat simpleDateformat = new SimpleDateFormat(" MMM dd");
                String formattedDate = simpleDateformat.format(date2);
                holder.dayLabel.setText(formattedDate);
            }
            catch (Exception e){}
            // Raises the label above the thumbnail in its parent so the image doesn't cover it.
            holder.dayLabel.bringToFront();
            holder.dayImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the tapped day here makes the floating button share this day rather
                    // than today.
                    dayOfYear = position+1;
                    Picasso.get()
                            .load(baseUrl+"/res/drawable/share/pt/"+(position+1)+".jpg")
                            .placeholder(R.drawable.tran_alpha)
                            .error(R.drawable.tran_alpha)
                            .fit()
                            .centerInside()
                            .into(shareImage);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.days.size();
        }

        public class ShareDayViewHolder extends RecyclerView.ViewHolder {
            ImageView dayImage;
            TextView dayLabel;

            public ShareDayViewHolder(View itemView) {
                super(itemView);

                dayImage = (ImageView) itemView.findViewById(R.id.share_day_thumb);
                dayLabel = (TextView) itemView.findViewById(R.id.day_label);
            }

        }
    }

    /**
     * 366 entries give every possible day number a thumbnail, including 29 February in leap years.
     * Entry n carries the file name "n.jpg".
     */
    public List<Data> buildDayList() {
        List<Data> data = new ArrayList<>();
        for (int i = 1; i <= 366; i++) {
            data.add(new Data(1, String.valueOf(i), true, i+".jpg"));
        }
        return data;
    }

    protected void shareDay(){
        // Loaded without fit, so the shared file keeps the image's own resolution rather than the
        // on-screen size.
        String url = ThemeUtils.getBaseUrl()+"/res/drawable/share/pt/"+dayOfYear+".jpg";
        Picasso.get()
                .load(url)
                .into(shareTarget);

    }
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. A target created
     * inline could be collected before the download finishes.
     */
    private Target shareTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // Every share writes the same file, so each share overwrites the previous one. The
                // URI authority "<package>.provider" must match a FileProvider declared for the
                // app.
                File cachePath = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext()
                        .getPackageName() + ".provider", cachePath);
                try (FileOutputStream out = new FileOutputStream(cachePath)) {
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Grants the receiving app read access to the content URI; without it the target
                // could not open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share_physical_copies)));

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

}
