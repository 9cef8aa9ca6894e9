/*
 * Base state shared by drawable measurements: one Paint carrying colour, stroke and text size, a
 * text value, the touch point being dragged and a moving flag. Subclasses supply drawing and touch
 * handling and reuse these helpers. toJson writes only colour and value, which the JSON
 * constructor reads back, so subclasses add their own fields on top of super.toJson().
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.beltalio.mymeasures.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Measure implements Measurable
{

    protected       VectorF active;
    protected       boolean moving;
    protected       Paint   paint;
    protected       String  value = "";
    /**
     * Unscaled stroke width, kept so setSelected can rebuild the scaled width from it instead of
     * compounding earlier changes.
     */
    private   final float   strokeWidth;

    public static final float textSize = ScreenUtils.dpToPx(18);

    protected Measure(float strokeWidth)
    {
        this.strokeWidth     = strokeWidth;
        this.paint           = new Paint();
        this.paint.setColor(Color.GREEN);
        this.paint.setStrokeWidth(ScreenUtils.scaleDiagonalF(strokeWidth));
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(textSize);
    }

    /**
     * Missing keys fall back to green and the label "?"; any geometry is left to the subclass.
     */
    public Measure(JSONObject json, float strokeWidth)
    {
        this(strokeWidth);

        this.paint.setColor(json.optInt("color", Color.GREEN));
        setValue(json.optString("value", "?"));
    }

    @Override
    public String toString()
    {
        return "MeasureImpl{" +
               "paint=" + paint +
               ", active=" + active +
               ", moving=" + moving +
               ", value='" + value + '\'' +
               '}';
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("color", paint.getColor());
        json.put("value", value);

        return json;
    }

    protected final void drawLine(VectorF p1, VectorF p2, Canvas canvas)
    {
        new StringBuilder("drawLine=").append(p1.x).append(" 2=").append(p1.y).append(" 3=").append(p2.x).append(" 4=").append(p2.y); // DEBUG
        MeasureUtils.noop();

        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
    }

    @Override
    public boolean isActive()
    {
        // Any non-null touch point counts as active; subclasses may decide from other state
        // instead.
        return this.active != null;
    }

    public final void setActive(VectorF point)
    {
        this.active = point;
    }

    @Override
    public final String getValue()
    {
        return value;
    }

    @Override
    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public void setLabel(String label)
    {
        // Labels and values share one field, so an override of setValue also governs setLabel.
        setValue(label);
    }

    @Override
    public void setSelected(boolean selected)
    {
        // A selected measure is drawn with a doubled stroke.
        paint.setStrokeWidth(ScreenUtils.scaleDiagonalF(strokeWidth) * (selected ? 2 : 1));
    }

    public void setColor(int color)
    {
        paint.setColor(color);
    }

    @Override
    public final VectorF[] getPoints()
    {
        // The array always has exactly one element, which is null while no point is being dragged.
        return new VectorF[] { this.active };
    }

    @Override
    public final Paint getPaint()
    {
        return this.paint;
    }

    @Override
    public void setShadow(boolean active)
    {
        if(active)
        {
            this.paint.setShadowLayer(
                    ScreenUtils.dpToPx(1),
                    ScreenUtils.scaleDiagonalF(0.5f),
                    ScreenUtils.scaleDiagonalF(0.5f),
                    Color.BLACK);
        }
        else
        {
            // A zero blur radius removes the shadow layer.
            this.paint.setShadowLayer(0, 0, 0, Color.BLACK);
        }
    }

}
