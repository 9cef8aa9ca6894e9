/*
 * Draws an overlay on top of its image that paints the gallery background color over everything in
 * its bounds outside a rounded rectangle. This gives the preview rounded corners. The bounds start
 * one dp in from the left and span the smallest screen side by the toolbar height, with a 10 dp
 * corner radius.
 */
package com.beltalio.mymeasures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.widget.ImageView;

final class PreviewMaskView extends ImageView {
    final ImagePreview preview;
    Path clipPath = new Path();
    RectF bounds;
    int cornerRadius;
    int inset = ScreenUtils.dpToPx(1);
    Paint maskPaint = new Paint();

    PreviewMaskView(ImagePreview preview, Context context) {
        super(context);
        this.preview = preview;
        // The bounds are the size ImagePreview gives this view.
        this.bounds = new RectF(this.inset, 0.0f, ScreenUtils.getSmallestSide(), ScreenUtils.getToolbarHeight());
        this.cornerRadius = ScreenUtils.dpToPx(10);
    }

    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        // The DIFFERENCE clip removes the rounded rectangle from the drawable area, so the
        // drawRect below colors only the corners.
        canvas.clipPath(this.clipPath, Region.Op.DIFFERENCE);
        this.maskPaint.setColor(getResources().getColor(R.color.gallery_bg));
        canvas.drawRect(this.bounds, this.maskPaint);
    }
}
