/*
 * Draws a straight measurement between start and end in one of several end styles chosen by type,
 * and writes the value and unit at the midpoint for every style except 1. All end geometry comes
 * from two vectors built at the start of draw: alpha, one tick width along the line, and halfBeta,
 * the same length turned a quarter turn. unit and type are saved to JSON on top of the line's
 * points, while textOutside comes from the constructor argument each time.
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.Canvas;
import android.graphics.Path;

import com.beltalio.mymeasures.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

final public class DimensionLine extends LineMeasure
{
	private String unit = "";
	/**
	 * 0 puts arrowheads at both ends, 1 draws a plain line with one arrowhead at end and no text,
	 * 2 draws cross ticks, 3 draws open barbs, and any other value draws ticks plus short
	 * extensions past each end.
	 */
	private int type = 0;
	private boolean textOutside = true;

	public DimensionLine(final float x1, final float y1, final float x2, final float y2,
		final float strokeWidth, final boolean outside)
	{
		super(x1, y1, x2, y2, strokeWidth);
		textOutside = outside;
	}

	public DimensionLine(final JSONObject json, final float strokeWidth, final boolean outside)
	{
		super(json, strokeWidth);
		unit = json.optString("unit", "");
		type = json.optInt("type", 0);
		textOutside = outside;
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		final JSONObject result = super.toJson();
		result.put("unit", unit);
		result.put("type", type);

		return result;
	}

	@Override
	public void draw(final Canvas canvas)
	{
		final float width = ScreenUtils.scaleDiagonal(10);
		// setLength divides by the line's length, so start and end must differ; for a line along
		// +x with a width of 10, alpha is (10,0) and halfBeta becomes (0,10).
		final VectorF alpha = new VectorF(end.x - start.x, end.y - start.y).setLength(width);
		final VectorF halfBeta = new VectorF(alpha);
		final float temp = halfBeta.x;
		halfBeta.x = -halfBeta.y;
		halfBeta.y = temp;
		final VectorF negHalfBeta = new VectorF(halfBeta);
		negHalfBeta.negate();

		if (type == 1)
		{
			drawLine(start, end, canvas);
		}
		else
		{
			// draw a dimension line instead
			final String dimensionString = value + unit;
			final float stringLength = paint.measureText(dimensionString);
			final VectorF MidP = MeasureUtils.lerp(start, end, 0.5f);

			final VectorF textDirection =
				new VectorF(end.x - start.x, end.y - start.y).setLength(stringLength / 2);
			final Path labelPath = new Path();
			labelPath.moveTo(MidP.x - textDirection.x, MidP.y - textDirection.y);

			// When textOutside is true and the line does not run toward +x, the path is laid from
			// its far end back, so the text reads left to right instead of upside down.
			if ((textDirection.x > 0) || !textOutside)
			{
				labelPath.rLineTo(textDirection.x * 2, textDirection.y * 2);
			}
			else
			{
				labelPath.rMoveTo(textDirection.x * 2, textDirection.y * 2);
				labelPath.rLineTo(textDirection.x * -2, textDirection.y * -2);
			}

			canvas.drawTextOnPath(dimensionString, labelPath, 0,
				ScreenUtils.scaleDiagonalF(paint.getFontMetrics().descent), paint);
			// Adding alpha widens the gap: each half of the line runs from one width beyond the
			// text toward its end, leaving the label a clear span of the string length plus two
			// widths.
			textDirection.add(alpha);
			drawLine(new VectorF(MidP, textDirection), end, canvas);
			textDirection.negate();
			drawLine(new VectorF(MidP, textDirection), start, canvas);
		}

		switch (type)
		{
			case 0:
			{
				// arrowheads at both ends
				final Path startArrow = new Path();
				// Each arrowhead is a triangle with its tip one width beyond the end and its base
				// one width inside; start (0,0) with alpha (10,0) gives the tip (-10,0) and the
				// base (10,10), (10,-10), and negating alpha mirrors this for end.
				startArrow.moveTo(start.x - alpha.x, start.y - alpha.y);
				VectorF Q = new VectorF(start, alpha, halfBeta);
				startArrow.lineTo(Q.x, Q.y);
				Q = new VectorF(start, alpha, negHalfBeta);
				startArrow.lineTo(Q.x, Q.y);
				startArrow.close();
				canvas.drawPath(startArrow, paint);

				alpha.negate();

				final Path endArrow = new Path();
				endArrow.moveTo(end.x - alpha.x, end.y - alpha.y);
				Q = new VectorF(end, alpha, halfBeta);
				endArrow.lineTo(Q.x, Q.y);
				Q = new VectorF(end, alpha, negHalfBeta);
				endArrow.lineTo(Q.x, Q.y);
				endArrow.close();
				canvas.drawPath(endArrow, paint);
				break;
			}
			case 1:
			{
				alpha.negate();

				final Path arrow = new Path();
				arrow.moveTo(end.x - alpha.x, end.y - alpha.y);
				VectorF Q = new VectorF(end, alpha, halfBeta);
				arrow.lineTo(Q.x, Q.y);
				Q = new VectorF(end, alpha, negHalfBeta);
				arrow.lineTo(Q.x, Q.y);
				arrow.close();
				canvas.drawPath(arrow, paint);
				break;
			}
			case 2:
			{
				drawLine(new VectorF(start, halfBeta), new VectorF(start, negHalfBeta), canvas);
				drawLine(new VectorF(end, halfBeta), new VectorF(end, negHalfBeta), canvas);

				break;
			}
			case 3:
			{
				// Doubled and reversed so the open arrow barbs reach twice as far back along the line
				// from each end.
				alpha.scale(-2);
				drawLine(new VectorF(end, alpha, negHalfBeta), end, canvas);
				drawLine(new VectorF(end, alpha, halfBeta), end, canvas);
				alpha.negate();
				drawLine(new VectorF(start, alpha, halfBeta), start, canvas);
				drawLine(new VectorF(start, alpha, negHalfBeta), start, canvas);
				break;
			}
			default:
			{
				drawLine(new VectorF(start, halfBeta), new VectorF(start, negHalfBeta), canvas);
				drawLine(new VectorF(end, halfBeta), new VectorF(end, negHalfBeta), canvas);
				// Lines drawn from one width beyond each end back to that end extend the
				// measurement past its ticks.
				drawLine(new VectorF(end, alpha), end, canvas);
				alpha.negate();
				drawLine(new VectorF(start, alpha), start, canvas);
				break;
			}
		}
	}

	public void setUnit(final String unit)
	{
		this.unit = unit;
	}

	public void setType(final int type)
	{
		this.type = type;
	}

	@Override
	public void setLabel(final String label)
	{
		super.setLabel(label);
	}
}
