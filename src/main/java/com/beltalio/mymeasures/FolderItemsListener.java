package com.beltalio.mymeasures;

import android.content.DialogInterface;

import java.io.File;

final class FolderItemsListener implements DialogInterface.OnClickListener
{
	final BrowserActivity	activity;
	final String			sourcePath;
	final String			folderNames[];
	
	FolderItemsListener(BrowserActivity browserActivity, String s, String names[])
	{
		activity = browserActivity;
		sourcePath = s;
		folderNames = names;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		File file = new File(sourcePath);
		// The target is folder/name, or just the name when MyProjects is picked. For example,
		// Rooms and plan give Rooms/plan.
		String s = (new StringBuilder()).append(
						"MyProjects".equals(folderNames[i]) ? "" : (new StringBuilder())
								.append(folderNames[i]).append("/").toString()).append(file.getName()).toString();
		File file1;
		// The base is the sketch dir when extSdCardPath is set, else the internal files dir. A
		// null base moves nothing.
		if (activity.extSdCardPath != null)
		{
			file1 = activity.getSketchDir();
		} else
		{
			file1 = activity.getFilesDir();
		}
		if (file1 != null)
		{
			File file2 = new File(file1, s);
			BrowserActivity.moveFile(file, file2);
			// The .json and .preview companions follow the main file, so they stay paired with it
			// by name.
			BrowserActivity.moveFile(new File((new StringBuilder()).append(file.getAbsolutePath())
					.append(".json").toString()), new File((new StringBuilder()).append(file2.getAbsolutePath())
					.append(".json").toString()));
			BrowserActivity.moveFile(new File((new StringBuilder()).append(file.getAbsolutePath())
					.append(".preview").toString()), new File((new StringBuilder())
					.append(file2.getAbsolutePath()).append(".preview").toString()));
			activity.refreshGrid(-1);
		}
	}
}
