/*
 * Shows a reading certificate whose background image is fetched with Picasso from a base URL plus
 * a path picked by language ("pt" or "en"). When the "tipo" extra is true, it shows the name,
 * date, signature and footer over the certificate image; when it is false, it loads an example
 * image instead. The name comes from the signed-in Firebase user's display name, or from a dialog
 * when there is none. The save menu item renders the certificate layout to a PNG in the external
 * cache and hands it to a share chooser through a FileProvider URI.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import com.pelnevio.bibleoffline_pt_ra.R;
import app.adapters2.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CertificadoActivity extends AppCompatActivity {

    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    Integer themeMode;
    ImageView certificateImage;
    TextView dateText;
    TextView nameText;
    TextView signatureText;
    TextView footerText;
    /**
     * Holds "en" or "pt" and is spliced into the image file names.
     */
    String language;
    /**
     * Prefix for every image URL; it is filled from ThemeUtils in onCreate before any Picasso
     * load.
     */
    String resourceBase="";

    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", this.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up; mode 0 keeps the manifest theme.
        themeMode = prefs.getInt("modo", 0);
        if (themeMode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(themeMode, true));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificado);

        resourceBase = ThemeUtils.getBaseUrl();

        certificateImage = (ImageView) findViewById(R.id.backgroundImageView);
        dateText = findViewById(R.id.dateTextView);
        nameText = findViewById(R.id.nameTextView);
        signatureText = findViewById(R.id.signatureTextView);
        footerText = findViewById(R.id.footerTextView);
        language = "en";

        try {
            String curlang = Locale.getDefault().getLanguage();
            if (curlang!=null) {
                // Any default language code containing "pt" switches to the Portuguese images;
                // every other language, or an exception, leaves "en".
                if (curlang.contains("pt")){
                    language = "pt";
                }
            }
        } catch (Exception e) {
        }

        findViewById(R.id.bottomLayout).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.everythingText)).setVisibility(View.GONE);

        // With no extras at all, no image is loaded and the text views stay as the layout declares
        // them.
        if (getIntent().getExtras()!=null) {
            if (getIntent().getExtras().getBoolean("tipo")) {
                showCertificate();
            }else{
                // For example, language "pt" loads resourceBase +
                // "/res/drawable/certificado/pt_exemplo.jpg", which is the sample shown when
                // "tipo" is false.
                String fullUrl = "/res/drawable/certificado/"+language +"_exemplo.jpg";
                Picasso.get().load(resourceBase+fullUrl).into(certificateImage);
            }
        }

    }






    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_certificado, menu);
        if (ThemeUtils.isDarkMode(themeMode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate() gives this icon its own state, so the white filter does not tint
                    // other users of the same drawable resource.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this,R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                return true;
            // Saving means rendering the layout and opening the share chooser; nothing is kept
            // apart from the cache file.
            case R.id.action_save:
                shareCertificate();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Makes the four overlay texts visible, fills the name and date, then loads the full
     * certificate image for the current language.
     */
    protected void showCertificate() {

        dateText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        signatureText.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);

        FirebaseUser cur = FirebaseAuth.getInstance().getCurrentUser();
        if (cur!=null) {
            if (cur.getDisplayName() != null) {
                nameText.setText(cur.getDisplayName());
            } else {
                // The dialog is non-blocking, so the date and image below are set while it is
                // still open, and the name appears only after OK.
                askName();
            }
        } else {
            askName();
        }


        //formatar o texto da data
        SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy",getResources().getConfiguration().locale);
        // "d MMMM yyyy" gives a day without a leading zero, the full month name in the
        // configuration locale, and a four-digit year.
        String data = df.format(Calendar.getInstance().getTime()); // Current date

        dateText.setText(data);

        String fullUrl = "/res/drawable/certificado/"+language +"_certificado.jpg";
        Picasso.get().load(resourceBase+fullUrl).into(certificateImage);

    }
    /**
     * Prompts for a name in the custom dialog layout. OK copies the typed text, which may be
     * empty, into nameText; Cancel leaves the name as it was.
     */
    protected void askName() {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The first child of the content frame serves only as the parent for layout params,
        // because the dialog view is inflated with attachToRoot false.
        viewGroup = (ViewGroup) viewGroup.getChildAt(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(CertificadoActivity.this);
        View dialogView = LayoutInflater.from(CertificadoActivity.this).inflate(R.layout.customlayoutdialog, viewGroup, false);
        final EditText input = dialogView.findViewById(R.id.nameplace);
        builder.setView(dialogView);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                nameText.setText(input.getText().toString());

            }

        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();

            }

        });

        builder.show();


    }


    /**
     * Captures the certificate view as a bitmap, writes it to "toshare.png" in the external cache,
     * and opens a share chooser. A later call overwrites the same file.
     */
    protected void shareCertificate(){
        try{

            View v1 = findViewById(R.id.certificateLayout);
            v1.setDrawingCacheEnabled(true);
            ConstraintLayout certificateLayout = (ConstraintLayout) findViewById(R.id.certificateLayout);
            int height = certificateLayout.getChildAt(0).getHeight();
            // Re-lays out the view to the first child's height and its width plus 100 px before
            // the drawing cache is built, so the capture takes that size.
            v1.layout(0, 0, certificateLayout.getChildAt(0).getWidth()+100, height);
            v1.buildDrawingCache(true);
            // Copies the cached bitmap, because disabling the cache on the next line can release
            // the original.
            Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false); // clear drawing cache
            Uri uri = null;
            File shareFile = null;
            Context context = getApplicationContext();
            File file = context.getExternalCacheDir();
            shareFile = new File(file, "toshare.png");
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // configured for this app, or an exception ends the share.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", shareFile);
            FileOutputStream fout = new FileOutputStream(shareFile);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fout.close();
            }

            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("image/*");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the content URI; without it, the target
            // could not open the image.
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(whatsappIntent, getString(R.string.share_screenshot)));
        }catch (Exception e){
            // On any failure, the stack trace is only printed and no chooser is shown.
            e.printStackTrace();
        }

    }



}
