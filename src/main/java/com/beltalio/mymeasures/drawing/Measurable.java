/*
 * The contract every measurement shape meets: drawing on a canvas, touch editing through down,
 * move and up calls, end points and points as VectorF arrays, a text value and label, shadow and
 * selection flags, JSON output and scaling.
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

public interface Measurable
{
	public boolean touchDown(float x, float y);

	public boolean touchMove(float x, float y, Rect limits);

	public boolean touchUp(float x, float y);

	public VectorF[] getEndPoints();

	public VectorF[] getPoints();

	public boolean isActive();

	public String getValue();

	public void setValue(String value);

	public void setShadow(boolean active);

	public void setSelected(boolean selected);

	public void draw(Canvas canvas);

	public Paint getPaint();

	public void setLabel(String label);

	public JSONObject toJson() throws JSONException;

	public void scale(float factor);
}
