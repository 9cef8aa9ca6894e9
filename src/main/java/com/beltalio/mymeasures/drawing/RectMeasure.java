/*
 * A labelled, draggable rectangle measure. touchDown picks a corner by hit test, or starts a move
 * when the touch is inside. touchMove then resizes the chosen edges or shifts the whole rectangle
 * within a clamp rectangle. touchUp clears that state and reports whether the drag point ended
 * near the centre, and toJson adds the edges and text size to the base colour and value.
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.beltalio.mymeasures.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RectMeasure extends Measure
{

    /**
     * Bitmask of the edges a drag moves: 1 top, 2 left, 4 right, 8 bottom; corners combine two
     * bits, and 0 means none.
     */
    int        handle = 0;
    Paint      textPaint;
    RectF      bounds;

    public RectMeasure(String value, float x1, float y1, float x2, float y2, boolean active)
    {
        super(ScreenUtils.dpToPx(3));

        paint.setAlpha(600);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        setValue(value);

        // Adds 35 pixels to a degenerate side so the rectangle never starts with zero width or
        // height; sort then orders the edges.
        if (y1 == y2)
            y2 += 35f;
        if (x1 == x2)
            x2 += 35f;

        this.bounds = new RectF(x1, y1, x2, y2);
        this.bounds.sort();

        setShadow(active);
    }

    public RectMeasure(JSONObject json, boolean active)
    {
        this(json.optString("value", "?"),
                (float) json.optDouble("left", 0),
                (float) json.optDouble("top", 0),
                (float) json.optDouble("right", 0),
                (float) json.optDouble("bottom", 0),
                active);

        setTextSize((float) json.optDouble("textSize", textPaint.getTextSize()));
        // The delegated constructor does not read colour, so it is applied here and the alpha is
        // set again because setColor replaces it.
        paint.setColor(json.optInt("color", Color.GREEN));
        paint.setAlpha(600);
    }

    @Override
    public final JSONObject toJson() throws JSONException
    {
        JSONObject json = super.toJson();

        json.put("top", bounds.top);
        json.put("left", bounds.left);
        json.put("right", bounds.right);
        json.put("bottom", bounds.bottom);
        json.put("textSize", textPaint.getTextSize());

        return json;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        canvas.drawRoundRect(this.bounds, 10, 10, this.paint);

        Path textPath = new Path();

        // The text runs along the longer axis, inset 5 pixels at each end; a square uses the
        // vertical path.
        if (bounds.width() > bounds.height())
        {
            textPath.moveTo(bounds.left + 5, bounds.centerY());
            textPath.rLineTo(bounds.width() - 10, 0);
        }
        else
        {
            textPath.moveTo(bounds.centerX(), bounds.top + 5);
            textPath.rLineTo(0, bounds.height() - 10);
        }

        canvas.drawTextOnPath(this.value, textPath, 0, textPaint.getFontMetrics().descent, textPaint);
    }

    @Override
    public final boolean isActive()
    {
        return this.handle > 0 || this.moving;
    }

    @Override
    public final boolean touchDown(float x, float y)
    {
        VectorF mousePos = new VectorF(x, y);

        // Corners are tested top-left, top-right, bottom-left, bottom-right; on a rectangle small
        // enough for several to be in reach, the first match wins.
        if (MeasureUtils.isNearPoint(mousePos, new VectorF(bounds.left, bounds.top)))
        {
            this.handle = 3;
        }
        else if (MeasureUtils.isNearPoint(mousePos, new VectorF(bounds.right, bounds.top)))
        {
            this.handle = 5;
        }
        else if (MeasureUtils.isNearPoint(mousePos, new VectorF(bounds.left, bounds.bottom)))
        {
            this.handle = 10;
        }
        else if (MeasureUtils.isNearPoint(mousePos, new VectorF(bounds.right, bounds.bottom)))
        {
            this.handle = 12;
        }
        else if (bounds.contains(x, y))
        {
            this.handle = 0;
            this.moving = true;

            setActive(mousePos);
        }

        if (this.handle > 0)
        {
            setActive(mousePos);
        }

        return isActive();
    }

    @Override
    public final boolean touchUp(float x, float y)
    {
        // True when the last drag point lies within the handle radius of the centre; it is read
        // before the state is cleared below.
        boolean wasAtCenter    = this.active != null && MeasureUtils.isNearPoint(this.active, new VectorF(bounds.centerX(), bounds.centerY()));

        this.moving = false;
        this.handle = 0;
        this.active = null;

        return wasAtCenter;
    }

    @Override
    public final boolean touchMove(float worldX, float worldY, Rect imageViewRectClamp)
    {
        if (this.handle > 0)
        {
            if ((this.handle & 1) > 0)
                bounds.top = worldY;
            if ((this.handle & 2) > 0)
                bounds.left = worldX;
            if ((this.handle & 4) > 0)
                bounds.right = worldX;
            if ((this.handle & 8) > 0)
                bounds.bottom = worldY;

            // When a dragged edge crosses its opposite, swapping the bits keeps the handle on the
            // same screen corner after sort. Example: handle 3 (top-left) dragged below the bottom
            // sets top past bottom; 3^9=10 (left+bottom), and sort swaps the edges.
            if (bounds.bottom < bounds.top)
                handle ^= 9;
            if (bounds.left > bounds.right)
                handle ^= 6;
            bounds.sort();

            active.set(worldX, worldY);
        }

        if (this.moving)
        {
            // we are moving an object
            VectorF delta = new VectorF(worldX - active.x, worldY - active.y);

            // keep object inside the clamp rect
            VectorF topOffset    = MeasureUtils.clampToRect(new VectorF(bounds.left, bounds.top), delta, imageViewRectClamp);
            // clampToRect returns its offset argument, so delta is limited first by the top-left
            // corner and then by the bottom-right one, and bounds and active move by the same
            // amount.
            VectorF bottomOffset = MeasureUtils.clampToRect(new VectorF(bounds.right, bounds.bottom), topOffset, imageViewRectClamp);
            bounds.offset(bottomOffset.x, bottomOffset.y);
            active.add(bottomOffset);
        }

        return true;
    }

    @Override
    public final void setColor(int color)
    {
        super.setColor(color);
        // Paint.setColor overwrites alpha, so the rectangle's alpha is reapplied.
        paint.setAlpha(600);
    }

    public final void setTextSize(float size)
    {
        textPaint.setTextSize(size);
    }

    @Override
    public final VectorF[] getEndPoints()
    {
        // Midpoints of the two short sides, matching the orientation of the text path in draw.
        if (bounds.width() > bounds.height())
            return new VectorF[] { new VectorF(bounds.left, bounds.centerY()), new VectorF(bounds.right, bounds.centerY()) };
        else
            return new VectorF[] { new VectorF(bounds.centerX(), bounds.top), new VectorF(bounds.centerX(), bounds.bottom) };
    }

    @Override
    public final void setShadow(boolean active)
    {
        // Unlike the base class, the shadow is never removed: active only switches its colour from
        // black to gray.
        getPaint().setShadowLayer(
                ScreenUtils.dpToPx(3),
                ScreenUtils.dpToPx(3),
                ScreenUtils.dpToPx(3),
                active ? Color.GRAY : Color.BLACK);
    }

    @Override
    public final void scale(float factor)
    {
        // Edges scale about the origin; the text size is left unchanged.
        bounds.top    *= factor;
        bounds.bottom *= factor;
        bounds.left   *= factor;
        bounds.right  *= factor;
    }

}
