/*
 * Texture view that shrinks its measured size to fit a set aspect ratio inside the space the
 * parent offers, cutting whichever side is too long. aspectRatio is read as width over height when
 * the offered space is wider than tall and is inverted otherwise; zero keeps the offered size.
 * setTopMargin moves the view down inside a FrameLayout parent.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class AutoFitTextureViewV2 extends TextureView {
    /**
     * Tag for the debug log written on each fitted measure.
     */
    public final String logTag = "Face3D_" + AutoFitTextureViewV2.class.getSimpleName();

    public float aspectRatio = 0;

    public AutoFitTextureViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureViewV2(Context context, AttributeSet attrs, int defStyle) {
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
            // Example: 1920x1080 offered with aspectRatio 4/3 keeps the ratio; 1920 is above 1080
            // * 1.333 = 1440, so width becomes 1440, giving 1440x1080.
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            Log.d(logTag, "Measured dimensions set: " + width + "x " + height);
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
