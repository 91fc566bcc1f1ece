package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Purchase gates (billing answers unpaid; only the test's own purchase result opens them) and the backup round trip. */
@RunWith(HostRunner.class)
public class PurchasesAndBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreReportsTheItemOwned() throws Exception {
        // the host starts the manifest's Picasso provider, as Android does
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        RemoveAdsActivity act = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        idle();
        Field b = RemoveAdsActivity.class.getDeclaredField("binding");
        b.setAccessible(true);
        ((app.binding.DetailScreenBinding) b.get(act)).fabEdit.performClick();
        idle();
        assertFalse(prefs.getBoolean("compra_noads", false));

        // the paid path, set by this test alone: the purchase listener the screen hands to billing
        Field f = RemoveAdsActivity.class.getDeclaredField("purchasesListener");
        f.setAccessible(true);
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) f.get(act);
        listener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(prefs.getBoolean("compra_noads", false));
        listener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(prefs.getBoolean("compra_noads", false));
    }

    @Test
    public void backupUploadsThePreferencesAndRestoreBringsThemBack() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        prefs.edit().putString("anotacoes_1_1_1", "Minha nota").putInt("readtotal_gn", 3)
                .putBoolean("read_gn_1", true).putString("other", "x").commit();
        BackupActivity act = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        act.findViewById(R.id.backup).performClick();
        idle();

        prefs.edit().clear().commit();
        act = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        act.findViewById(R.id.restore).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !prefs.contains("read_gn_1"); i++) { Thread.sleep(50); idle(); }
        assertEquals("Minha nota", prefs.getString("anotacoes_1_1_1", null));
        assertEquals(3, prefs.getInt("readtotal_gn", 0));
        assertTrue(prefs.getBoolean("read_gn_1", false));
        assertFalse(prefs.contains("other"));
    }
}
