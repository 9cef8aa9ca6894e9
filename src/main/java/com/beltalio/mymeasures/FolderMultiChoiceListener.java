/*
 * Multi-choice click handler for a dialog whose callback is empty, so toggling an item triggers no
 * action here.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;

final class FolderMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final BrowserActivity	activity;
	
	FolderMultiChoiceListener(BrowserActivity browserActivity)
	{
		activity = browserActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i, boolean flag)
	{
	}
}
