package com.beltalio.mymeasures;

import android.view.View;

final class KeyboardToggleListener implements View.OnClickListener
{
	final MeasuresActivity	activity;

	KeyboardToggleListener(MeasuresActivity measuresactivity)
	{
		activity = measuresactivity;
	}

	@Override
	public final void onClick(View view)
	{
		// Swaps the icon bar for the keyboard: 8 is View.GONE, so the bar frees its space, and 0
		// below is View.VISIBLE.
		activity.findViewById(R.id.main_iconbar).setVisibility(8);
		activity.findViewById(R.id.keyboardcontainer).setVisibility(0);
	}
}
