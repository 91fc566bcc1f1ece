package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class RateAppDialogTest {

    @Test
    public void showsOnEverySessionthCallAndNeverAfterAnAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] feedback = new String[1];
        RateAppDialog dialog = new RateAppDialog.Builder(activity).setThreshold(4f).setSession(2)
                .setFeedbackListener(text -> feedback[0] = text).build();

        dialog.show();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        dialog.show();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) org.robolectric.Shadows.shadowOf(ask).getView()).setText("mais fontes");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("mais fontes", feedback[0]);

        ShadowAlertDialog.reset();
        dialog.show();
        dialog.show();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
