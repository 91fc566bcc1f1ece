package app.binding;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every view binding inflates its layout and finds each view it binds. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void everyBindingFindsItsViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
        File dir = new File(new File(AdListBinding.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "app/binding");
        int n = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class") && !file.endsWith("Binding2.class")) {
                continue;
            }
            Class<?> c = Class.forName("app.binding." + file.substring(0, file.length() - 6));
            Object binding;
            try {
                Method inflate = c.getMethod("inflate", LayoutInflater.class);
                binding = inflate.invoke(null, inflater);
            } catch (NoSuchMethodException e) {
                // ButtonFabBinding only binds: its screen inflates R.layout.button_fab itself.
                View root = inflater.inflate(app.R.layout.button_fab, null, false);
                binding = c.getMethod("bind", View.class).invoke(null, root);
            }
            for (Field f : c.getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    assertNotNull(c.getSimpleName() + "." + f.getName(), f.get(binding));
                }
            }
            n++;
        }
        org.junit.Assert.assertTrue("bindings found: " + n, n >= 35);
    }
}
