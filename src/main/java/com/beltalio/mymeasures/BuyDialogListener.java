/*
 * Dialog click handler that forwards to BrowserActivity.onDialogAction for the full-version
 * dialog, passing along the arguments captured when the dialog was built.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;

final class BuyDialogListener implements DialogInterface.OnClickListener
{
	final BrowserActivity	activity;
	final int				requestCode;
	final Object[]			args;
	
	BuyDialogListener(BrowserActivity browserActivity, Object dialogArgs[])
	{
		activity = browserActivity;
		// Fixed at construction; no caller can pick another request code.
		requestCode = BrowserActivity.DIALOG_FULL_VERSION;
		args = dialogArgs;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// Always reports DIALOG_FULL_VERSION with the btnBuy label, whichever button was pressed.
		activity.onDialogAction(requestCode, activity.getString(R.string.btnBuy), args);
	}
}
