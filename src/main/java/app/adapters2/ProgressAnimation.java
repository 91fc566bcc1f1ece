/*
 * Animates a ProgressBar's progress in a straight line from `from` to `to` over the animation's
 * interpolated time.
 */
package app.adapters2;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {
    private ProgressBar progressBar;

    private float from;
    private float to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // From 20 to 80 at time 0.5 gives 50. The int cast truncates, so 20.9 sets 20.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
