/*
 * Edits one event stored in Firebase Realtime Database and writes the changes back. The event key
 * from the launch intent drives loadEvent, which fills the form, the stored start and end times
 * and the image URL. Two-step dialogs pick start and end date-times, and a content picker picks an
 * image, which is previewed after scaling and EXIF rotation. On save, the address is geocoded on a
 * worker thread and the form is checked. With an image picked, MyUploadService uploads it and its
 * broadcast returns a download URL that leads to saveEvent; otherwise saveEvent runs at once.
 * fileUri and downloadUri survive recreation through saved state, and onStart re-runs
 * handleCurrentUser so that a held download URL is saved.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Evento;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyDownloadService;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapters2.ThemeUtils;

public class EditEventActivity extends AppCompatActivity {
    ImageView eventImage;
    String ownerName;
    String placeName;
    /**
     * Spinner position of the chosen frequency. The spinner listener and loadEvent both set it,
     * and it is stored in the Evento unchanged.
     */
    Integer frequency;
    Spinner frequencySpinner;
    /**
     * Result of geocoding the address field on each save click. It is null when the lookup found
     * nothing, and then saveEvent skips the GeoFire write.
     */
    LatLng location;
    private BroadcastReceiver transferReceiver;
    private ProgressDialog progressDialog;
    private FirebaseAuth auth;
    /**
     * Start and end loaded from the stored event. The two date dialogs seed their pickers from
     * these, so they need loadEvent to have delivered first.
     */
    Date startDate;
    Date endDate;
    /**
     * Database key of the event being edited, taken from the "key" extra. It names the event node,
     * the user's index entry, the GeoFire entry and the upload's file key.
     */
    String eventKey;
    /**
     * URL written into the saved event. It keeps the value loadEvent read unless a finished upload
     * supplies a new downloadUri.
     */
    String imageUrl;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    Integer themeMode;
    private DatabaseReference rootRef;
    private DatabaseReference geoFireRef;
    Button saveButton;
    Button confirmButton;
    EditText nameEditText;
    EditText descriptionEditText;
    EditText placeNameEditText;
    EditText addressEditText;
    EditText imagePlaceholder;
    LinearLayout dateLayout;
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    LinearLayout timeLayout;
    LinearLayout imageLayout;
    RelativeLayout pickerLayout;
    /**
     * These dialog views point into whichever date dialog was opened last. Both dialogs reassign
     * them, and their click listeners read them back through the activity.
     */
    DatePicker datePicker;
    TimePicker timePicker;
    TextView dialogDateText;
    TextView startDateTimeText;
    TextView endDateTimeText;
    /**
     * Chosen start and end. A save needs both to be non-null, and loadEvent fills them from the
     * stored times so an untouched form still passes.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Rotated preview of the picked image. It is only displayed; the upload reads the file again
     * through fileUri.
     */
    Bitmap selectedBitmap = null;
    int minimum = 1;
    int maximum = 10;
    /**
     * Download URL of a finished upload, from the service broadcast, the launch intent or saved
     * state. While it is non-null, handleCurrentUser saves the event; saveEvent clears it after a
     * successful write.
     */
    private Uri downloadUri = null;
    /**
     * Content URI of the picked image. When it is set, the save button uploads it before saving
     * instead of saving directly.
     */
    private Uri fileUri = null;
    /**
     * Storage folder name handed to the upload service as extra_child_name.
     */
    private String childName = "eventos";

    /**
     * Rounds the width and height ratios separately and keeps the smaller one, which favours
     * keeping more pixels. Example: a 3000 wide by 2000 high image asked for 1000 by 500 gives
     * width ratio round(3.0)=3 and height ratio round(4.0)=4, so the result is 3. It stays 1 when
     * the image fits within both limits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            float heightValue = (float)height;
            int heightRatio = Math.round(heightValue / (float)reqHeight);
            float widthValue = (float)width;
            inSampleSize = Math.round(widthValue / (float)reqWidth);
            if (heightRatio < inSampleSize) {
                inSampleSize = heightRatio;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes over the same URI. The first pass only fills options with the
     * dimensions, and the second decodes pixels at the computed sample size. A content stream
     * cannot be rewound, so the URI is opened twice. If an open fails, the exception is printed
     * and a null stream is passed on; closeQuietly ignores it.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream boundsStream;
        try {
            boundsStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            boundsStream = null;
        }

        // With inJustDecodeBounds set, this call only writes outWidth and outHeight into options.
        BitmapFactory.decodeStream(boundsStream, null, options);
        closeQuietly(boundsStream);
        // The sample size must be computed from the bounds before the flag is cleared for the real
        // decode.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        InputStream bitmapStream;
        try {
            bitmapStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmapStream = null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
        closeQuietly(bitmapStream);
        return bitmap;
    }

    /**
     * Calendar.getInstance starts at the current moment, and set(year, month, day) changes only
     * the date, so the result keeps the current time of day. It is used only for the dialog's date
     * label. DatePicker and Calendar both count months from 0, so the month passes through
     * unchanged.
     */
    public static Date getPickerDate(DatePicker picker) {
        int dayOfMonth = picker.getDayOfMonth();
        int month = picker.getMonth();
        int year = picker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    /**
     * Builds the full start or end moment from both pickers. Seconds are set to 0, but the
     * millisecond field keeps the value Calendar.getInstance held. For example, picking 14:30
     * gives 14:30:00 plus those leftover milliseconds.
     */
    public static Calendar getPickerCalendar(DatePicker datePicker, TimePicker timePicker) {
        int dayOfMonth = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        int hour;
        int minute;
        // getHour and getMinute exist from API 23 on; older devices use the earlier getCurrentHour
        // and getCurrentMinute getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        } else {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth, hour, minute, 0);
        return calendar;
    }

    /**
     * Runs on every broadcast the receiver gets. It does nothing when no dialog was ever created
     * or it is not showing.
     */
    private void hideProgressDialog() {
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }

    }

    /**
     * Opens a content picker for any image type. Request code 101 is the one onActivityResult
     * matches to handle the result.
     */
    private void launchImagePicker() {
        Log.d("Storage#AddEvent", "launchCamera");
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        this.startActivityForResult(intent, 101);
    }

    /**
     * Reads both URIs from the extras; an absent extra leaves the field null. handleCurrentUser
     * then saves only if a download URL arrived.
     */
    private void handleDownloadIntent(Intent intent) {
        this.downloadUri = (Uri)intent.getParcelableExtra("extra_download_url");
        this.fileUri = (Uri)intent.getParcelableExtra("extra_file_uri");
        this.handleCurrentUser(this.auth.getCurrentUser());
    }

    /**
     * The whole setup sits in a try with an empty catch. If anything throws, for example when
     * startDate is still null because loadEvent has not delivered, no dialog appears and nothing
     * is reported.
     */
    private void showStartDateDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.date_picker_dialog);
            Button cancelButton = (Button)dialog.findViewById(R.id.cancel_date_picker_button);
            Button button = (Button)dialog.findViewById(R.id.accept_date_picker_button);
            this.confirmButton = button;
            button.setText("Definir Data Inicial");
            DatePicker picker = (DatePicker)dialog.findViewById(R.id.date_picker);
            this.datePicker = picker;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.startDate);
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; 12, used below for the
            // minute, is MINUTE.
            picker.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
            RelativeLayout layout = (RelativeLayout)dialog.findViewById(R.id.time_picker_layout);
            this.pickerLayout = layout;
            TextView dateText = (TextView)dialog.findViewById(R.id.picked_date_text);
            this.dialogDateText = dateText;
            TimePicker picker1 = (TimePicker)dialog.findViewById(R.id.time_picker);
            this.timePicker = picker1;
            picker1.setIs24HourView(true);
            this.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            this.timePicker.setCurrentMinute(calendar.get(12));
            // The dialog opens on the date step. INVISIBLE hides the time layout but keeps its
            // space, so the dialog does not resize when the step changes.
            this.datePicker.setVisibility(View.VISIBLE);
            this.pickerLayout.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // First click confirms the date and switches to the time picker, second click stores the result
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Whether the date picker is visible is the only record of which step the
                    // dialog is on.
                    if (EditEventActivity.this.datePicker.getVisibility() == View.VISIBLE) {
                        EditEventActivity.this.pickerLayout.setVisibility(View.VISIBLE);
                        EditEventActivity.this.datePicker.setVisibility(View.INVISIBLE);
                        Date date = EditEventActivity.getPickerDate(EditEventActivity.this.datePicker);
                        String text = (new SimpleDateFormat("EEE, MMM dd - yyyy", Locale.getDefault())).format(date);
                        EditEventActivity.this.dialogDateText.setText(text);
                        EditEventActivity.this.confirmButton.setText("Definir Hora Inicial");
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy", Locale.getDefault());
                        EditEventActivity activity = EditEventActivity.this;
                        // startCalendar changes only on the second click; cancelling at either
                        // step keeps the previous value.
                        activity.startCalendar = EditEventActivity.getPickerCalendar(activity.datePicker, EditEventActivity.this.timePicker);
                        String text = format.format(EditEventActivity.this.startCalendar.getTime());
                        EditEventActivity.this.startDateTimeText.setText(text);
                        dialog.dismiss();
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors showStartDateDialog but seeds from endDate and writes endCalendar and
     * endDateTimeText. The same try with an empty catch applies when endDate is null.
     */
    private void showEndDateDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.date_picker_dialog);
            Button cancelButton = (Button)dialog.findViewById(R.id.cancel_date_picker_button);
            Button button = (Button)dialog.findViewById(R.id.accept_date_picker_button);
            this.confirmButton = button;
            button.setText("Definir Data Final");
            DatePicker picker = (DatePicker)dialog.findViewById(R.id.date_picker);
            this.datePicker = picker;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.endDate);
            picker.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
            RelativeLayout layout = (RelativeLayout)dialog.findViewById(R.id.time_picker_layout);
            this.pickerLayout = layout;
            TextView dateText = (TextView)dialog.findViewById(R.id.picked_date_text);
            this.dialogDateText = dateText;
            TimePicker picker1 = (TimePicker)dialog.findViewById(R.id.time_picker);
            this.timePicker = picker1;
            picker1.setIs24HourView(true);
            this.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            this.timePicker.setCurrentMinute(calendar.get(12));
            this.datePicker.setVisibility(View.VISIBLE);
            this.pickerLayout.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // First click confirms the date and switches to the time picker, second click stores the result
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (EditEventActivity.this.datePicker.getVisibility() == View.VISIBLE) {
                        EditEventActivity.this.pickerLayout.setVisibility(View.VISIBLE);
                        EditEventActivity.this.datePicker.setVisibility(View.INVISIBLE);
                        Date date = EditEventActivity.getPickerDate(EditEventActivity.this.datePicker);
                        String text = (new SimpleDateFormat("EEE, MMM dd - yyyy", Locale.getDefault())).format(date);
                        EditEventActivity.this.dialogDateText.setText(text);
                        EditEventActivity.this.confirmButton.setText("Definir Hora Final");
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy", Locale.getDefault());
                        EditEventActivity activity = EditEventActivity.this;
                        activity.endCalendar = EditEventActivity.getPickerCalendar(activity.datePicker, EditEventActivity.this.timePicker);
                        String text = format.format(EditEventActivity.this.endCalendar.getTime());
                        EditEventActivity.this.endDateTimeText.setText(text);
                        dialog.dismiss();
                        // Logs both chosen times as epoch milliseconds after the end time is set.
                        StringBuilder startBuilder = new StringBuilder();
                        startBuilder.append("");
                        startBuilder.append(EditEventActivity.this.startCalendar.getTimeInMillis());
                        Log.v("Data inicial:", startBuilder.toString());
                        StringBuilder endBuilder = new StringBuilder();
                        endBuilder.append("");
                        endBuilder.append(EditEventActivity.this.endCalendar.getTimeInMillis());
                        Log.v("Data Final:", endBuilder.toString());
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new bitmap turned by the matrix, with filtering on for smoother edges. A 90 or 270
     * degree turn swaps the dimensions, so 1000x750 becomes 750x1000.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Skips a null stream and ignores an IOException on close, so callers can close in every path
     * without their own try.
     */
    static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    private void showAlertDialog(String title, String message) {
        (new AlertDialog.Builder(this)).setTitle(title).setMessage(message).create().show();
    }

    /**
     * One indeterminate dialog is created lazily and reused for later calls; only its message
     * changes. The transfer receiver hides it when a broadcast arrives.
     */
    private void showProgress(String message) {
        if (this.progressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            this.progressDialog = dialog;
            dialog.setIndeterminate(true);
        }

        this.progressDialog.setMessage(message);
        this.progressDialog.show();
    }

    /**
     * This acts only once downloadUri is set, either from an upload broadcast, the launch intent
     * or restored state. Because onStart also calls this, a restored downloadUri not yet saved
     * saves the event when the activity comes back.
     */
    private void handleCurrentUser(FirebaseUser user) {
        if (this.downloadUri != null) {
            this.eventImage.setVisibility(View.VISIBLE);
            this.imagePlaceholder.setVisibility(View.GONE);
            this.saveEvent(user.getUid());
        }

    }

    /**
     * Order matters here. handleCurrentUser runs while downloadUri still holds any earlier value,
     * so that value is saved now. downloadUri is then cleared so a later onStart does not save
     * again before the new upload's URL arrives.
     */
    private void uploadFromUri(Uri uri) {
        Log.d("Storage#AddEvent", "uploadFromUri:src:" + uri.toString());
        this.fileUri = uri;
        this.handleCurrentUser(this.auth.getCurrentUser());
        this.downloadUri = null;
        // The upload service is told the file, the event key as the file name and the child
        // folder. Its result comes back as a broadcast to transferReceiver, which calls
        // handleDownloadIntent.
        this.startService((new Intent(this, MyUploadService.class)).putExtra("extra_file_uri", uri).putExtra("extra_file_key", this.eventKey).putExtra("extra_child_name", this.childName).setAction("action_upload"));
        this.showProgress(this.getString(R.string.progress_uploading));
    }

    private void saveEvent(String userId) {
        // GeoFire writes into the separate /eventos/geofire path, keyed by the same event key.
        GeoFire geoFire = new GeoFire(this.geoFireRef);
        Uri uri = this.downloadUri;
        // Without a new download URL, imageUrl keeps whatever loadEvent stored, so an edit without
        // a new image keeps the old one.
        if (uri != null) {
            this.imageUrl = uri.toString();
        }

        // These are the save button's conditions, with a non-blank address and place name also
        // required. They are checked here because this method also runs from the upload broadcast and from onStart.
        if (this.nameEditText.getText().toString().length() != 0 && this.descriptionEditText.getText().toString().length() != 0 && this.addressEditText.getText().toString().length() != 0 && this.startCalendar != null && this.endCalendar != null && this.placeName != null && this.placeName.length() != 0) {
            String name = this.nameEditText.getText().toString();
            String description = this.descriptionEditText.getText().toString();
            String address = this.addressEditText.getText().toString();
            // Times go in as epoch milliseconds, frequency as the spinner index, and ownerName as
            // the place_id value loadEvent read.
            Evento evento = new Evento(name, description, userId, address, this.startCalendar.getTimeInMillis(), this.endCalendar.getTimeInMillis(), this.placeName, this.imageUrl, this.ownerName, this.frequency);
            // setValue overwrites the whole event node with this object, so the edit replaces the
            // stored event rather than merging into it.
            this.rootRef.child("eventos").child(this.eventKey).setValue(evento);
            // Marks the event as belonging to the current user under users/uid/eventos.
            this.rootRef.child("users").child(userId).child("eventos").child(this.eventKey).setValue(true);
            LatLng latLng = this.location;
            // Without a geocoded location the GeoFire write is skipped, and any earlier GeoFire
            // entry for this key is left as it was.
            if (latLng != null) {
                double latitude = latLng.latitude;
                double longitude = latLng.longitude;
                geoFire.setLocation(this.eventKey, new GeoLocation(latitude, longitude));
            }

            // The event list is opened without finishing this activity. downloadUri is cleared so
            // that onStart and handleCurrentUser do not save the same upload again.
            this.startActivity(new Intent(this, MainIgrejasActivity.class));
            this.downloadUri = null;
        } else {
            // Each missing field prepends its label and ", " to the text so far. Labels therefore
            // appear in reverse order of the checks, with a trailing comma. Example: an empty
            // description and no place name give "place, description, " after the invalid-form
            // message and a space.
            String missing = "";
            if (this.nameEditText.getText().toString().length() == 0) {
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append(this.getString(R.string.hint_event_title));
                nameBuilder.append(", ");
                missing = nameBuilder.toString();
            }

            // missing and message take turns as the running text; each step must build on the
            // other variable's latest value, or earlier labels are lost.
            String message = missing;
            if (this.descriptionEditText.getText().toString().length() == 0) {
                StringBuilder descriptionBuilder = new StringBuilder();
                descriptionBuilder.append(this.getString(R.string.hint_event_description));
                descriptionBuilder.append(", ");
                descriptionBuilder.append(missing);
                message = descriptionBuilder.toString();
            }

            missing = message;
            if (this.addressEditText.getText().toString().length() == 0) {
                StringBuilder addressBuilder = new StringBuilder();
                addressBuilder.append(this.getString(R.string.hint_event_address));
                addressBuilder.append(", ");
                addressBuilder.append(message);
                missing = addressBuilder.toString();
            }

            message = missing;
            if (this.startCalendar == null) {
                StringBuilder startBuilder = new StringBuilder();
                startBuilder.append(this.getString(R.string.hint_event_init_date));
                startBuilder.append(", ");
                startBuilder.append(missing);
                message = startBuilder.toString();
            }

            missing = message;
            if (this.endCalendar == null) {
                StringBuilder endBuilder = new StringBuilder();
                endBuilder.append(this.getString(R.string.hint_event_end_date));
                endBuilder.append(", ");
                endBuilder.append(message);
                missing = endBuilder.toString();
            }

            message = missing;
            if (this.placeName == null || this.placeName.length() == 0) {
                StringBuilder placeBuilder = new StringBuilder();
                placeBuilder.append(this.getString(R.string.hint_event_place_name));
                placeBuilder.append(", ");
                placeBuilder.append(missing);
                message = placeBuilder.toString();
            }

            StringBuilder textBuilder = new StringBuilder();
            textBuilder.append(this.getString(R.string.message_invalid_form));
            textBuilder.append(" ");
            textBuilder.append(message);
            Snackbar.make(this.nameEditText.getRootView(), textBuilder.toString(), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * This blocks the calling thread during the Geocoder lookup, so the save button calls it on a
     * thread of its own. It asks for up to 5 matches but uses only the first. It returns null when
     * nothing matches or the lookup throws IOException.
     */
    public LatLng geocodeAddress(Context context, String address) {
        Geocoder geocoder = new Geocoder(context);

        LatLng latLng;
        try {
            List<Address> addresses = geocoder.getFromLocationName(address, 5);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }

            Address first = addresses.get(0);
            latLng = new LatLng(first.getLatitude(), first.getLongitude());
        } catch (IOException e) {
            latLng = null;
        }

        return latLng;
    }

    /**
     * Fits the longer image side to the screen width, then decodes with a matching sample size.
     * Example: a 4000x3000 image on a 1080-pixel-wide screen gives scale 1080/4000=0.27 and a
     * request of 1080x810. Both ratios are round(3.7)=4, so inSampleSize is 4 and the decoded
     * image is about 1000x750.
     */
    Bitmap loadScaledBitmap(Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        // widthPixels is the width of the default display in its current orientation.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        InputStream stream;

        int height;
        int width;
        try {
            stream = this.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stream = null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: it fills options with the image size without allocating pixels.
        BitmapFactory.decodeStream(stream, null, options);
        closeQuietly(stream);
        width = options.outWidth;
        height = options.outHeight;

        try {
            stream = this.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        closeQuietly(stream);

        // Scale so that the longer side fits the screen width
        Bitmap bitmap;
        float scale;
        computeScale: {
            scale = 1.0F;
            float longSide;
            float maxSide;
            // A portrait image uses its height as the long side. A square image takes the width
            // branch, which gives the same scale.
            if (width < height) {
                longSide = (float)height;
                maxSide = (float)screenWidth * 1.0F;
                if (longSide > maxSide) {
                    scale = maxSide / (1.0F * longSide);
                    break computeScale;
                }
            } else {
                longSide = (float)width;
                maxSide = (float)screenWidth * 1.0F;
                if (longSide > maxSide) {
                    scale = maxSide / (1.0F * longSide);
                    break computeScale;
                }
            }

        }
        // When the image already fits, scale stays 1 and the request equals the original size, so
        // the sample size is 1.
        bitmap = decodeSampledBitmap(this, uri, (int)((float)width * scale), (int)((float)height * scale));
        return bitmap;
    }

    /**
     * Handles the image picker result: it records the URI, then builds a scaled, EXIF-rotated
     * preview.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Storage#AddEvent", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        // 101 is the request code launchImagePicker uses; other request codes are ignored.
        if (requestCode == 101) {
            // A cancelled pick also shows the toast and leaves fileUri and the preview unchanged.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Taking picture failed.", Toast.LENGTH_SHORT).show();
                return;
            }

            // fileUri is replaced before decoding. If the decode below throws, the empty catch
            // keeps the old preview, but the save button still uploads this newly picked file.
            this.fileUri = data.getData();
            Log.d("Storage#AddEvent", "onActivityResult:" + this.fileUri);
            if (this.fileUri != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap bitmap = this.loadScaledBitmap(this.fileUri);
                    // EXIF is read from a fresh stream because loadScaledBitmap has already closed
                    // its own.
                    InputStream stream = this.getContentResolver().openInputStream(this.fileUri);

                    int orientation = (new ExifInterface(stream)).getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
                    closeQuietly(stream);

                    // ROTATE_180, ROTATE_90 and ROTATE_270 turn the bitmap that far. Any other
                    // value, including the default 0 when the tag is absent, keeps the bitmap as
                    // decoded.
                    if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                        if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                            if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                                this.selectedBitmap = bitmap;
                            } else {
                                this.selectedBitmap = rotateBitmap(bitmap, 270.0F);
                            }
                        } else {
                            this.selectedBitmap = rotateBitmap(bitmap, 90.0F);
                        }
                    } else {
                        this.selectedBitmap = rotateBitmap(bitmap, 180.0F);
                    }

                    StringBuilder logBuilder = new StringBuilder();
                    logBuilder.append("onActivityResult:2");
                    logBuilder.append(this.selectedBitmap);
                    Log.d("Storage#AddEvent", logBuilder.toString());
                    // Shows the preview area in place of the placeholder field.
                    this.eventImage.setVisibility(View.VISIBLE);
                    this.imagePlaceholder.setVisibility(View.GONE);
                    this.eventImage.setImageBitmap(this.selectedBitmap);
                } catch (Exception e) {
                }
            } else {
                Log.w("Storage#AddEvent", "File URI is null");
            }
        }

    }

    /**
     * Sets up the theme, views, Firebase references and listeners. It then starts loading the
     * event, restores pending URIs and creates the transfer receiver.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.backupManager = new BackupManager(this);
        this.preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
        this.preferencesEditor = this.preferences.edit();
        // Theme choice comes from key "modo" in the "Options" preferences. Values of 1 and up map
        // through ThemeUtils; 0 keeps the manifest theme. It is set before super.onCreate and
        // setContentView so the inflated views use it.
        this.themeMode = this.preferences.getInt("modo", 0);
        if (this.themeMode >= 1) {
            this.setTheme(ThemeUtils.getThemeForMode(this.themeMode, false));
        }

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_event);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.auth = FirebaseAuth.getInstance();
        // The root reference is used for the event and user-index writes; GeoFire gets its own
        // reference.
        this.rootRef = FirebaseDatabase.getInstance().getReference();
        this.geoFireRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
        this.saveButton = (Button)this.findViewById(R.id.save_button);
        this.nameEditText = (EditText)this.findViewById(R.id.title_input_text);
        this.descriptionEditText = (EditText)this.findViewById(R.id.description_input_text);
        this.dateLayout = (LinearLayout)this.findViewById(R.id.extra_layout);
        this.timeLayout = (LinearLayout)this.findViewById(R.id.hint_layout);
        this.imageLayout = (LinearLayout)this.findViewById(R.id.add_photo_layout);
        this.startDateLayout = (LinearLayout)this.findViewById(R.id.init_data_layout);
        this.endDateLayout = (LinearLayout)this.findViewById(R.id.end_data_layout);
        this.addressEditText = (EditText)this.findViewById(R.id.address_text);
        this.placeNameEditText = (EditText)this.findViewById(R.id.place_name_text);
        this.imagePlaceholder = (EditText)this.findViewById(R.id.photo_text);
        this.startDateTimeText = (TextView)this.findViewById(R.id.date_init_text);
        this.endDateTimeText = (TextView)this.findViewById(R.id.date_end_text);
        this.eventImage = (ImageView)this.findViewById(R.id.image_preview);
        Spinner spinner = (Spinner)this.findViewById(R.id.category_spinner);
        this.frequencySpinner = spinner;
        // frequency follows the selected position. setSelection in loadEvent also fires this
        // listener with the same value.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EditEventActivity.this.frequency = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // loadEvent is asynchronous, so the form fills only when the database answers. Without
        // extras, eventKey stays null and nothing is loaded.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.eventKey = extras.getString("key");
            this.loadEvent(this.eventKey);
        }

        this.startDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditEventActivity.this.showStartDateDialog();
            }
        });
        this.endDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditEventActivity.this.showEndDateDialog();
            }
        });
        this.imageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditEventActivity.this.launchImagePicker();
            }
        });
        this.imagePlaceholder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditEventActivity.this.launchImagePicker();
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The user is captured at click time and used only for a save without an image.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // placeName is taken from the field at each click, replacing the value loadEvent
                // set, so it is a string here and never null.
                EditEventActivity.this.placeName = EditEventActivity.this.placeNameEditText.getText().toString();
                final EditEventActivity activity = EditEventActivity.this;
                final String address = activity.addressEditText.getText().toString();
                // The lookup may go to the network, so it runs off the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        // Geocoding runs on this worker thread. The result is posted back through
                        // runOnUiThread because the views and fields below belong to the UI
                        // thread.
                        final LatLng found = activity.geocodeAddress(activity, address);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.location = found;
                                // These are the same conditions saveEvent checks, minus its null
                                // test on placeName, since placeName was just read from the text
                                // field.
                                if (EditEventActivity.this.nameEditText.getText().toString().length() != 0 && EditEventActivity.this.descriptionEditText.getText().toString().length() != 0 && EditEventActivity.this.addressEditText.getText().toString().length() != 0 && EditEventActivity.this.startCalendar != null && EditEventActivity.this.endCalendar != null && EditEventActivity.this.placeName.length() != 0) {
                                    // With a picked image, the save waits for the upload broadcast
                                    // to bring its URL; otherwise it saves now with the stored
                                    // imageUrl.
                                    if (EditEventActivity.this.fileUri != null) {
                                        EditEventActivity.this.uploadFromUri(EditEventActivity.this.fileUri);
                                    } else {
                                        EditEventActivity.this.saveEvent(user.getUid());
                                    }
                                } else {
                                    // Builds the same reversed list of missing labels as
                                    // saveEvent.
                                    String missing = "";
                                    if (EditEventActivity.this.nameEditText.getText().toString().length() == 0) {
                                        StringBuilder nameBuilder = new StringBuilder();
                                        nameBuilder.append(EditEventActivity.this.getString(R.string.hint_event_title));
                                        nameBuilder.append(", ");
                                        missing = nameBuilder.toString();
                                    }

                                    String message = missing;
                                    if (EditEventActivity.this.descriptionEditText.getText().toString().length() == 0) {
                                        StringBuilder descriptionBuilder = new StringBuilder();
                                        descriptionBuilder.append(EditEventActivity.this.getString(R.string.hint_event_description));
                                        descriptionBuilder.append(", ");
                                        descriptionBuilder.append(missing);
                                        message = descriptionBuilder.toString();
                                    }

                                    missing = message;
                                    if (EditEventActivity.this.addressEditText.getText().toString().length() == 0) {
                                        StringBuilder addressBuilder = new StringBuilder();
                                        addressBuilder.append(EditEventActivity.this.getString(R.string.hint_event_address));
                                        addressBuilder.append(", ");
                                        addressBuilder.append(message);
                                        missing = addressBuilder.toString();
                                    }

                                    message = missing;
                                    if (EditEventActivity.this.startCalendar == null) {
                                        StringBuilder startBuilder = new StringBuilder();
                                        startBuilder.append(EditEventActivity.this.getString(R.string.hint_event_init_date));
                                        startBuilder.append(", ");
                                        startBuilder.append(missing);
                                        message = startBuilder.toString();
                                    }

                                    missing = message;
                                    if (EditEventActivity.this.endCalendar == null) {
                                        StringBuilder endBuilder = new StringBuilder();
                                        endBuilder.append(EditEventActivity.this.getString(R.string.hint_event_end_date));
                                        endBuilder.append(", ");
                                        endBuilder.append(message);
                                        missing = endBuilder.toString();
                                    }

                                    message = missing;
                                    if (EditEventActivity.this.placeName.length() == 0) {
                                        StringBuilder placeBuilder = new StringBuilder();
                                        placeBuilder.append(EditEventActivity.this.getString(R.string.hint_event_place_name));
                                        placeBuilder.append(", ");
                                        placeBuilder.append(missing);
                                        message = placeBuilder.toString();
                                    }

                                    StringBuilder textBuilder = new StringBuilder();
                                    textBuilder.append(EditEventActivity.this.getString(R.string.message_invalid_form));
                                    textBuilder.append(" ");
                                    textBuilder.append(message);
                                    Snackbar.make(EditEventActivity.this.nameEditText.getRootView(), textBuilder.toString(), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }).start();

            }
        });
        // Pending URIs come back before onNewIntent and onStart run, so a download URL held before
        // recreation is saved in onStart.
        if (savedInstanceState != null) {
            this.fileUri = (Uri)savedInstanceState.getParcelable("key_file_uri");
            this.downloadUri = (Uri)savedInstanceState.getParcelable("key_download_url");
        }

        // The launch intent is routed through onNewIntent, so an intent that already carries
        // extra_download_url is handled like an upload broadcast.
        this.onNewIntent(this.getIntent());
        // Receives results broadcast by the upload and download services
        this.transferReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.d("Storage#AddEvent", "onReceive:" + intent);
                // The progress dialog is hidden for every action, including errors.
                EditEventActivity.this.hideProgressDialog();
                String action = intent.getAction();
                switch (action) {
                    case "upload_completed":
                    case "upload_error":
                        // Both upload outcomes go through handleDownloadIntent, so the event is
                        // saved only when the intent carries a download URL.
                        EditEventActivity.this.handleDownloadIntent(intent);
                        break;
                    case "download_error":
                        EditEventActivity.this.showAlertDialog("Error", String.format(Locale.getDefault(), "Failed to download from %s", intent.getStringExtra("extra_download_path")));
                        break;
                    case "download_completed":
                        // Falls back to 0 when the byte count extra is absent.
                        long bytesDownloaded = intent.getLongExtra("extra_bytes_downloaded", 0L);
                        EditEventActivity.this.showAlertDialog(EditEventActivity.this.getString(R.string.download_success), String.format(Locale.getDefault(), "%d bytes downloaded from %s", bytesDownloaded, intent.getStringExtra("extra_download_path")));
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Reads the event once, with no lasting listener. onCancelled does nothing, so a failed read
     * leaves the form empty.
     */
    public void loadEvent(String key) {
        this.rootRef.child("eventos").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onCancelled(DatabaseError error) {
            }

            public void onDataChange(DataSnapshot snapshot) {
                Evento evento = snapshot.getValue(Evento.class);
                // frequency is set before setSelection so the field is right even if the spinner
                // listener does not fire.
                EditEventActivity.this.frequency = evento.freq;
                EditEventActivity.this.nameEditText.setText(evento.nome);
                EditEventActivity.this.descriptionEditText.setText(evento.desc);
                EditEventActivity.this.placeNameEditText.setText(evento.place_name);
                EditEventActivity.this.addressEditText.setText(evento.endereco);
                EditEventActivity.this.frequencySpinner.setSelection(EditEventActivity.this.frequency);
                // Stored times are epoch milliseconds. The dialogs later seed their pickers from
                // these dates.
                EditEventActivity.this.startDate = new Date(evento.dataini);
                EditEventActivity.this.endDate = new Date(evento.datafim);
                Locale locale = Locale.getDefault();
                // Shows the loaded times with a long date and short time in the default locale.
                // Choosing a new time in a dialog replaces the label with that dialog's own
                // pattern.
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);
                String startText = dateFormat.format(EditEventActivity.this.startDate);
                String endText = dateFormat.format(EditEventActivity.this.endDate);
                EditEventActivity.this.startDateTimeText.setText(startText);
                EditEventActivity.this.endDateTimeText.setText(endText);
                // Only a stored URL triggers the background image fetch. imageUrl keeps it so a
                // save without a new image writes it back.
                if (evento.url_image != null) {
                    EditEventActivity.this.imageUrl = evento.url_image;
                    EditEventActivity activity = EditEventActivity.this;
                    (activity.new ImageDownloadTask(activity.eventImage)).execute(new String[]{evento.url_image});
                }

                Calendar start = Calendar.getInstance();
                start.setTime(EditEventActivity.this.startDate);
                Calendar end = Calendar.getInstance();
                end.setTime(EditEventActivity.this.endDate);
                // Filling both calendars lets an unchanged form pass the save checks without
                // opening the dialogs.
                EditEventActivity.this.startCalendar = start;
                EditEventActivity.this.endCalendar = end;
                EditEventActivity.this.placeName = evento.place_name;
                // ownerName comes from place_id and is written back as the Evento owner value on
                // save.
                EditEventActivity.this.ownerName = evento.place_id;
            }
        });
    }

    /**
     * Acts only on intents carrying extra_download_url. onCreate also calls it for the launch
     * intent.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("extra_download_url")) {
            this.handleDownloadIntent(intent);
        }

    }

    /**
     * The toolbar's up arrow, android.R.id.home, behaves like the back button; other items go to
     * the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            this.onBackPressed();
            return true;
        }
    }

    /**
     * Both URIs are saved so a recreated activity can still upload a picked file or save a
     * finished upload; onCreate restores them.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_file_uri", this.fileUri);
        outState.putParcelable("key_download_url", this.downloadUri);
    }

    /**
     * handleCurrentUser runs before the receiver is registered, so a held downloadUri is saved on
     * each start. The same receiver listens to both the download and upload filters.
     */
    public void onStart() {
        super.onStart();
        this.handleCurrentUser(this.auth.getCurrentUser());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(this.transferReceiver, MyDownloadService.createDownloadFilter());
        manager.registerReceiver(this.transferReceiver, MyUploadService.createUploadFilter());
    }

    /**
     * One unregister call removes the receiver from both filters it was registered with.
     */
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.transferReceiver);
    }

    /**
     * Fetches the stored event image from its URL and decodes it at full size off the main thread.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only the first URL is used. Any failure, network or decode, is logged and yields a null
         * bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];

            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        /**
         * Runs on the UI thread. It shows the image area and sets the bitmap; a null bitmap leaves
         * the view empty. loadEvent passes eventImage as imageView, so both refer to the same view
         * there.
         */
        protected void onPostExecute(Bitmap bitmap) {
            EditEventActivity.this.eventImage.setVisibility(View.VISIBLE);
            EditEventActivity.this.imagePlaceholder.setVisibility(View.GONE);
            this.imageView.setImageBitmap(bitmap);
        }
    }
}
