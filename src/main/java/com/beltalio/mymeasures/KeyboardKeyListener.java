/*
 * Edits the value of the selected measure in MeasuresView from an on-screen keypad, then notifies
 * its change listener and redraws.
 */
package com.beltalio.mymeasures;

import android.view.View;
import android.widget.Button;

final class KeyboardKeyListener implements View.OnClickListener
{
	final MeasuresActivity	activity;
	
	KeyboardKeyListener(MeasuresActivity measuresactivity)
	{
		activity = measuresactivity;
	}
	
	@Override
	public final void onClick(View view)
	{
		MeasuresView measuresview = activity.getMeasuresView();
		if (measuresview.getSelected() != null)
		{
			String s = measuresview.getSelected().getValue();
			// Delete removes the last character and leaves an empty value empty; any other key
			// appends its button label.
			if (view.getId() != R.id.keyboard_del)
			{
				s = s + ((Button) view).getText();
			} else if (s.length() > 0)
			{
				s = s.substring(0, s.length() - 1);
			}
			measuresview.getSelected().setValue(s);
			measuresview.onChangeListener.onClick(measuresview);
			measuresview.invalidate();
		}
	}
}
