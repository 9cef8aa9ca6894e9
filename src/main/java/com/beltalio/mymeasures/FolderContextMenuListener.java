/*
 * Builds the long-press menu for a folder view, storing the view's tag as the activity's selected
 * path.
 */
package com.beltalio.mymeasures;

import android.view.ContextMenu;
import android.view.View;

final class FolderContextMenuListener implements View.OnCreateContextMenuListener
{
	final BrowserActivity	activity;
	
	FolderContextMenuListener(BrowserActivity browserActivity)
	{
		activity = browserActivity;
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		activity.selectedPath = (String) view.getTag();
		// Rename gets id 21 and order 1, delete gets id 22 and order 2, both in group 0.
		contextmenu.add(0, 21, 1, activity.getString(R.string.menuRename));
		contextmenu.add(0, 22, 2, activity.getString(R.string.menuDelete));
	}
}
