package com.beltalio.mymeasures;

/**
 * The targets shareFiles can send to, numbered from 1: 1 the chooser, 2 Bluetooth, 3 OneDrive,
 * 4 Dropbox, 5 Google Drive, 6 Gmail, 7 e-mail. The chooser is the one target that pins no app.
 */
final class ShareTarget
{
	/**
	 * Pairs an app's package name with the string resource that labels it.
	 */
	static final class Entry
	{
		final String	packageName;
		final int		labelRes;

		Entry(String packageName, int labelRes)
		{
			this.packageName = packageName;
			this.labelRes = labelRes;
		}
	}

	static final class Options
	{
		static final int	CHOOSER	= 1;
	}
}
