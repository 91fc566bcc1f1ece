/*
 * Checks that ResourceHelper loads a real drawable and a stateful colour list under the app theme.
 * Also checks that FileProvider hands out content URIs for cache-dir files under the authority of
 * the package name plus ".provider".
 */
package resources;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;

import com.pelnevio.bibleoffline_pt_ra.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class ResourceHelperTest {
    /**
     * Wrapping the application in AppTheme lets theme attributes inside the resources resolve.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void loadsDrawablesAndColourStatesFromTheResourceApk() {
        Drawable back = ResourceHelper.getDrawable(context, R.drawable.abc_ic_ab_back_material);
        assertNotNull(back);
        // A positive intrinsic width shows an inflated image, not an empty drawable.
        assertTrue(back.getIntrinsicWidth() > 0);

        ColorStateList text = ResourceHelper.getColorStateList(context, R.color.abc_primary_text_material_light);
        assertTrue(text.isStateful());
        // The disabled and enabled colours must differ, which shows the states were read rather
        // than a single colour.
        assertNotEquals(text.getColorForState(new int[] {-android.R.attr.state_enabled}, 0),
                text.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
    }

    @Test
    public void sharedFilesGetAContentUriFromTheDeclaredProvider() throws Exception {
        File file = new File(context.getCacheDir(), "share.png");
        // The file is created first so it exists when the URI is made.
        file.createNewFile();
        // The prefix fixes both the package name and the ".provider" suffix of the authority.
        assertTrue(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                .toString().startsWith("content://com.pelnevio.bibleoffline_pt_ra.provider/"));
    }
}
