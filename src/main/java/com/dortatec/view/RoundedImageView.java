/*
 * Clips the ImageView's normal drawing to a rounded rectangle of the view's current size on every
 * draw.
 */
package com.dortatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners. Only the drawing is clipped: the drawable set on it is
 * kept as it is, so getDrawable returns what was set.
 */
public class RoundedImageView extends ImageView {

    private final float radius;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8dp radius in pixels: density 3 gives 24 px.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so that the clip follows size changes.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
