/*
 * Lets a signed-in user type a prayer and save it under oracao/<uid> in Firebase Realtime
 * Database. The save action calls submitPrayer. It requires a user with an email and some text,
 * then asks Firebase Messaging for the device token, and calls savePrayer only once that succeeds.
 * savePrayer builds an OracaoInfo from the text, the user's email and display name, a negated
 * timestamp and the token. It writes the object under a new push key and closes the screen.
 * onCreate creates the root database reference that savePrayer writes through.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.OracaoInfo;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import app.adapters2.ThemeUtils;

public class OracaoAddActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseReference database;
    Integer mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo",0);
        // The theme comes from the saved mode before super.onCreate so it applies to the layout
        // inflated below.
        if(mode>=1){
            setTheme(ThemeUtils.getThemeForMode(mode,true));
        }
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_add_oracao);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        setTitle(getString(R.string.cadastrar_oracao_titulo));
        database = FirebaseDatabase.getInstance().getReference();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_salvar, menu);

        return true;
    }

    /**
     * Negating currentTimeMillis means an ascending sort puts the newest prayer first. A save at
     * 2000 ms stores -2000, which sorts before -1000 from a save at 1000 ms.
     */
    private void savePrayer(EditText editText, FirebaseUser currentFirebaseUser, String token){

        OracaoInfo oracao = new OracaoInfo(editText.getText().toString(), currentFirebaseUser.getEmail(), currentFirebaseUser.getDisplayName(), -1*System.currentTimeMillis(), false, token, false);

        // push() creates a new unique key on the client, so each save adds an entry instead of
        // overwriting an earlier one.
        String pushID = database.child("oracao").child(currentFirebaseUser.getUid()).push().getKey();
        // The write starts without waiting for its result, and the screen closes right away. The
        // Realtime Database client queues the write and sends it when connected.
        database.child("oracao").child(currentFirebaseUser.getUid()).child(pushID).setValue(oracao);
        onBackPressed();

    }
    private void submitPrayer(){
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final EditText editText = findViewById(R.id.editText4);
        // A user without an email, such as an anonymous one, is treated the same as no user.
        if(currentFirebaseUser == null || TextUtils.isEmpty(currentFirebaseUser.getEmail())){
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.logar_erro), Snackbar.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(editText.getText())){
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.requere_oracao), Snackbar.LENGTH_LONG).show();
        }
        else{
            // The prayer is saved only when this task succeeds. On failure nothing is written and
            // the screen stays open showing the error.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> savePrayer(editText, currentFirebaseUser, token))
                    .addOnFailureListener(e -> Snackbar.make(findViewById(android.R.id.content), e.getLocalizedMessage(), Snackbar.LENGTH_LONG).show());


        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Returns true even when validation fails, because the Snackbar has already handled the
        // tap.
        if (id == R.id.saveTxt) {
            submitPrayer();
            // user clicked on save action
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
