package com.pelnevio.bibleoffline_pt_ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import fileserver.LocalFileServer;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outside services as the app meets them here: billing answers unpaid, Remote Config, the file server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void billingNeverReportsAPurchase() {
        List<Purchase> reported = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(app)
                .setListener((result, purchases) -> { if (purchases != null) reported.addAll(purchases); })
                .enablePendingPurchases().build();
        BillingResult[] setup = new BillingResult[1];
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult result) { setup[0] = result; }
            @Override public void onBillingServiceDisconnected() { }
        });
        List<Purchase> owned = new ArrayList<>();
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> owned.addAll(purchases));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(BillingClient.BillingResponseCode.OK, setup[0].getResponseCode());
        assertTrue(owned.isEmpty());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void remoteConfigTakesTheSettingsFileOverTheDefaults() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(java.util.Map.of("hostaudio", "https://media.example", "totalai", 5L));
        assertEquals("https://media.example", config.getString("hostaudio"));
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                "{\"hostaudio\": \"http://127.0.0.1:8000\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1:8000", config.getString("hostaudio"));
        assertEquals(5L, config.getLong("totalai"));
        assertEquals("", config.getString("unset"));
    }

    @Test
    public void fileServerServesItsFolder() throws Exception {
        File root = Files.createTempDirectory("served").toFile();
        new File(root, "versions").mkdir();
        Files.write(new File(root, "versions/list.json").toPath(), "[1]".getBytes(StandardCharsets.UTF_8));
        try (LocalFileServer server = LocalFileServer.start(root)) {
            HttpURLConnection ok = (HttpURLConnection) new URL(server.url() + "/versions/list.json").openConnection();
            try (InputStream in = ok.getInputStream()) {
                assertEquals("[1]", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            HttpURLConnection missing = (HttpURLConnection) new URL(server.url() + "/versions/none.json").openConnection();
            assertEquals(404, missing.getResponseCode());
        }
    }
}
