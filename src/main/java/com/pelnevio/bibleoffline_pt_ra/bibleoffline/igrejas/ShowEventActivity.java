/*
 * Shows one church event's details. onCreate applies the theme stored in preferences, then fills
 * the event fields in one of two ways: straight from the intent extras, or, when an "id" extra is
 * present, by reading that event once from the Firebase realtime database. Either way showEvent
 * then binds the fields to the views, so the fields must be set before it runs. From the screen
 * the user can open the address in a map app, share a link to the event, and, if signed in as the
 * event's creator, edit or delete it. The event image is fetched by a background AsyncTask.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Evento;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import com.firebase.geofire.GeoFire;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ShowEventActivity extends AppCompatActivity {

    private BackupManager backupManager;
    /**
     * Preferences file "Options", read in onCreate for the theme mode and the Bible version.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Theme mode read from "modo" (default 0). Only values of 1 or more replace the activity's
     * theme.
     */
    Integer mode;
    String eventName;
    String eventDescription;
    String address;
    String eventId;
    String eventKey;
    /**
     * Formatted start date. For weekly events showEvent replaces it with the next occurrence, and
     * the share link sends this value.
     */
    String dateText;
    /**
     * Milliseconds since the epoch, passed straight to new Date in showEvent.
     */
    Long startDate;
    Long endDate;
    /**
     * A value of 1 marks a weekly event. Any other value is shown as a one-off date range.
     */
    Integer frequency;
    String churchName;
    String imageUrl;
    String userId;
    String churchId;
    String bibleVersion;
    TextView descriptionView;
    TextView dateView;
    TextView timeView;
    TextView churchView;
    TextView addressView;
    ImageView imageView;
    TextView frequencyView;
    TextView recurrenceView;
    LinearLayout mapLayout, mapLayoutAlt;
    /**
     * Filled only from the "latitude"/"longitude" extras (default 0). The database path leaves
     * them at their zero field value.
     */
    double latitude, longitude;

    private DatabaseReference eventsRef;
    private DatabaseReference geoFireRef;

    /**
     * Builds a geo: URI with the coordinates and the address as an encoded query. For example,
     * "Rua A 1" becomes q=Rua%20A%201. It then hands the URI to whatever app handles ACTION_VIEW.
     */
    private void openMap() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String maps = "geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address);
        intent.setData(Uri.parse(maps));
        startActivity(intent);
    }

    public void showEvent() {
        Date dateIni = new Date(startDate);
        Date dateFim = new Date(endDate);
        // Long date style with short time in the device locale. The same formatter is reused for
        // the weekly next-occurrence text.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.SHORT, Locale.getDefault());

        // The start shows in the date view and the end, also as a full date-time, in the time
        // view. The weekly branch below may overwrite both.
        dateText = df.format(dateIni);
        String dateText2 =  df.format(dateFim);

        descriptionView = findViewById(R.id.desc);
        dateView = findViewById(R.id.data);
        timeView = findViewById(R.id.horario);
        churchView = findViewById(R.id.igreja);
        addressView = findViewById(R.id.endereco);
        imageView = findViewById(R.id.eventImage);
        frequencyView = findViewById(R.id.frequencia);
        recurrenceView = findViewById(R.id.frequency);
        mapLayout = findViewById(R.id.imageMap);
        mapLayoutAlt = findViewById(R.id.imageMapAlt);

        descriptionView.setText(eventDescription);
        dateView.setText(dateText);
        timeView.setText(dateText2);
        churchView.setText(churchName);
        addressView.setText(address);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_list_toolbar_events);
        collapsingToolbarLayout.setTitle(eventName);

        // Both map layouts and the address text open the same map intent.
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
        mapLayoutAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }

        });

        // For weekly events, the date shown is moved to the next day on or after today that falls
        // on the start date's weekday.
        if (frequency == 1) {
            recurrenceView.setText(getString(R.string.recurrency));
            Calendar today = Calendar.getInstance();
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7.
            int day = today.get(Calendar.DAY_OF_WEEK);
            Calendar dateFreq = Calendar.getInstance();
            dateFreq.setTime(dateIni);
            int dayFreq = dateFreq.get(Calendar.DAY_OF_WEEK);
            int dayDiff;
            // For example, today Monday (2) and the event on Friday (6) gives 4 days ahead. Today
            // Tuesday (3) and the event on Sunday (1) gives 7-(3-1)=5. The same weekday gives 0,
            // so today is shown even if the hour has passed.
            if (day <= dayFreq) {
                dayDiff = dayFreq - day;
            } else {
                dayDiff = 7 - (day - dayFreq);
            }
            // Adding to DAY_OF_MONTH lets Calendar roll over into the next month or year.
            today.add(Calendar.DAY_OF_MONTH, dayDiff);
            // Hour and minute are copied from the start date. Seconds and milliseconds keep
            // today's values.
            today.set(Calendar.MINUTE, dateFreq.get(Calendar.MINUTE));
            today.set(Calendar.HOUR_OF_DAY, dateFreq.get(Calendar.HOUR_OF_DAY));
            today.setTimeZone(dateFreq.getTimeZone());
            dateText = df.format(today.getTime());
            dateView.setText(dateText);

            // The first pattern gives the weekday abbreviation and start time with a literal h,
            // such as "Sun, 19h30". The second adds the end time from dateFim, such as " - 21h00".
            SimpleDateFormat dfFreq = new SimpleDateFormat("EEE, HH'h'mm", Locale.getDefault());
            SimpleDateFormat dfFreq2 = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());
            String timeFreq1 = dfFreq.format(today.getTime());
            String timeFreq2 = dfFreq2.format(dateFim);
            timeView.setText(timeFreq1+timeFreq2);
            frequencyView.setText(getString(R.string.weekly));
        }

        // No download is started without a URL, so the image view keeps its layout default.
        if (imageUrl != null) {
            new ImageDownloadTask(imageView).execute(imageUrl);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is percent-encoded with Uri.encode before being joined, so characters
                // like & or = in a name cannot split the query. The resulting link is sent as
                // plain text through a chooser.
                try {
                    // Values are encoded before being joined into the query.
                    String versiculo = "versao="+Uri.encode(bibleVersion)+"&nome="+Uri.encode(eventName)+"&endereco="+Uri.encode(address)+"&data="+Uri.encode(dateText)+"&place="+Uri.encode(churchName)+"&id="+Uri.encode(eventKey)+"&url="+Uri.encode(imageUrl);
                    String uri = "https://events-share.example/app/eventos.php?" + versiculo;
                    // Any space left in the joined string is turned into %20 before sharing.
                    String ansUri = uri.replace( " ", "%20");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.compartilhe));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, ansUri);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.send_to)));
                } catch (Exception e) {
                }
            }
        });

        // Edit and delete stay hidden unless a signed-in user's uid equals the event's uid. Any
        // exception in this block is swallowed, which leaves them hidden.
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                if (userId.contentEquals(user.getUid())) {
                    Button buttonEdit = findViewById(R.id.btnEdit);
                    buttonEdit.setVisibility(View.VISIBLE);
                    buttonEdit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent(ShowEventActivity.this, EditEventActivity.class);
                            Bundle b = new Bundle();
                            // The edit screen receives only the event key under "key".
                            b.putString("key", eventKey);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    });

                    Button deleteEvent = findViewById(R.id.apagarEvento);
                    deleteEvent.setVisibility(View.VISIBLE);
                    deleteEvent.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowEventActivity.this);
                            alertDialogBuilder.setMessage(getString(R.string.delete_event));

                            // Not cancelable, so the dialog closes only through the yes or no
                            // buttons.
                            alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            // Deletion removes the event from the user's index,
                                            // the church's index, the GeoFire location index and
                                            // the main "eventos" node. Each index removal has its
                                            // own try, so an exception on one path does not stop
                                            // the others.
                                            eventsRef = FirebaseDatabase.getInstance().getReference();
                                            geoFireRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
                                            GeoFire geoFire = new GeoFire(geoFireRef);
                                            DatabaseReference itemRef = eventsRef.child("eventos").child(eventKey);
                                            try {
                                                eventsRef.child("users").child(userId).child("eventos").child(eventKey).removeValue();
                                            } catch (Exception ignored) {}
                                            try {
                                                eventsRef.child("igrejas").child(churchId).child("eventos").child(eventKey).removeValue();
                                            } catch (Exception ignored) {}
                                            // GeoFire stores locations under the event key, so the
                                            // same key removes the point.
                                            geoFire.removeLocation(eventKey);
                                            itemRef.removeValue();

                                            Log.v("Evento", String.valueOf(imageUrl));
                                            // The image is stored at "eventos/<key>" and is only
                                            // deleted when a non-empty URL was recorded. The
                                            // success and failure callbacks take no action.
                                            if (imageUrl != null && imageUrl.length()>0) {
                                                // Create a storage reference from our app
                                                FirebaseStorage storage = FirebaseStorage.getInstance();
                                                // Delete the event's image file
                                                storage.getReference().child("eventos/" + eventKey).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // File deleted successfully
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception exception) {
                                                        // Uh-oh, an error occurred!
                                                    }
                                                });
                                            }

                                            // Navigates to the church list right after issuing the
                                            // removals, which are asynchronous and are not
                                            // awaited.
                                            Intent returnIntent = new Intent(ShowEventActivity.this, MainIgrejasActivity.class);
                                            startActivity(returnIntent);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    dialog.cancel();

                                                }
                                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        }
                    });
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.defaultVersao));

        // The theme is set before super.onCreate and setContentView so it applies to the inflated
        // layout.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, false));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        Toolbar myToolbar = findViewById(R.id.toolbar_show_events);
        setSupportActionBar(myToolbar);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // An "id" extra means only the key is known, so the event is loaded from the
                // database. Otherwise every field is expected in the extras.
                if (extras.getString("id") != null) {
                    eventId = extras.getString("id");
                    Log.v("App Links N", eventId);

                    eventsRef = FirebaseDatabase.getInstance().getReference();
                    // Reads the event once rather than listening for changes, so later edits
                    // elsewhere are not reflected on this screen.
                    eventsRef.child("eventos").child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Read the event and show it
                            Evento evento = dataSnapshot.getValue(Evento.class);
                            // If nothing is stored under that id, the views stay unfilled.
                            if (evento == null) {
                                return;
                            }
                            eventName =  evento.nome;
                            eventDescription = evento.desc;
                            // The id becomes the key used later by share, edit and delete.
                            eventKey = eventId;
                            address = evento.endereco;
                            startDate = evento.dataini;
                            endDate = evento.datafim;
                            churchName = evento.place_name;
                            imageUrl = evento.url_image;
                            userId = evento.uid;
                            churchId = evento.place_id;
                            frequency = evento.freq;

                            showEvent();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                } else {
                    eventName = extras.getString("nome");
                    eventDescription = extras.getString("desc");
                    eventKey = extras.getString("key");
                    address = extras.getString("endereco");
                    // A missing date extra yields 0, which formats as the epoch.
                    startDate = extras.getLong("dataini");
                    endDate = extras.getLong("datafim");
                    churchName =  extras.getString("igreja");
                    imageUrl =  extras.getString("url_image");
                    userId =  extras.getString("uid");
                    churchId =  extras.getString("place_id");
                    // A missing "freq" defaults to 0, so the event is treated as non-weekly.
                    frequency =  extras.getInt("freq", 0);
                    latitude =  extras.getDouble("latitude", 0);
                    longitude =  extras.getDouble("longitude", 0);

                    showEvent();
                }
            }
        } catch (Exception ignored) {}
        // Tint the toolbar icons and title white
        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            // Runs whichever loading path was taken, since it sits outside the try. It colours the
            // navigation and overflow icons white for modes that ThemeUtils marks as using white
            // toolbar icons.
            Objects.requireNonNull(myToolbar.getNavigationIcon()).setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            Objects.requireNonNull(myToolbar.getOverflowIcon()).setColorFilter(getResources().getColor(R.color.white),PorterDuff.Mode.SRC_ATOP);
            myToolbar.setTitleTextColor(Color.WHITE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow, which simply finishes this activity. Other items
        // go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only calls the superclass. The activity keeps no listeners that need attaching or detaching
     * here.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Downloads and decodes the event image on a background thread, then sets it on the given
     * ImageView on the main thread.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String...urls) {
            // Only the first URL passed to execute is used.
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try{
                InputStream is = new URL(urlOfImage).openStream();
                try {
                    logo = BitmapFactory.decodeStream(is);
                } finally {
                    // The stream is closed even when decoding throws.
                    is.close();
                }
            }catch(Exception e){ // Catch the download exception
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Returns null when the download or decoding fails, and setImageBitmap(null) then
            // leaves the view with no image.
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

}
