/*
 * Confirm handler for a text-input dialog that forwards the entered text, dialog id and arguments
 * to BrowserActivity.onDialogAction.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputDialogListener implements DialogInterface.OnClickListener
{
	final BrowserActivity	activity;
	final EditText			text;
	final int				messageId;
	final Object[]			args;
	
	InputDialogListener(BrowserActivity browserActivity, EditText edittext, int dialogId, Object dialogArgs[])
	{
		activity = browserActivity;
		text = edittext;
		messageId = dialogId;
		args = dialogArgs;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// Blank or whitespace-only input is dropped; otherwise the text is passed untrimmed, with
		// surrounding spaces kept.
		if (!"".equals(text.getText().toString().trim()))
		{
			activity.onDialogAction(messageId, text.getText().toString(), args);
		}
	}
}
