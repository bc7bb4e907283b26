/*
 * One-shot layout listener that starts the loading progress. After the first layout it sets the
 * bar's max to its pixel width. It then builds a linear 5-second animator from 0 to that width,
 * stores it on the fragment, and starts it with ProgressUpdateListener attached.
 */
package app.ekyc.camera;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

public class ProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LoadingFragment fragment;

    public ProgressLayoutListener(LoadingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        int width = fragment.progressBar.getWidth();
        // Max equals the width, so one unit is one pixel; an 800 px bar counts from 0 to 800 in
        // 5000 ms.
        fragment.progressBar.setMax(width);
        fragment.progressAnimator = ValueAnimator.ofInt(0, width);
        fragment.progressAnimator.setInterpolator(new LinearInterpolator());
        fragment.progressAnimator.setStartDelay(0);
        fragment.progressAnimator.setDuration(5000);
        fragment.progressAnimator.addUpdateListener(new ProgressUpdateListener(fragment));
        fragment.progressAnimator.start();

        // Removed on the first call so later layouts don't build a second animator; older versions
        // only have the deprecated method name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            fragment.progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
