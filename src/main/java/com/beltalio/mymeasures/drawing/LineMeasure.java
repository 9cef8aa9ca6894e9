/*
 * A straight measurement between start and end that other line shapes build on: it saves its
 * points as p1 and p2, draws a plain line and handles touch dragging. touchDown chooses an end
 * point or a whole-line move, touchMove applies the drag, and touchUp ends it and reports whether
 * the release landed near the midpoint. The touch methods and getEndPoints are final, so
 * subclasses can only change drawing, serialisation and scaling.
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

public class LineMeasure extends Measure
{
	public VectorF start, end;

	protected LineMeasure(final float x1, final float y1, final float x2, final float y2, final float strokeWidth)
	{
		super(strokeWidth);
		start = new VectorF(x1, y1);
		end = new VectorF(x2, y2);
	}

	protected LineMeasure(final JSONObject json, final float strokeWidth)
	{
		super(json, strokeWidth);
		start = new VectorF(json.optJSONObject("p1"));
		end = new VectorF(json.optJSONObject("p2"));
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		final JSONObject result = super.toJson();
		result.put("p1", start.toJson());
		result.put("p2", end.toJson());

		return result;
	}

	@Override
	public void draw(final Canvas canvas)
	{
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
	}

	// Tracking functions
	@Override
	public final boolean touchDown(final float x, final float y)
	{
		final VectorF touchPoint = new VectorF(x, y);

		// start is checked first, so it wins when both ends are within reach, as on a very short
		// line.
		if (MeasureUtils.isNearPoint(touchPoint, start))
		{
			setActive(start);
		}
		else if (MeasureUtils.isNearPoint(touchPoint, end))
		{
			setActive(end);
		}
		else if (MeasureUtils.isNearSegment(touchPoint, start, end))
		{
			setActive(touchPoint);
			moving = true;
		}

		String.format("%s.%s: [%d, %d] {%s, %s, %s, %s moving}", getClass().getSimpleName(), "touch", (int) x, (int) y, start, end, active, (moving ? "" : " not"));
		MeasureUtils.noop();

		return isActive();
	}

	@Override
	public final boolean touchUp(final float x, final float y)
	{
		setActive(null);
		moving = false;

		String.format("%s.%s: [%d, %d] {%s, %s, %s, %s moving}", getClass().getSimpleName(), "release", (int) x, (int) y, start, end, active, (moving ? "" : " not"));
		MeasureUtils.noop();

		return (MeasureUtils.isNearMidpoint(start, end, new VectorF(x, y)));
	}

	@Override
	public final boolean touchMove(final float x, final float y, final Rect limits)
	{
		if (moving)
		{
			final VectorF delta = new VectorF(x - active.x, y - active.y);
			// The offset is clamped for start, and that result again for end, so neither point is
			// pushed past limits and both move by the same amount.
			final VectorF startDelta = MeasureUtils.clampToRect(start, delta, limits);
			final VectorF newDelta = MeasureUtils.clampToRect(end, startDelta, limits);

			start.add(newDelta);
			end.add(newDelta);
			active.add(newDelta);

		}
		else
		{
			active.set(x, y);
		}

		String.format("%s.%s: [%d, %d] {%s, %s, %s, %s moving}", getClass().getSimpleName(), "move", (int) x, (int) y, start, end, active, (moving ? "" : " not"));
		MeasureUtils.noop();

		return (true); // allow anything beyond bounds to continue
						// tracking the user
	}

	@Override
	public final VectorF[] getEndPoints()
	{
		final VectorF midPoint = MeasureUtils.lerp(start, end, 0.5f);
		// The two points sit 50 unscaled units either side of the midpoint along the line: for
		// start (0,0) and end (200,0) they are (50,0) and (150,0). Either branch puts the one with
		// the smaller x first, and a vertical line takes the second branch.
		final VectorF clickPoint = new VectorF(end.x - start.x, end.y - start.y).setLength(50f);
		VectorF bottomPoint = new VectorF(midPoint);
		VectorF topPoint = new VectorF(midPoint);
		topPoint = topPoint.add(clickPoint);
		clickPoint.negate();
		bottomPoint = bottomPoint.add(clickPoint);

		final VectorF[] ret;
		if (start.x > end.x)
		{
			ret = new VectorF[]{topPoint, bottomPoint};
		}
		else
		{
			ret = new VectorF[]{bottomPoint, topPoint};
		}

		return ret;
	}

	@Override
	public void scale(final float factor)
	{
		if (start != null)
			start.scale(factor);
		if (end != null)
			end.scale(factor);
	}
}
