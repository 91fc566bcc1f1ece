package com.pelnevio.bibleoffline_pt_ra;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;

/**
 * The host: Robolectric, plus what Android does at start and Robolectric leaves out — it creates the
 * manifest's content providers (Facebook's and Picasso's start-up providers among them) before a test runs,
 * binds each service intent to the app's service it names (Robolectric's real bound services), and gives
 * each test's app a new LocalBroadcastManager and Snackbar manager, as a new process has.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        @SuppressWarnings("unchecked")
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Application app = RuntimeEnvironment.getApplication();
            try {
                // a new app starts with no local broadcast receivers; Robolectric keeps the static manager of earlier tests
                Field single = LocalBroadcastManager.class.getDeclaredField("mInstance");
                single.setAccessible(true);
                single.set(null, null);
                // nor a Snackbar of an earlier test still current, which could hold back this test's own
                Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
                snackbars.setAccessible(true);
                snackbars.set(null, null);
                ProviderInfo[] providers = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                for (ProviderInfo p : providers) {
                    Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
                }
                // a bind creates the service its intent resolves to and hands over that service's binder
                System.setProperty("robolectric.bindRealServices", "true");
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
