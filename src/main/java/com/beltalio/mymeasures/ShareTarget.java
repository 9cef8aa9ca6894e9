package com.beltalio.mymeasures;

/**
 * The targets shareFiles can send to. A target number counts from 1 and is looked up in
 * ShareTargetMap.INDEX_MAP; the chooser is the one target that pins no app.
 */
final class ShareTarget
{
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

	static final class Kind
	{
		static final int	TARGET_A	= Options.CHOOSER;
	}

	static final class ExportType
	{
		static final int	UNIVERSAL	= Options.CHOOSER;
	}
}
