/*
 * Moves a file chosen earlier into the folder picked from a list, along with its .json and
 * .preview companions, then refreshes the grid.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;

import java.io.File;

final class FolderItemsListener implements DialogInterface.OnClickListener
{
	final BrowserActivity	activity;
	final String			sourcePath;
	final String			folderNames[];
	
	FolderItemsListener(BrowserActivity browserActivity, String path, String names[])
	{
		activity = browserActivity;
		sourcePath = path;
		folderNames = names;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		File file = new File(sourcePath);
		// The root folder "MyProjects" maps to the base dir itself; e.g. picking "Work" for
		// /x/plan gives "Work/plan", while picking "MyProjects" gives "plan".
		String targetName = ("MyProjects".equals(folderNames[i]) ? "" : folderNames[i] + "/") + file.getName();
		File baseDir;
		if (activity.extSdCardPath != null)
		{
			baseDir = activity.getSketchDir();
		} else
		{
			baseDir = activity.getFilesDir();
		}
		if (baseDir != null)
		{
			File target = new File(baseDir, targetName);
			BrowserActivity.moveFile(file, target);
			// Companion files follow the main file so they stay named after it.
			BrowserActivity.moveFile(new File(file.getAbsolutePath() + ".json"), new File(target.getAbsolutePath() + ".json"));
			BrowserActivity.moveFile(new File(file.getAbsolutePath() + ".preview"), new File(target.getAbsolutePath() + ".preview"));
			activity.refreshGrid(-1);
		}
	}
}
