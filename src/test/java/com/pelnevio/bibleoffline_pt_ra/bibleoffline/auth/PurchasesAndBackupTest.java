/*
 * Drives the purchase screens, the preference backup and restore, the store list and the account
 * screens inside Robolectric, then checks the results in the "Options" preferences, the signed-in
 * Firebase user and the database. Billing never reports a purchase on its own here. Each paid path
 * runs only because a test takes the screen's purchase listener by reflection and calls it with a
 * chosen response code. The static helpers are shared by every test: `idle` runs posted
 * main-thread work, `layOut` gives a list a size so its rows exist, `shows` searches a view tree
 * for text, and `read` fetches a database value.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.android.material.navigation.NavigationView;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa.LojaJFAActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.Stores;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Purchase gates (billing answers unpaid; only the test's own purchase result opens them) and the backup round trip. */
@RunWith(HostRunner.class)
public class PurchasesAndBackupTest {
    /**
     * `RuntimeEnvironment.getApplication()` returns the application of the test that is running,
     * so each test instance gets its own context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screens store their purchase flags in these "Options" preferences (mode 0 is
     * MODE_PRIVATE), so the tests assert on the same keys.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    /**
     * Clicks and listeners post their follow-up work to the main looper, and Robolectric runs it
     * only when the looper is idled, so tests call this after each step whose effect they check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a view under root shows this text. */
    static boolean shows(View root, String text) {
        // The text is compared exactly, after `toString()`, so a partial match or a styled span
        // with other text does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        // Depth-first over the children, stopping at the first view that matches. A view that is
        // neither a TextView nor a ViewGroup returns false.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * The path is resolved from the database root, and the stored value is obtained through
     * `Stores.read`, which takes the reference.
     */
    static Object read(String path) {
        return Stores.read(FirebaseDatabase.getInstance().getReference().child(path));
    }

    /**
     * A RecyclerView creates view holders only after it is measured and laid out. Without this,
     * `findViewHolderForAdapterPosition` gives null. The size is fixed at exactly 480 by 1600 so
     * that enough rows fit.
     */
    static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreReportsTheItemOwned() throws Exception {
        // the host starts the manifest's Picasso provider, as Android does
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // `setup()` takes the activity through create, start and resume, so its billing connection
        // is requested before the click.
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
        // A cancelled purchase must leave "compra_noads" unset.
        listener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(prefs.getBoolean("compra_noads", false));
        // ITEM_ALREADY_OWNED counts as owned: it sets the flag even though no purchase list is
        // passed.
        listener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(prefs.getBoolean("compra_noads", false));
    }

    @Test
    public void backupUploadsThePreferencesAndRestoreBringsThemBack() throws Exception {
        // The backup and restore both run under this signed-in local user.
        FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        // Three keys of the kinds the backup keeps (a note, a read total, a read mark) plus
        // "other". `commit()` writes them synchronously before the screen starts.
        prefs.edit().putString("anotacoes_1_1_1", "Minha nota").putInt("readtotal_gn", 3)
                .putBoolean("read_gn_1", true).putString("other", "x").commit();
        BackupActivity act = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        act.findViewById(R.id.backup).performClick();
        idle();

        // Clearing the preferences means every value asserted below can only come from the
        // restore.
        prefs.edit().clear().commit();
        // A fresh activity is built so the restore does not depend on state from the first
        // instance.
        act = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        act.findViewById(R.id.restore).performClick();
        // The restore button asks for confirmation first. The dialog's positive button starts the
        // actual restore.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restore finishes off the main thread, so the test polls up to 100 times, 50 ms apart
        // (about 5 s in total), idling the looper between checks until "read_gn_1" appears.
        for (int i = 0; i < 100 && !prefs.contains("read_gn_1"); i++) { Thread.sleep(50); idle(); }
        assertEquals("Minha nota", prefs.getString("anotacoes_1_1_1", null));
        assertEquals(3, prefs.getInt("readtotal_gn", 0));
        assertTrue(prefs.getBoolean("read_gn_1", false));
        // "other" was backed up but does not come back, so only keys of the kinds seeded above are
        // restored.
        assertFalse(prefs.contains("other"));
    }

    @Test
    public void nivLiveStaysUnpaidAndAFailedPurchaseOrRestoreSaysSo() throws Exception {
        NivLiveBuyActivity act = Robolectric.buildActivity(NivLiveBuyActivity.class).setup().get();
        idle();
        // The buy click asks billing for the product. The reflected listener below then answers
        // with a cancellation.
        act.findViewById(R.id.buyButton).performClick();
        Field f = NivLiveBuyActivity.class.getDeclaredField("purchasesUpdatedListener");
        f.setAccessible(true);
        ((PurchasesUpdatedListener) f.get(act)).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        idle();
        View screen = act.getWindow().getDecorView();
        // A cancelled purchase shows the purchase-error message somewhere in the window.
        assertTrue(shows(screen, app.getString(R.string.message_purchase_error)));
        // This menu text button runs a restore of purchases. With nothing owned, it shows the
        // restore-error message.
        act.findViewById(R.id.menuTextButton).performClick();
        idle();
        assertTrue(shows(screen, app.getString(R.string.message_purchase_error_restore)));
        assertFalse(prefs.getBoolean("compra_niv", false));
    }

    @Test
    public void theMessageEditionShowsItsProductAndStaysUnpaid() {
        BuyMsgActivity act = Robolectric.buildActivity(BuyMsgActivity.class).setup().get();
        idle();
        // The title comes from the "menu_buy_msg" string resource.
        assertEquals(app.getString(R.string.menu_buy_msg), act.getTitle().toString());
        act.findViewById(R.id.fab).performClick();
        // After the fab, this tap leads to the restore-error message, and no activity is started.
        act.findViewById(R.id.txt).performClick();
        idle();
        assertTrue(shows(act.getWindow().getDecorView(), app.getString(R.string.message_purchase_error_restore)));
        assertFalse(prefs.getBoolean("compra_msg", false));
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void theStoreListsItsItemsAndAPaidItemOpensItsPurchaseScreen() throws Exception {
        // The store reads its items from "remote_config.json" in the files directory, as four
        // parallel arrays where index 0 is one item and index 1 the other. The first item's link
        // is empty.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), ("{\"lojajfa\": {\"lojajfa_cod\": [\"nivlive\", \"livro\"],"
                + " \"lojajfa_link\": [\"\", \"https://loja.example/livro\"], \"lojajfa_title\": [\"NIV Live\", \"Livro\"],"
                + " \"lojajfa_subtitle\": [\"Áudio\", \"Impresso\"]}}").getBytes(StandardCharsets.UTF_8));
        LojaJFAActivity act = Robolectric.buildActivity(LojaJFAActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.recyclerView);
        layOut(rv);
        // Two entries in the arrays give two rows.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(shows(rv, "NIV Live"));
        // Row 0 is the "nivlive" entry. Its card opens the NIV Live purchase screen and sets no
        // paid flag.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_destaque).performClick();
        assertEquals(NivLiveBuyActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("compra_niv", false));
    }

