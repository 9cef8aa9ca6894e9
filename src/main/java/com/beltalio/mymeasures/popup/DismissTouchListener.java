/*
 * Dismisses the given popup, if it is showing, when a touch lands outside it, and reports only
 * those outside touches as consumed, so every other touch carries on as usual.
 */
package com.beltalio.mymeasures.popup;

import android.view.MotionEvent;
import android.view.View;

/**
 * On touch listener for dismissing the popup on outside touch
 */
final class DismissTouchListener implements View.OnTouchListener
{
	final BasePopup popup;

	DismissTouchListener(final BasePopup popup)
	{
		this.popup = popup;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		boolean sink = false;
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			if (popup.popupWindow != null && popup.popupWindow.isShowing())
			{
				popup.popupWindow.dismiss();
			}
			sink = true;
		}
		return sink;
	}
}
