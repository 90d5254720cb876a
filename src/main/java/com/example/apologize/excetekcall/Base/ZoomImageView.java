/*
 * Zooms an image with a pinch, between its fitted size and five times that size. The first pinch
 * from scale 1 copies the view's fitted image matrix and switches to matrix scaling, so the zoom
 * starts from what was on screen. Each step then scales that matrix by the ratio of the new scale
 * to the old, around the pinch's focus point.
 */
package com.example.apologize.excetekcall.Base;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture of a repair item; a pinch zooms it between its fitted size and five times that.
 */
public class ZoomImageView extends ImageView {
    Matrix matrix = new Matrix();
    float scale = 1f;
    ScaleGestureDetector detector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamped to 1..5, so scale 4 with a factor of 1.5 gives 5 rather than 6.
                float next = Math.max(1f, Math.min(5f, scale * d.getScaleFactor()));
                if (scale == 1f) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // A relative factor: going from 2 to 3 multiplies the matrix by 1.5 around the
                // fingers' midpoint.
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Consumes every touch so the whole gesture reaches the detector; clicks on this view are
        // never handled.
        return true;
    }
}
