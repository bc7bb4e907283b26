/*
 * Copies each animator value onto the loading bar. It holds the animation 50 units before the end
 * until the fragment's isDone is set. When the value reaches the bar's max, it swaps the blinking
 * status for the liveness result chosen by isLive, plays the matching animation once, shows the
 * confirm button and fades the bar out.
 */
package app.ekyc.camera;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import app.ekyc.res.ResourceRaws;

public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LoadingFragment fragment;

    public ProgressUpdateListener(LoadingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        fragment.progressBar.setProgress(animatedValue);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hold just before the end until the result is known
            if (animatedValue >= fragment.progressBar.getMax() - 50) {
                if (!fragment.isDone) {
                    fragment.progressAnimator.pause();
                }
            }
        } else {
            fragment.progressAnimator.cancel();
        }

        // Runs only when the value equals the max exactly; a paused or cancelled animator never
        // reaches this branch.
        if (animatedValue == fragment.progressBar.getMax()) {
            fragment.statusText.clearAnimation();

            if (fragment.isLive) {
                fragment.statusText.setText("Liveness Confirmed");
                fragment.lottieView.setAnimation(ResourceRaws.success_liveness);
            } else {
                fragment.statusText.setText("Fake Liveness");
                fragment.lottieView.setAnimation(ResourceRaws.fail_liveness);
            }

            fragment.statusText.animate().alpha(1.0F).setDuration(1000).start();
            // A repeat count of 0 plays the result animation once and leaves it on its last frame.
            fragment.lottieView.setRepeatCount(0);
            fragment.lottieView.setSpeed(1);
            fragment.lottieView.playAnimation();

			fragment.confirmButton.setVisibility(View.VISIBLE);
            fragment.progressBar.animate().alpha(0.0F).setDuration(500);
        }
    }
}
