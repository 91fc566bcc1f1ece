/*
 * Checks that every generated view binding in app.binding can be built against an activity's
 * inflater and that none of its public instance fields comes out null. It finds the classes by
 * listing the directory that holds the compiled AdListBinding class. For each class it picks the
 * first factory it has: inflate(LayoutInflater), then inflate(LayoutInflater, ViewGroup, boolean),
 * else bind(View) on a freshly inflated button_fab layout.
 */
package app.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;

/** Every view binding inflates its layout and finds each view it binds. */
@RunWith(HostRunner.class)
public class BindingsTest {
    @Test
    public void everyBindingFindsItsViews() throws Exception {
        // an activity's inflater, so that layouts holding a fragment (the map) inflate as on a screen
        LayoutInflater inflater = LayoutInflater.from(
                org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get());
        // Turning the resource URL into a File works only while the compiled classes sit in a
        // directory rather than a jar; the parent is the binding package's directory.
        File dir = new File(AdListBinding.class.getClassLoader().getResource("app/binding/AdListBinding.class").toURI())
                .getParentFile();
        int n = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class") && !file.endsWith("Binding2.class")) {
                continue;
            }
            // Drops the six characters of ".class", so AdListBinding.class becomes
            // app.binding.AdListBinding.
            Class<?> c = Class.forName("app.binding." + file.substring(0, file.length() - 6));
            Object binding;
            if (hasMethod(c, "inflate", LayoutInflater.class)) {
                binding = c.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } else if (hasMethod(c, "inflate", LayoutInflater.class, ViewGroup.class, boolean.class)) {
                // A null parent with attach false still creates every view; it just leaves the
                // root without layout params from a parent.
                binding = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                        .invoke(null, inflater, null, false);
            } else {
                // ButtonFabBinding only binds: its screen inflates R.layout.button_fab itself.
                View root = inflater.inflate(app.R.layout.button_fab, null, false);
                binding = c.getMethod("bind", View.class).invoke(null, root);
            }
            // getFields yields public fields only, inherited ones included; statics are skipped,
            // and the message names class and field so a null points at the exact binding.
            for (Field f : c.getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    assertNotNull(c.getSimpleName() + "." + f.getName(), f.get(binding));
                }
            }
            n++;
        }
        // A floor rather than an exact count, so new bindings keep the test passing while an empty
        // or wrong listing fails it.
        assertTrue("bindings found: " + n, n >= 35);
    }

    /**
     * getMethod sees public methods only; a missing one surfaces as NoSuchMethodException and
     * becomes false.
     */
    private static boolean hasMethod(Class<?> c, String name, Class<?>... types) {
        try {
            c.getMethod(name, types);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
