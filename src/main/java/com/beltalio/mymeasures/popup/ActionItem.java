package com.beltalio.mymeasures.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Action item, displayed as menu with icon and text.
 */
public final class ActionItem {
	/**
	 * Every field is optional. A null icon or title leaves that part of the inflated item view
	 * unchanged, and a null listener leaves the item without a click handler.
	 */
	private Drawable icon;
	private String title;
	private View.OnClickListener listener;
	/**
	 * The tag is copied onto the item's view when the popup is shown, so a click listener can read
	 * it back from the clicked view.
	 */
	private Object tag;

	/**
	 * Set action title.
	 * 
	 * @param title text to display
	 */
	public final void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Get action title.
	 * 
	 * @return action title
	 */
	public final String getTitle() {
		return this.title;
	}

	/**
	 * Set action icon.
	 * 
	 * @param icon icon to display
	 */
	public final void setIcon(final Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Get action icon.
	 * 
	 * @return Drawable
	 */
	public final Drawable getIcon() {
		return this.icon;
	}

	/**
	 * Set on click listener.
	 * 
	 * @param listener listener called when the item is clicked
	 */
	public final void setListener(final View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Get on click listener.
	 * 
	 * @return OnClickListener
	 */
	public final View.OnClickListener getListener() {
		return (this.listener);
	}

	public final Object getTag() {
		return tag;
	}

	public final void setTag(final Object tag) {
		this.tag = tag;
	}
}
