/*
 * View that draws a centred circle whose diameter is 85% of the view height and fills everything
 * outside it with md_blue, leaving the circle as an unfilled hole. Each draw rebuilds a shared
 * Path as the inverse of that circle and clips the canvas to it before the fill.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.ekyc.res.ColorIds;

public class CircleFocusView extends View {

    public Path path = new Path();
    public Paint circlePaint;
    public Paint outsidePaint;

    public CircleFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Both paints take their colour from ColorIds.transparent; outsidePaint fills, and circlePaint
     * keeps the default style.
     */
    public final void initPaints() {
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(ColorIds.transparent));
        circlePaint.setStrokeWidth(10);

        outsidePaint = new Paint();
        outsidePaint.setColor(getResources().getColor(ColorIds.transparent));
        outsidePaint.setStrokeWidth(10);
        outsidePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The Path is reused across draws, so it must be reset or circles from earlier frames
        // would pile up.
        path.reset();
        // Radius is 0.85 * height / 2, so a 1000-pixel-tall canvas gives a radius of 425. The
        // centre coordinates use integer division.
        path.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, (float) (0.85 * canvas.getHeight()
                / 2), Path.Direction.CW);
        // Inverse even-odd fill makes the path cover everything outside the circle rather than
        // inside.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, (float) (0.85 * canvas.getHeight()
                / 2), circlePaint);
        canvas.drawPath(path, outsidePaint);
        // Only the area outside the circle is painted from here on
        canvas.clipPath(path);
        int color = this.getResources().getColor(ColorIds.md_blue);
        canvas.drawColor(color);
    }
}
