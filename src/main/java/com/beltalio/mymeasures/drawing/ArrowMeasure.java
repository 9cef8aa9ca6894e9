/*
 * Draws and edits an angle: two arms from a shared vertex to p1 and p2, a wedge arc at the vertex
 * and a degree label along the bisector. Points come from the drag constructor or from JSON under
 * the keys p, p1 and p2, and toJson writes them back under the same keys. touchDown picks one
 * point or the whole shape, touchMove drags it and touchUp resets the touch state. labelPos exists
 * only after draw has run, so getEndPoints returns null before the first draw.
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.beltalio.mymeasures.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

final public class ArrowMeasure extends Measure
{
	VectorF vertex, p1, p2, labelPos;

	public ArrowMeasure(final float x1, final float y1, final float x2, final float y2,
		final float strokeWidth)
	{
		super(strokeWidth);
		p1 = new VectorF(x1, y1);
		p2 = new VectorF(x2, y2);
		// The vertex starts where the arms meet at a right angle: for p1 (0,0) and p2 (100,0),
		// half the chord (50,0), plus its perpendicular (0,-50), plus p1 gives (50,-50), with arms
		// (-50,50) and (50,50).
		vertex = new VectorF(p2.x - p1.x, p2.y - p1.y);
		vertex.scale(0.5f).offset(vertex.y, -vertex.x); // offset half the
														// chord by its
														// perpendicular
		vertex.add(p1);
	}

	public ArrowMeasure(final JSONObject json, final float strokeWidth)
	{
		super(json, strokeWidth);
		vertex = new VectorF(json.optJSONObject("p"));
		p1 = new VectorF(json.optJSONObject("p1"));
		p2 = new VectorF(json.optJSONObject("p2"));
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		final JSONObject result = super.toJson();
		result.put("p", vertex.toJson());
		result.put("p1", p1.toJson());
		result.put("p2", p2.toJson());

		return result;
	}

	@Override
	public void draw(final Canvas canvas)
	{
		drawLine(vertex, p1, canvas);
		drawLine(vertex, p2, canvas);

		// draw the angle arc
		final int arrowLength = ScreenUtils.scaleDiagonal(20);

		// bounding box of the arc, centred on the vertex
		final RectF arrowBounds =
			new RectF(vertex.x - arrowLength, vertex.y - arrowLength, vertex.x + arrowLength,
				vertex.y + arrowLength);

		final double startAngle =
			Math.toDegrees(Math.atan2(p1.y - vertex.y, p1.x - vertex.x));

		// Two atan2 angles can differ by up to 360 degrees; the fold below keeps the shorter turn,
		// so start 170 and end -170 give -340, which is corrected to 20.
		double sweep =
			Math.toDegrees(Math.atan2(p2.y - vertex.y, p2.x - vertex.x)) - startAngle;

		// keep the sweep within [-180, 180] degrees
		if (sweep > 180.0d)
		{
			sweep -= 360.0d;
		}
		else if (sweep < -180.0d)
		{
			sweep += 360.0d;
		}

		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(arrowBounds, (float) startAngle, (float) sweep, true, paint);

		paint.setStyle(Paint.Style.FILL);

		// the label runs along the bisector of the angle
		final double labelAngle = Math.toRadians(startAngle + sweep / 2);
		final Path labelValuePosition = new Path();
		labelValuePosition.moveTo(vertex.x, vertex.y);

		// Past 90 degrees either way, the path runs from 50 units out back to the vertex;
		// otherwise it runs outward from 25 to 75 units, so the text direction along the bisector
		// flips.
		if (Math.abs(labelAngle) > Math.PI / 2)
		{
			labelValuePosition.rMoveTo((float) Math.cos(labelAngle)
				* ScreenUtils.scaleDiagonal(50), (float) Math.sin(labelAngle)
				* ScreenUtils.scaleDiagonal(50));
			labelValuePosition.rLineTo((float) -Math.cos(labelAngle)
				* ScreenUtils.scaleDiagonal(50), (float) -Math.sin(labelAngle)
				* ScreenUtils.scaleDiagonal(50));
		}
		else
		{
			labelValuePosition.rMoveTo((float) Math.cos(labelAngle)
				* ScreenUtils.scaleDiagonal(25), (float) Math.sin(labelAngle)
				* ScreenUtils.scaleDiagonal(25));
			labelValuePosition.rLineTo((float) Math.cos(labelAngle)
				* ScreenUtils.scaleDiagonal(50), (float) Math.sin(labelAngle)
				* ScreenUtils.scaleDiagonal(50));
		}

		labelPos =
			new VectorF((float) Math.cos(labelAngle) * ScreenUtils.scaleDiagonal(80),
				(float) Math.sin(labelAngle) * ScreenUtils.scaleDiagonal(80));
		labelPos.add(vertex);
		// An empty value shows the absolute sweep cut to whole degrees, so a sweep of -37.8 shows
		// 37; any other value is shown as is, and a degree sign follows either way.
		canvas.drawTextOnPath("" + (("".equals(value)) ? (int) Math.abs(sweep) : value)
			+ "\u00B0", labelValuePosition, 0,
			ScreenUtils.scaleDiagonalF(paint.getFontMetrics().descent), paint);
	}

	@Override
	public boolean touchDown(final float x, final float y)
	{
		final VectorF touchPoint = new VectorF(x, y);

		// Points are tried in the order vertex, p1, p2, so the vertex wins when several are in
		// reach; a touch near only an arm drags the whole shape, using the touch point as the drag
		// reference.
		if (MeasureUtils.isNearPoint(touchPoint, vertex)) // handle
															// vertices
		{
			setActive(vertex);
		}
		else if (MeasureUtils.isNearPoint(touchPoint, p1))
		{
			setActive(p1);
		}
		else if (MeasureUtils.isNearPoint(touchPoint, p2))
		{
			setActive(p2);
		}
		else if (MeasureUtils.isNearSegment(touchPoint, vertex, p1)
			|| MeasureUtils.isNearSegment(touchPoint, vertex, p2)) // either
																	// line
																	// moves
																	// the
																	// whole
																	// shape
		{
			setActive(touchPoint);
			moving = true;
		}

		return isActive();
	}

	@Override
	public boolean touchUp(final float x, final float y)
	{
		// VectorF.equals compares coordinates, so this is true when no whole-shape move took place
		// and the active point sits at the vertex's coordinates; it must be read before
		// setActive(null) clears active.
		final boolean midpoint = (!moving && active.equals(vertex));
		setActive(null);
		moving = false;

		return midpoint;
	}

	@Override
	public boolean touchMove(final float x, final float y, final Rect limits)
	{
		if (moving)
		{
			VectorF delta = new VectorF(x - active.x, y - active.y);

			// clamp the offset so that no point leaves the limits
			delta = MeasureUtils.clampToRect(p1, delta, limits);
			delta = MeasureUtils.clampToRect(p2, delta, limits);
			delta = MeasureUtils.clampToRect(vertex, delta, limits);

			p1.add(delta);
			p2.add(delta);
			vertex.add(delta);
			active.add(delta);
		}
		else
		{
			active.set(x, y);
		}

		return (true); // allow anything beyond bounds to continue
		// tracking the user
	}

	@Override
	public VectorF[] getEndPoints()
	{
		final VectorF[] ret;
		// labelPos is null until draw runs; the pair is ordered with the smaller x first, and
		// labelPos comes first on a tie.
		if (labelPos != null && vertex != null)
		{
			if (vertex.x < labelPos.x)
			{
				ret = new VectorF[]{vertex, labelPos};
			}
			else
			{
				ret = new VectorF[]{labelPos, vertex};
			}
		}
		else
		{
			ret = null;
		}

		return ret;
	}

	@Override
	public void scale(final float factor)
	{
		if (vertex != null)
			vertex.scale(factor);
		if (p1 != null)
			p1.scale(factor);
		if (p2 != null)
			p2.scale(factor);
		if (labelPos != null)
			labelPos.scale(factor);
	}

}
