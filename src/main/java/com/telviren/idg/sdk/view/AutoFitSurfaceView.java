/*
 * Surface view that shrinks its measured size to fit a set aspect ratio inside the space the
 * parent offers, cutting whichever side is too long. A caller sets aspectRatio, which is read as
 * width over height when the offered space is wider than tall and is inverted otherwise; zero
 * keeps the offered size. setTopMargin moves the view down inside a FrameLayout parent.
 */
package com.telviren.idg.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("LongLogTag")
public class AutoFitSurfaceView extends SurfaceView {

    /**
     * Zero turns fitting off; any other value is used as width over height in landscape.
     */
    public float aspectRatio = 0;

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        float ratio = aspectRatio;
        if (ratio != 0) {
            // Portrait layouts use the inverted ratio
            if (width <= height) {
                ratio = 1 / ratio;
            }
            // Example: 1080x1920 offered with aspectRatio 4/3 gives ratio 0.75; 1080 is not above
            // 1440, so height becomes 1080 / 0.75 = 1440, giving 1080x1440.
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            Log.d("Face3D_AutoFitSurfaceView", "Measured dimensions set: " + width + "x " + height);
        }
        setMeasuredDimension(width, height);
    }

    public void setTopMargin(int topMargin) {
        // The cast needs FrameLayout parameters; any other parent type throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        setLayoutParams(params);
    }
}
