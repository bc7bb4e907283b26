/*
 * Shows a liveness result screen with a progress bar that fills over five seconds and then reports
 * the outcome. initViews finds the views and sizes the figure image once the view has been
 * measured. It also attaches ProgressLayoutListener, which builds progressAnimator once the bar
 * has a width. ProgressUpdateListener then drives the bar, holds near the end while isDone is
 * false, and uses isLive to choose the result it shows. The status text blinks until that result
 * replaces it.
 */
package app.ekyc.camera;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.ui.BaseFragment;

public class LoadingFragment extends BaseFragment {

    public AppCompatImageView figureImage;
    public LottieAnimationView lottieView;

    public AppCompatTextView statusText;
	public AppCompatButton confirmButton;
    public ProgressBar progressBar;

    /**
     * isLive picks the success or failure text and animation once the bar is full. While isDone is
     * false, the animator pauses 50 units short of the end.
     */
    public boolean isLive = false;
    public boolean isDone = false;

	/**
	 * Stays null until ProgressLayoutListener builds it after the first layout of the progress
	 * bar.
	 */
	public ValueAnimator progressAnimator = null;

	/**
	 * Height-to-width ratio of the figure image; for example, a view 1000 px wide gives an image
	 * 1200 px tall.
	 */
	public float scaleRatio = 1.20f;

    public static LoadingFragment newInstance() {
        Bundle args = new Bundle();

        LoadingFragment fragment = new LoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_ekyc_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Must run after the layout is inflated, which is why onViewCreated calls it; the other
     * classes read the fields it fills.
     */
    public final void initViews(View view) {
        figureImage = (AppCompatImageView) view.findViewById(ResourceIds.imgFigure01);
        lottieView = (LottieAnimationView) view.findViewById(ResourceIds.lottieStatus);
        statusText = (AppCompatTextView) view.findViewById(ResourceIds.tvStatus);
		confirmButton = (AppCompatButton) view.findViewById(ResourceIds.btnComplete);

		// Posted so it runs after the view has been measured; run earlier, the measured width
		// could still be zero.
		figureImage.post(new Runnable() {
			@Override
			public void run() {
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) figureImage.getLayoutParams();
				params.width = view.getMeasuredWidth();
				params.height = (int) ((float) view.getMeasuredWidth() * scaleRatio);
				figureImage.setLayoutParams(params);
			}
		});

        LinearLayoutCompat progressLayout = (LinearLayoutCompat) view.findViewById(ResourceIds.layoutLoading);
        progressLayout.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) view.findViewById(ResourceIds.progressLoading);
        // The bar has no width until layout, so building the animator waits for the first global
        // layout.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ProgressLayoutListener(this));

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No action on confirm
			}
		});

        // Fades from 0 to 1 over 450 ms, then reverses, forever, until ProgressUpdateListener
        // clears it when the bar is full.
        Animation blinkAnimation = new AlphaAnimation(0, 1);
        blinkAnimation.setDuration(450);
        blinkAnimation.setStartOffset(10);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        statusText.startAnimation(blinkAnimation);
    }
}
