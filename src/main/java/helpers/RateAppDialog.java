package helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.pelnevio.bibleoffline_pt_ra.R;

/**
 * Asks for a star rating once every few sessions. A rating at or above the threshold opens the
 * app's store page; a lower one asks for a written feedback, handed to the feedback listener.
 * After either answer it is not shown again.
 */
public class RateAppDialog {

    private static final String PREFS = "RateAppDialog";

    private final Builder builder;

    private RateAppDialog(Builder builder) {
        this.builder = builder;
    }

    /** Counts this session and shows the dialog when it is the session's turn. */
    public void show() {
        SharedPreferences prefs = builder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("never", false)) {
            return;
        }
        int count = prefs.getInt("sessions", 0) + 1;
        if (count < builder.session) {
            prefs.edit().putInt("sessions", count).apply();
            return;
        }
        prefs.edit().putInt("sessions", 0).apply();

        Context context = builder.context;
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(android.view.Gravity.CENTER);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app_title)
                .setView(layout)
                .setPositiveButton(R.string.rate_app_submit, (dialog, which) -> {
                    prefs.edit().putBoolean("never", true).apply();
                    if (ratingBar.getRating() >= builder.threshold) {
                        openStore(context);
                    } else {
                        askFeedback(context);
                    }
                })
                .setNegativeButton(R.string.rate_app_later, null)
                .show();
    }

    private void askFeedback(Context context) {
        EditText input = new EditText(context);
        input.setHint(R.string.rate_app_feedback_hint);
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app_feedback_title)
                .setView(input)
                .setPositiveButton(R.string.rate_app_submit, (dialog, which) -> {
                    if (builder.feedbackListener != null) {
                        builder.feedbackListener.onFeedback(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.rate_app_later, null)
                .show();
    }

    private static void openStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static class Builder {

        public interface FeedbackListener {
            void onFeedback(String feedback);
        }

        private final Context context;
        private float threshold = 4f;
        private int session = 1;
        private FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Lowest rating (stars) that leads to the store page. */
        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /** Shows the dialog on every session-th call of show(). */
        public Builder setSession(int session) {
            this.session = session;
            return this;
        }

        public Builder setFeedbackListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public RateAppDialog build() {
            return new RateAppDialog(this);
        }
    }
}