    @Test
    public void theProfileTabSignsInThroughTheSignInScreenAndShowsTheUser() {
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup().get();
        idle();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.bibliaFragment, 0);
        idle();
        // With no user signed in, the header shows the anonymous text.
        assertEquals(app.getString(R.string.txt_anonymous), ((TextView) home.findViewById(R.id.headerText)).getText().toString());
        // Signed out, this click starts the FirebaseUI sign-in flow, whose first screen is
        // KickoffActivity.
        home.findViewById(R.id.rightLayout).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(KickoffActivity.class.getName(), signIn.getComponent().getClassName());
        // The intent the home screen sent is run, and that screen's result is fed back to home as
        // RESULT_OK. This completes the sign-in round trip without a real UI.
        Activity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn).setup().get();
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, shadowOf(kickoff).getResultIntent());
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(user.getDisplayName(), ((TextView) home.findViewById(R.id.footerText)).getText().toString());
        // After sign-in the user's email is written under users/<uid>/email.
        assertEquals(user.getEmail(), read("users/" + user.getUid() + "/email"));
        // Once signed in, the same click opens the account screen instead of sign-in.
        home.findViewById(R.id.rightLayout).performClick();
        assertEquals(LoginProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAccountScreenShowsTheUserAndSavesANewName() {
        FirebaseUser user = FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        LoginProfileActivity act = Robolectric.buildActivity(LoginProfileActivity.class).setup().get();
        idle();
        // The account screen's title is the user's display name.
        assertEquals("Ana", act.getTitle().toString());
        RecyclerView form = act.findViewById(R.id.recycler_view);
        layOut(form);
        assertTrue(shows(form, "ana@example.org"));
        ((EditText) form.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.form_value)).setText("Ana Maria");
        act.findViewById(R.id.button).performClick();
        idle();
        assertEquals("Ana Maria", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // Saving updates both the Firebase profile name and users/<uid>/username.
        assertEquals("Ana Maria", read("users/" + user.getUid() + "/username"));
    }

    @Test
    public void tappingTheAccountTitleDeletesTheAccountOnlyAfterConfirming() {
        FirebaseAuth.getInstance().signInLocalUser("Ana", "ana@example.org");
        LoginProfileActivity act = Robolectric.buildActivity(LoginProfileActivity.class).setup().get();
        idle();
        // Tapping the title only opens a confirmation dialog, so the user must still exist
        // afterwards.
        act.findViewById(R.id.title).performClick();
        idle();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() == null);
    }
}
