/*
 * Wraps a PopupWindow tied to an anchor view and shares it, the anchor and the window manager with
 * subclasses. A subclass sets its content with setContentView and must then call preparePopup
 * before showing, which fills in the background, wrap-content size and touch flags. Touches
 * outside the window are caught by a DismissTouchListener installed in the constructor.
 */
package com.beltalio.mymeasures.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base class for a popup window anchored to a view.
 */
public class BasePopup
{
	private View contentView;
	private Drawable background;
	protected final View anchor;
	protected final WindowManager windowManager;
	protected final PopupWindow popupWindow;

	public BasePopup(final View anchor)
	{
		background = null;
		this.anchor = anchor;
		popupWindow = new PopupWindow(anchor.getContext());
		popupWindow.setTouchInterceptor(new DismissTouchListener(this));
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Prepare popup; should be called after subclass has set its content
	 * view.
	 */
	protected final void preparePopup()
	{
		// Throws rather than show an empty window when no content view has been set.
		if (contentView == null)
		{
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}

		if (background == null)
		{
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		else
		{
			popupWindow.setBackgroundDrawable(background);
		}
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}

	/**
	 * Set content view.
	 * 
	 * @param root
	 *            Root view
	 */
	public final void setContentView(final View root)
	{
		// The view is kept so preparePopup can check it and apply it again.
		contentView = root;

		popupWindow.setContentView(root);
	}

	/**
	 * Dismiss the popup window.
	 */
	public final void dismiss()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}
}
