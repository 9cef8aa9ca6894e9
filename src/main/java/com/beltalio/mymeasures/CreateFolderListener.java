package com.beltalio.mymeasures;

import android.view.View;

final class CreateFolderListener implements View.OnClickListener
{
	final BrowserActivity	activity;
	
	CreateFolderListener(BrowserActivity browserActivity)
	{
		activity = browserActivity;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Hands off to the name dialog with the createFoler label and an empty argument array.
		activity.showNameDialog(BrowserActivity.DIALOG_CREATE_DIR, activity.getString(R.string.createFoler), new Object[0]);
	}
}
