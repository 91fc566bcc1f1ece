/*
 * Lets a signed-in user create a church event and save it to the Firebase Realtime Database under
 * a key pushed once in onCreate. A form collects title, description, place name, address, start
 * and end date-times, a category and an optional photo. The save click geocodes the address on a
 * worker thread and then validates the form on the UI thread. With no photo it calls saveEvent
 * directly. With a photo it starts MyUploadService and waits for a local broadcast, whose download
 * URL passes through readDownloadExtras and showUploadedImage into saveEvent. A picked image is
 * decoded down-sampled to about the screen width and rotated by its EXIF orientation for the
 * preview.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Evento;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyDownloadService;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.adapters2.ThemeUtils;

public class AddEventActivity extends AppCompatActivity {

    private static final String TAG = "Storage#AddEvent";

    // Key for saving the file name to SaveInstanceState
    private static final String KEY_FILE_URI = "key_file_uri";
    private static final String KEY_DOWNLOAD_URL = "key_download_url";

    private FirebaseAuth auth;
    /**
     * Key pushed under eventos in onCreate. The upload service, the event node, the user's index
     * and the GeoFire entry all use it, so one activity instance writes one event, and a recreated
     * activity pushes a fresh key.
     */
    String eventKey;
    String tag;
    Button saveButton;
    Button dateButton;
    EditText titleInput;
    EditText descriptionInput;
    EditText placeInput;
    EditText addressInput;
    EditText photoField;
    TextView startDateText;
    TextView endDateText;
    ImageView imagePreview;
    /**
     * Set only by the second press in the start picker dialog and null until then. A null value
     * blocks saving and also keeps the end picker from opening.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    String placeName;
    Spinner categorySpinner;
    /**
     * Zero-based position of the selected spinner item, stored as is in the Evento.
     */
    Integer category;
    /**
     * Result of geocoding the address field, refreshed on every save click; null blocks saving.
     */
    LatLng location;
    LinearLayout extraLayout;
    LinearLayout hintLayout;
    LinearLayout photoLayout;
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    private CoordinatorLayout coordinatorLayout;
    DatePicker datePicker;
    RelativeLayout timePickerLayout;
    TimePicker timePicker;
    TextView pickedDateText;
    Bitmap selectedImage = null;
    int imageSampleSize = 1;
    int imageMaxSize = 10;
    /**
     * Broadcast receiver for download and upload intents
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Download URL of the uploaded image and URI of the picked file
     **/
    private Uri mDownloadUrl = null;
    /**
     * Set when an image is picked. A non-null value at save time sends the save through the upload
     * instead of a direct saveEvent call.
     */
    private Uri mFileUri = null;
    private ProgressDialog mProgressDialog;
    private DatabaseReference mDatabase;
    private DatabaseReference mGeofireDatabase;
    private BackupManager backupManager;
    /**
     * Child name used for the event node and the per-user index, and passed to the upload service.
     */
    private String mEventsChildPath = "eventos";

    private SharedPreferences oPreferencias;
    private SharedPreferences.Editor oEditorPreferencias;
    Integer modo;

    /**
     * Picks the down-sampling factor from a bounds-only decode by taking the smaller of the two
     * per-side ratios. Example: 4000x3000 requested at 1000x750 gives 4 and 4, so 4. 3000x2000
     * requested at 1000x1000 gives 3 for width and 2 for height, so 2. The factor stays 1 when the
     * image already fits both bounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Each is the dimension divided by its request, rounded to the nearest integer, so
            // 3700/1000 becomes 4.
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // For non-square images to be fully decoded in one dimension you'll need different sample sizes
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes because the first read consumes the stream. Pass one reads only the
     * bounds into options, and pass two decodes the pixels with the computed inSampleSize. Each
     * pass uses a freshly opened stream, closed through EditEventActivity.closeQuietly. A URI that
     * cannot be opened is logged and the stream is left null.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uriToDecode, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only mode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uriToDecode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(stream, null, options);
        EditEventActivity.closeQuietly(stream);


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);


        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Reopened because the first pass read through the previous stream.
        try {
            stream = context.getContentResolver().openInputStream(uriToDecode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stream = null;
        }
        //noinspection UnnecessaryLocalVariable
        Bitmap bi = BitmapFactory.decodeStream(stream, null, options);
        EditEventActivity.closeQuietly(stream);
        return bi;
    }

    /**
     * Builds a Date from the picker's day, month and year, with the time of day taken from now;
     * only the date part is formatted by callers. DatePicker months are zero-based like
     * Calendar's, so they pass straight through.
     */
    public static Date getDateFromPicker(DatePicker datePickerA) {
        int day = datePickerA.getDayOfMonth();
        int month = datePickerA.getMonth();
        int year = datePickerA.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Combines both pickers into one Calendar with seconds set to zero. Calendar.set does not
     * reset milliseconds, so they keep the value from the moment of the call.
     */
    public static Calendar getCalendarFromPickers(DatePicker datePickerA, TimePicker timePickerA) {
        int day = datePickerA.getDayOfMonth();
        int month = datePickerA.getMonth();
        int year = datePickerA.getYear();

        int hour;
        int minute;
        // getHour and getMinute exist from API 23, so older devices use the deprecated getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePickerA.getHour();
            minute = timePickerA.getMinute();
        } else {
            hour = timePickerA.getCurrentHour();
            minute = timePickerA.getCurrentMinute();
        }

        Calendar calendar = Calendar.getInstance();
        // Month stays zero-based here as well: picking March gives month 2, which Calendar reads
        // as March.
        calendar.set(year, month, day, hour, minute, 0);
        return calendar;
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Opens the system content chooser filtered to images. The pick returns to onActivityResult.
     */
    private void pickImage() {
        Log.d(TAG, "launchCamera");

        // Pick an image from storage
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 101 must match the check in onActivityResult.
        startActivityForResult(intent, 101);
    }

    /**
     * Called from onNewIntent and from both upload broadcasts. It overwrites both URIs from the
     * extras, so an intent without extra_download_url leaves mDownloadUrl null and
     * showUploadedImage then does nothing.
     */
    private void readDownloadExtras(Intent intent) {
        mDownloadUrl = intent.getParcelableExtra("extra_download_url");
        mFileUri = intent.getParcelableExtra("extra_file_uri");

        showUploadedImage(auth.getCurrentUser());
    }

    /**
     * Shows a two-step dialog on one layout. The first accept press hides the date picker, shows
     * the time picker and previews the chosen date. The second press builds startCalendar from
     * both pickers, writes it to startDateText and closes the dialog. Cancel closes without
     * touching startCalendar. Any exception is swallowed, so a failure simply shows no dialog.
     */
    private void showStartDatePicker() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.date_picker_dialog);

            final View dialogCancel = (Button) dialog.findViewById(R.id.cancel_date_picker_button);

            dateButton = (Button) dialog.findViewById(R.id.accept_date_picker_button);
            dateButton.setText("Definir Data Inicial");

            datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
            // One second is taken off now so today stays selectable while past days are blocked.
            datePicker.setMinDate(System.currentTimeMillis() - 1000);
            timePickerLayout = (RelativeLayout) dialog.findViewById(R.id.time_picker_layout);
            pickedDateText = (TextView) dialog.findViewById(R.id.picked_date_text);
            timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
            timePicker.setIs24HourView(true);
            datePicker.setVisibility(View.VISIBLE);
            timePickerLayout.setVisibility(View.INVISIBLE);
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The picker widgets and button live in fields shared with the end picker, so this
            // handler reads whichever dialog filled them last.
            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date picker's visibility tells which step the dialog is on.
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        timePickerLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);
                        DateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd - yyyy");
                        String formatedDate = dateFormat.format(getDateFromPicker(datePicker));
                        pickedDateText.setText(formatedDate);
                        dateButton.setText("Definir Hora Inicial");
                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy");
                        startCalendar = getCalendarFromPickers(datePicker, timePicker);
                        String formatedDate = dateFormat.format(startCalendar.getTime());
                        startDateText.setText(formatedDate);
                        dialog.dismiss();
                    }

                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same two-step flow as showStartDatePicker, writing endCalendar and endDateText instead.
     * startCalendar must be set first: otherwise reading it for the minimum date throws, the empty
     * catch swallows that, and no dialog appears.
     */
    private void showEndDatePicker() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.date_picker_dialog);

            final View dialogCancel = (Button) dialog.findViewById(R.id.cancel_date_picker_button);

            dateButton = (Button) dialog.findViewById(R.id.accept_date_picker_button);
            dateButton.setText("Definir Data Final");

            datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
            // Only the date is bounded by the start; the time step has no minimum.
            datePicker.setMinDate(startCalendar.getTimeInMillis());
            timePickerLayout = (RelativeLayout) dialog.findViewById(R.id.time_picker_layout);
            pickedDateText = (TextView) dialog.findViewById(R.id.picked_date_text);
            timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
            timePicker.setIs24HourView(true);
            datePicker.setVisibility(View.VISIBLE);
            timePickerLayout.setVisibility(View.INVISIBLE);

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        timePickerLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd - yyyy");
                        String formatedDate = dateFormat.format(getDateFromPicker(datePicker));
                        pickedDateText.setText(formatedDate);
                        dateButton.setText("Definir Hora Final");
                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy");
                        endCalendar = getCalendarFromPickers(datePicker, timePicker);
                        String formatedDate = dateFormat.format(endCalendar.getTime());
                        endDateText.setText(formatedDate);
                        dialog.dismiss();
                        Log.v("Data inicial:", startCalendar.getTimeInMillis() + "");
                        Log.v("Data Final:", endCalendar.getTimeInMillis() + "");
                    }

                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new bitmap built through the rotation matrix. createBitmap sizes the output to the
     * rotated bounds, so 90 or 270 degrees swap width and height, and filtering smooths the
     * resampled pixels.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    private void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Reuses one indeterminate dialog across calls and only changes its message. dismissProgress
     * hides it when a service broadcast arrives.
     */
    private void showProgress(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Saves once an upload has produced a download URL, and does nothing when there is none.
     * Before saveEvent runs, it shows the preview and hides the URI text field. Called from
     * readDownloadExtras, onStart and uploadFromUri.
     */
    private void showUploadedImage(FirebaseUser user) {
        if (mDownloadUrl != null) {
            imagePreview.setVisibility(View.VISIBLE);
            photoField.setVisibility(View.GONE); // Hide uri TextView
            saveEvent(user.getUid());
        }
    }

    /**
     * Starts the photo path of a save. It stores the URI, calls showUploadedImage while any
     * earlier download URL is still held, then clears that URL. The intent gives MyUploadService
     * the file, the event key and the child name, with action action_upload.
     */
    private void uploadFromUri(Uri fileUri) {
        Log.d(TAG, "uploadFromUri:src:" + fileUri.toString());

        // Save the File URI
        mFileUri = fileUri;

        // Clear the last download, if any
        showUploadedImage(auth.getCurrentUser());
        // Cleared after the call above, so the new URL arrives only through the upload broadcast.
        mDownloadUrl = null;

        // Start MyUploadService to upload the file
        startService(new Intent(this, MyUploadService.class)
                .putExtra("extra_file_uri", fileUri)
                .putExtra("extra_file_key", eventKey)
                .putExtra("extra_child_name", mEventsChildPath)
                .setAction("action_upload"));

        // Show loading spinner
        showProgress(getString(R.string.progress_uploading));
    }

    /**
     * Writes the event only when title, description and address are filled, both dates are chosen,
     * the place name is non-empty and a location exists. An empty imageUri is stored when nothing
     * was uploaded. Three writes share eventKey: the Evento under eventos, a true flag under
     * users/<uid>/eventos, and a GeoFire point. The method then opens MainIgrejasActivity and
     * clears mDownloadUrl, so a later showUploadedImage call does nothing.
     */
    private void saveEvent(String userId) {
        Evento evento;

        GeoFire geoFire = new GeoFire(mGeofireDatabase);

        String imageUri = "";
        if (mDownloadUrl != null) {
            imageUri = mDownloadUrl.toString();
        }

        if (titleInput.getText().toString().length() != 0 && descriptionInput.getText().toString().length() != 0 &&
            addressInput.getText().toString().length() != 0 && startCalendar != null && endCalendar != null && placeName != null && placeName.length() != 0 && location != null) {

            /*** Salvar Evento ***/
            evento = new Evento(titleInput.getText().toString(), descriptionInput.getText().toString(), userId,
                    addressInput.getText().toString(), startCalendar.getTimeInMillis(),
                    endCalendar.getTimeInMillis(), placeName, imageUri, tag, category);
            // setValue replaces the whole node at this key.
            mDatabase.child(mEventsChildPath).child(eventKey).setValue(evento);

            /*** Salvar dados de Perfil de Usuário ***/

            // Conta os eventos criados pelo usuário e salva o envento na geofire
            mDatabase.child("users").child(userId).child(mEventsChildPath).child(eventKey).setValue(true);

            // GeoFire stores the point under the event key, so a location query yields keys that
            // index into eventos.
            geoFire.setLocation(eventKey, new GeoLocation(location.latitude, location.longitude));

            Intent intent = new Intent(this, MainIgrejasActivity.class);
            startActivity(intent);
            mDownloadUrl = null;
        } else {
            // Each missing field's hint goes in front of the text built so far, so the list reads
            // in reverse check order. With title and address empty, the result is "<address hint>,
            // <title hint>, ". A null location adds no name, so a failed geocode with all fields
            // filled shows the prefix alone.
            String fieldsErrorMessage = "";
            if (titleInput.getText().toString().length() == 0) {
                fieldsErrorMessage = getString(R.string.hint_event_title) + ", ";
            }
            if (descriptionInput.getText().toString().length() == 0) {
                fieldsErrorMessage = getString(R.string.hint_event_description) + ", " + fieldsErrorMessage;
            }
            if (addressInput.getText().toString().length() == 0) {
                fieldsErrorMessage = getString(R.string.hint_event_address) + ", " + fieldsErrorMessage;
            }
            if (startCalendar == null) {
                fieldsErrorMessage = getString(R.string.hint_event_init_date) + ", " + fieldsErrorMessage;
            }
            if (endCalendar == null) {
                fieldsErrorMessage = getString(R.string.hint_event_end_date) + ", " + fieldsErrorMessage;
            }
            if (placeName == null || placeName.length() == 0) {
                fieldsErrorMessage = getString(R.string.hint_event_place_name) + ", " + fieldsErrorMessage;
            }

            Snackbar.make(coordinatorLayout, getString(R.string.message_invalid_form) + " " + fieldsErrorMessage, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the platform Geocoder for up to five matches and takes the first. A null list returns
     * null. An empty list throws on get(0), as does a geocoder failure, and the empty catch then
     * leaves latLng null. The lookup may block on the network, which is why the save click calls
     * it off the main thread.
     */
    public LatLng geocodeAddress(Context context, String addressStr) {
        Geocoder geocoder = new Geocoder(context);
        LatLng latLng = null;
        try {
            List<Address> addresses = geocoder.getFromLocationName(addressStr, 5);
            if (addresses == null) {
                return null;
            }

            // Lets take first possibility from the all possibilities.
            Address address = addresses.get(0);
            latLng = new LatLng(
                    address.getLatitude(),
                    address.getLongitude()
            );

        } catch (Exception ex) {
        }

        return latLng;
    }

    /**
     * Decodes a picked image so its longer side fits the screen width. A bounds-only pass gives
     * the size, a scale factor is chosen, and decodeSampledBitmap does the down-sampled decode.
     * Example: a 3000x4000 portrait on a 1080-pixel-wide screen gives 1080/4000 = 0.27, a request
     * of 810x1080 and a sample size of 4, so about 750x1000 is decoded. Images already within the
     * width keep a factor of 1.
     */
    Bitmap loadScaledBitmap(Uri fileUri) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float screenWidth = displaymetrics.widthPixels;

        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(stream, null, bounds);
        EditEventActivity.closeQuietly(stream);

        float imageWidth = bounds.outWidth;
        float imageHeight = bounds.outHeight;


        float scaleFactor = 1.0f;

        // Portrait images are bounded by their height and all others by their width, both against
        // the screen width.
        if (imageWidth < imageHeight) {
            if (imageHeight > screenWidth)
                scaleFactor = screenWidth / (imageHeight * 1.0f);
        } else if ((imageWidth > screenWidth)) {
            scaleFactor = screenWidth / (imageWidth * 1.0f);
        }


        try {
            stream = getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        EditEventActivity.closeQuietly(stream);
        return AddEventActivity.decodeSampledBitmap(this, fileUri, (int) (imageWidth * scaleFactor), (int) (imageHeight * scaleFactor));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        // Only request code 101 is handled; any result other than OK shows a failure toast.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {

                // The content URI returned by the chooser; it is kept so the save click can upload
                // it.
                mFileUri = data.getData();


                Log.d(TAG, "onActivityResult:" + mFileUri);
                if (mFileUri != null) {

                    try {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap rawBitmap = loadScaledBitmap(mFileUri);
                        // EXIF is read from its own stream because the decode helpers close
                        // theirs. Any failure in this block is swallowed and the preview stays as
                        // it was.
                        InputStream in = getContentResolver().openInputStream(mFileUri);
                        ExifInterface ei = new ExifInterface(in);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        in.close();

                        // Only the three plain rotations are handled; mirrored and undefined
                        // orientations show the bitmap unrotated.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                selectedImage = rotateBitmap(rawBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                selectedImage = rotateBitmap(rawBitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                selectedImage = rotateBitmap(rawBitmap, 270);
                                break;
                            default:
                                selectedImage = rawBitmap;
                                break;
                        }

                        Log.d(TAG, "onActivityResult:2" + selectedImage);
                        imagePreview.setVisibility(View.VISIBLE);
                        photoField.setVisibility(View.GONE);
                        imagePreview.setImageBitmap(selectedImage);
                    } catch (Exception e) {
                    }
                } else {
                    Log.w(TAG, "File URI is null");
                }
            } else {
                Toast.makeText(this, "Taking picture failed.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme mode comes from the Options preferences, and zero keeps the manifest theme.
        // setTheme runs before super.onCreate so the theme applies when the layout is inflated.
        backupManager = new BackupManager(this);
        oPreferencias = getSharedPreferences("Options", Context.MODE_PRIVATE);
        oEditorPreferencias = oPreferencias.edit();

        modo = oPreferencias.getInt("modo", 0);
        if(modo >= 1)
            setTheme(ThemeUtils.getThemeForMode(modo, false));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        auth = FirebaseAuth.getInstance();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        // Root reference for the event and user writes; the second reference points at the GeoFire
        // node. push().getKey() only generates a unique key locally, and nothing is written until
        // saveEvent.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mGeofireDatabase = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
        eventKey = mDatabase.child(mEventsChildPath).push().getKey();

        saveButton = (Button) findViewById(R.id.save_button);
        titleInput = (EditText) findViewById(R.id.title_input_text);
        descriptionInput = (EditText) findViewById(R.id.description_input_text);
        extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
        hintLayout = (LinearLayout) findViewById(R.id.hint_layout);
        photoLayout = (LinearLayout) findViewById(R.id.add_photo_layout);
        startDateLayout = (LinearLayout) findViewById(R.id.init_data_layout);
        endDateLayout = (LinearLayout) findViewById(R.id.end_data_layout);
        placeInput = (EditText) findViewById(R.id.place_name_text);
        addressInput = (EditText) findViewById(R.id.address_text);
        photoField = (EditText) findViewById(R.id.photo_text);
        startDateText = (TextView) findViewById(R.id.date_init_text);
        endDateText = (TextView) findViewById(R.id.date_end_text);
        imagePreview = (ImageView) findViewById(R.id.image_preview);
        categorySpinner = (Spinner) findViewById(R.id.category_spinner);


        // Starts at the first position, so a save before any selection stores 0.
        category = 0;
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                category = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        photoField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // The place name is read at click time. The other fields are read again on the UI
                // thread after geocoding, so edits made during the lookup are seen.
                placeName = placeInput.getText().toString();
                final String address = addressInput.getText().toString();
                // The address is geocoded on every save click, off the main thread, as the lookup
                // may go to the network. A null result blocks saving.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each click starts a new thread. The result comes back through
                        // runOnUiThread because views and fields must be touched on the UI thread.
                        final LatLng found = geocodeAddress(AddEventActivity.this, address);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                location = found;
                                // Applies the same checks as saveEvent, plus location. If they
                                // pass, a picked image goes through uploadFromUri and the save
                                // waits for the upload broadcast; otherwise saveEvent runs at
                                // once.
                                if (titleInput.getText().toString().length() == 0 || descriptionInput.getText().toString().length() == 0 ||
                                        addressInput.getText().toString().length() == 0 || startCalendar == null || endCalendar == null || placeName.length() == 0 || location == null) {
                                    String fieldsErrorMessage = "";
                                    if (titleInput.getText().toString().length() == 0) {
                                        fieldsErrorMessage = getString(R.string.hint_event_title) + ", ";
                                    }
                                    if (descriptionInput.getText().toString().length() == 0) {
                                        fieldsErrorMessage = getString(R.string.hint_event_description) + ", " + fieldsErrorMessage;
                                    }
                                    if (addressInput.getText().toString().length() == 0) {
                                        fieldsErrorMessage = getString(R.string.hint_event_address) + ", " + fieldsErrorMessage;
                                    }
                                    if (startCalendar == null) {
                                        fieldsErrorMessage = getString(R.string.hint_event_init_date) + ", " + fieldsErrorMessage;
                                    }
                                    if (endCalendar == null) {
                                        fieldsErrorMessage = getString(R.string.hint_event_end_date) + ", " + fieldsErrorMessage;
                                    }
                                    if (placeName == null || placeName.length() == 0) {
                                        fieldsErrorMessage = getString(R.string.hint_event_place_name) + ", " + fieldsErrorMessage;
                                    }

                                    Snackbar.make(coordinatorLayout, getString(R.string.message_invalid_form) + " " + fieldsErrorMessage, Snackbar.LENGTH_LONG).show();
                                } else {
                                    // Era pra fazer upload da imagem e criar o evento
                                    if(mFileUri != null)
                                        uploadFromUri(mFileUri);
                                    else
                                        saveEvent(user.getUid());
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        // Restores the picked file and any download URL across recreation; a restored URL makes
        // onStart save through showUploadedImage. The launch intent then goes through onNewIntent,
        // which needs auth and the views assigned above.
        if (savedInstanceState != null) {
            mFileUri = savedInstanceState.getParcelable(KEY_FILE_URI);
            mDownloadUrl = savedInstanceState.getParcelable(KEY_DOWNLOAD_URL);
        }

        // Handle a download URL passed in the launching intent
        onNewIntent(getIntent());

        // Handles local broadcasts from both services while the activity is started, hiding the
        // progress dialog first. Download outcomes only show a dialog. Both upload outcomes go to
        // readDownloadExtras, which saves only when a download URL came with the broadcast.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive:" + intent);

                // Hide progress
                dismissProgress();

                switch (intent.getAction()) {
                    case "download_completed":
                        // Get number of bytes downloaded
                        long numBytes = intent.getLongExtra("extra_bytes_downloaded", 0);

                        // Alert success
                        showErrorDialog(getString(R.string.download_success), String.format(Locale.getDefault(),
                                "%d bytes downloaded from %s",
                                numBytes,
                                intent.getStringExtra("extra_download_path")));
                        break;
                    case "download_error":
                        // Alert failure
                        showErrorDialog("Error", String.format(Locale.getDefault(),
                                "Failed to download from %s",
                                intent.getStringExtra("extra_download_path")));
                        break;
                    case "upload_completed":
                    case "upload_error":
                        readDownloadExtras(intent);
                        break;
                }
            }
        };


        // For modes that need it, recolours the navigation and overflow icons and the title to
        // light tones. requireNonNull throws if the toolbar lacks either icon.
        if(ThemeUtils.usesWhiteToolbarIcons(modo)){
            Drawable navIcon = toolbar.getNavigationIcon();
            Objects.requireNonNull(navIcon);
            navIcon.setColorFilter(getResources().getColor(R.color.colorIconLight), PorterDuff.Mode.SRC_ATOP);
            navIcon = toolbar.getOverflowIcon();
            Objects.requireNonNull(navIcon);
            navIcon.setColorFilter(getResources().getColor(R.color.colorIconLight), PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(Color.WHITE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying a download URL are handled.
        if (intent.hasExtra("extra_download_url")) {
            readDownloadExtras(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            // Up navigation starts MainIgrejasActivity and finishes this activity, dropping the
            // unsaved form.
            case android.R.id.home:
                Intent intent = new Intent(this, MainIgrejasActivity.class);
                startActivity(intent);
                this.finish();
                return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Keeps the picked file and any download URL across recreation. The chosen dates, category
        // and location are not stored here.
        out.putParcelable(KEY_FILE_URI, mFileUri);
        out.putParcelable(KEY_DOWNLOAD_URL, mDownloadUrl);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Show the uploaded image if a download URL is present
        showUploadedImage(auth.getCurrentUser());

        // Register receiver for uploads and downloads
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Registered here and removed in onStop, so broadcasts that arrive while the activity is
        // stopped are not received. The showUploadedImage call above can save at once when a
        // download URL is already held.
        manager.registerReceiver(mBroadcastReceiver, MyDownloadService.createDownloadFilter());
        manager.registerReceiver(mBroadcastReceiver, MyUploadService.createUploadFilter());
    }

    @Override
    public void onStop() {
        // One unregister call removes the receiver from both filters it was registered with.
        super.onStop();

        // Unregister download receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

}
