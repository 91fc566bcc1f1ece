/*
 * Shows a purchase prompt once the app has been launched enough times over enough days.
 * showRateDialogIfDue is meant to run once per launch. It counts calls and records the time of the
 * first call in the "apprater_buy" preferences. Once both thresholds are passed, it hands the same
 * editor to showBuyDialog so that the dialog's neutral button can store the opt-out flag.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;

public class AppBuy extends AppCompatActivity {

    // The alert with link to buy the app.
    public static void showRateDialogIfDue(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences("apprater_buy", Context.MODE_PRIVATE);
        // Stop once the user chose not to see the dialog again.
        if (prefs.getBoolean("dontshowagain_buy", false)) {
            return ;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count_buy", 0) + 1;
        editor.putLong("launch_count_buy", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch_buy", 0);
        // Zero means no first-launch time was recorded yet, so the current time becomes the start
        // of the wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch_buy", date_firstLaunch);
        }



        // Wait at least 7 times and 3 days before opening
        if (launch_count >= 7) {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int. For example, a 7th
            // call two days after the first shows nothing, while an 8th call at three days shows
            // the dialog. It then shows on every later call until the opt-out flag is set.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (3 * 24 * 60 * 60 * 1000)) {
                showBuyDialog(context, editor);
            }
        }
        // Runs right after dialog.show() returns, which does not wait for the user, so the counter
        // and date are written before any button is pressed.
        editor.commit();
    }

    public static void showBuyDialog(final Context context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.comprar));
        builder.setMessage(context.getString(R.string.buy_message) + context.getString(R.string.buy_message_end));
        builder.setPositiveButton(context.getString(R.string.comprar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                    context.startActivity(new Intent(context, RemoveAdsActivity.class)); //buy
                
            }
        });
        // Only this button sets "dontshowagain_buy", so showRateDialogIfDue returns early from
        // then on. The other two buttons leave it unset.
        builder.setNeutralButton(context.getString(R.string.mais_tarde),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain_buy", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.nao_obrigado), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
