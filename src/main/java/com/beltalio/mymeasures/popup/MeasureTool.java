package com.beltalio.mymeasures.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltalio.mymeasures.R;

import java.util.ArrayList;

/**
 * Creates a popup window anchored to a given view and displays a vertical
 * list of actions (displayed as an icon with text).
 */
public final class MeasureTool extends BasePopup
{
	private static final int ANIM_LEFT = 1;
	private static final int ANIM_RIGHT = 2;
	private static final int ANIM_CENTER = 3;
	private static final int ANIM_REFLECT = 4;
	private static final int ANIM_AUTO = 5;

	private final Context context;
	private final LayoutInflater inflater;
	private final View root;
	private final ViewGroup trackContainer;
	private final ArrayList<ActionItem> actions;
	private final ScrollView scroller;
	private int animationMode;

	/**
	 * Constructor. Takes one parameter: the view being used as the anchor.
	 * 
	 * @param anchor the view being used as the anchor.
	 */
	public MeasureTool(final View anchor)
	{
		super(anchor);

		actions = new ArrayList<ActionItem>();
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so root has no layout params until show() sets them.
		root = inflater.inflate(R.layout.popup, null);

		setContentView(root);

		trackContainer = (ViewGroup) root.findViewById(R.id.tracks);

		scroller = (ScrollView) root.findViewById(R.id.scroller);

		animationMode = ANIM_AUTO;
	}

	/**
	 * Set animation style to reflect anchor position more.
	 */
	public final void useReflectAnimation()
	{
		animationMode = ANIM_REFLECT;
	}

	/**
	 * Add action item to popup.
	 * @param action item to add
	 */
	public final void addOption(final ActionItem action)
	{
		actions.add(action);
	}

	/**
	 * Display the popup menu next to the anchor view, above or below it
	 * depending on which side has more room on the screen.
	 */
	public final void show()
	{
		// Runs before positioning, and relies on the constructor having already set root as the
		// content view.
		preparePopup();

		// determine anchor area & position
		final int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		final Rect anchorRect =
			new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		// Item views must be added before measuring, or the measured size would leave out the
		// actions.
		addActionViews();
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		root.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		final int rootHeight = root.getMeasuredHeight();
		final int rootWidth = root.getMeasuredWidth();

		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int xPos = 0;

		// calculate xPos depending on size of menu
		// if it would run past the screen edge: align right hand edges
		// if the anchor is wider: centre on the anchor
		// otherwise: align left hand edges
		if (anchorRect.left + rootWidth > screenWidth)
		{
			// Aligns the right edges. With screen 720, anchor left 600, anchor width 100 and popup
			// width 300: 600 + 300 > 720, so xPos = 600 - 200 = 400 and both right edges sit at
			// 700.
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		}
		else
		{
			if (anchor.getWidth() > rootWidth)
			{
				// Centres on the anchor. With anchor centre 360 and popup width 200, xPos = 260.
				xPos = anchorRect.centerX() - (rootWidth / 2);
			}
			else
			{
				xPos = anchorRect.left;
			}
		}

		// calculate yPos, displaying the popup on the side of the anchor
		// with more room, shrinking the scroller if it does not fit
		int yPos = 0;
		// True when there is more room above the anchor. With screen height 1280, anchor top 900
		// and bottom 960: 900 > 320, so the popup goes above.
		final boolean onTop = (anchorRect.top > screenHeight - anchorRect.bottom);

		if (onTop)
		{
			if (rootHeight > anchorRect.top)
			{
				// Too tall for the room above, so the popup is pinned near the top and the
				// scroller is shrunk to make the list scroll.
				yPos = 15;
				scroller.getLayoutParams().height = anchorRect.top - anchor.getHeight();
			}
			else
			{
				yPos = anchorRect.top - rootHeight;
			}
		}
		else
		{
			// Below the anchor the popup always starts at its bottom edge. Only the scroller
			// height is reduced if the list does not fit.
			yPos = anchorRect.bottom;

			if (rootHeight > screenHeight - anchorRect.bottom)
			{
				scroller.getLayoutParams().height = screenHeight - anchorRect.bottom;
			}
		}

		// in auto mode, animate based on whether the anchor lies in the
		// left quarter, the middle half or the right quarter of the screen
		final int tapLocationX = anchorRect.centerX();
		switch (animationMode)
		{
			case ANIM_LEFT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
				break;
			case ANIM_RIGHT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
				break;
			case ANIM_REFLECT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
				break;
			case ANIM_CENTER:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
				break;
			case ANIM_AUTO:
				// Uses integer division. For width 720: left when the centre is at most 180,
				// centre from 181 to 539, right from 540.
				if (tapLocationX <= screenWidth / 4)
				{
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
				}
				else if (tapLocationX > screenWidth / 4 && tapLocationX < 3 * (screenWidth / 4))
				{
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
						: R.style.Animations_PopDownMenu_Center);
				}
				else
				{
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);
				}

				break;
		}

		// With NO_GRAVITY, xPos and yPos are taken as screen coordinates, the same space as
		// getLocationOnScreen.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/*
	 * Add a view for each action into the content of the popup window (also
	 * handles clicks)
	 */
	private void addActionViews()
	{
		for (int i = 0; i < actions.size(); i++)
		{
			final String title = actions.get(i).getTitle();
			final Drawable icon = actions.get(i).getIcon();
			final View.OnClickListener listener = actions.get(i).getListener();
			final Object tag = actions.get(i).getTag();

			final LinearLayout container = (LinearLayout) inflater.inflate(R.layout.action_item, null);

			final ImageView img = (ImageView) container.findViewById(R.id.icon);
			final TextView text = (TextView) container.findViewById(R.id.title);

			if (icon != null)
			{
				img.setImageDrawable(icon);
			}

			if (title != null)
			{
				text.setText(title);
			}

			if (listener != null)
			{
				container.setOnClickListener(listener);
			}

			container.setTag(tag);
			container.setFocusable(true);
			container.setClickable(true);

			trackContainer.addView(container);
		}

		// Each action is shown only once. A later show() keeps the earlier views in the container
		// and adds only actions added since.
		actions.clear();
	}

}
