/*
 * A mutable 2D point built on Android's PointF that also works as a vector: add, scale and
 * setLength change it in place and return it, so calls can be chained. It converts to and from
 * JSON using the keys x and y.
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.PointF;

import org.json.JSONException;
import org.json.JSONObject;

public class VectorF extends PointF implements Cloneable
{
	public VectorF(final float px, final float py)
	{
		set(px, py);
	}

	public VectorF(final int px, final int py)
	{
		set(px, py);
	}

	public VectorF(final VectorF p)
	{
		set(p.x, p.y);
	}

	/**
	 * Starts from PointF's origin and adds each argument, so new VectorF(a, b, c) is the sum a + b
	 * + c.
	 */
	public VectorF(final VectorF... v)
	{
		for (final VectorF p : v)
		{
			add(p);
		}
	}

	public VectorF(final JSONObject json)
	{
		// A missing key reads as 0.
		x = (float) json.optDouble("x", 0);
		y = (float) json.optDouble("y", 0);
	}

	public final JSONObject toJson() throws JSONException
	{
		final JSONObject result = new JSONObject();
		result.put("x", x);
		result.put("y", y);

		return result;
	}

	public final VectorF add(final VectorF v)
	{
		offset(v.x, v.y);

		return this;
	}

	public final float distanceTo(final VectorF v)
	{
		final float dx = x - v.x, dy = y - v.y;
		return new VectorF(dx, dy).length();
	}

	public final VectorF scale(final float factor)
	{
		set(x * factor, y * factor);
		return this;
	}

	public final VectorF setLength(final float newLength)
	{
		return scale(newLength / length()); // ensure length() > 0!
	}

	@Override
	public String toString()
	{
		return "[X:" + x + ", Y:" + y + "]";
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof VectorF))
			return false;

		final VectorF v = (VectorF) o;

		// Exact float comparison with no tolerance.
		return (x == v.x && y == v.y);
	}

	@Override
	public int hashCode()
	{
		// Adding 0 turns -0 into 0, which equals counts as the same coordinate.
		int result = 17;
		result = 31 * result + Float.floatToIntBits(x + 0.0f);
		result = 31 * result + Float.floatToIntBits(y + 0.0f);

		return result;
	}
}
