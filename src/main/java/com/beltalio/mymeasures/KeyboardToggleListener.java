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
		// Swaps the icon bar for the keyboard; GONE lets the bar free its space.
		activity.findViewById(R.id.main_iconbar).setVisibility(View.GONE);
		activity.findViewById(R.id.keyboardcontainer).setVisibility(View.VISIBLE);
	}
}
