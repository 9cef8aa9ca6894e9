/*
 * Positive-button handler for a multi-select file dialog: it collects the names whose checked flag
 * is set and hands them to the BrowserActivity action chosen by the dialog id.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;

import java.util.ArrayList;

final class FolderConfirmListener implements DialogInterface.OnClickListener
{
	final BrowserActivity	activity;
	final String			items[];
	final boolean			checked[];
	final int				action;
	
	FolderConfirmListener(BrowserActivity browserActivity, String names[], boolean checkedItems[], int dialogId)
	{
		activity = browserActivity;
		items = names;
		checked = checkedItems;
		action = dialogId;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		ArrayList<String> checkedNames = new ArrayList<String>();
		// items and checked are parallel arrays; checked must be at least as long as items.
		for (int j = 0; j < items.length; j++)
		{
			if (checked[j])
			{
				checkedNames.add(items[j]);
			}
		}
		// An empty selection still reaches the action as a zero-length array; an unknown dialog id
		// does nothing.
		if (action == BrowserActivity.DIALOG_EMAIL_FILES)
		{
			activity.emailFiles(checkedNames.toArray(new String[0]));
			return;
		}
		if (action == BrowserActivity.DIALOG_EXPORT_FILES)
		{
			activity.exportToMediaStore(checkedNames.toArray(new String[0]));
			return;
		}
		if (action == BrowserActivity.DIALOG_EXPORT_FILES_EVERNOTE)
		{
			activity.exportToEvernote(checkedNames.toArray(new String[0]));
			return;
		}
		if (action == BrowserActivity.DIALOG_EXPORT_FILES_UNI)
		{
			activity.shareFiles(checkedNames.toArray(new String[0]), ShareTarget.Options.CHOOSER);
			return;
		}
	}
}
