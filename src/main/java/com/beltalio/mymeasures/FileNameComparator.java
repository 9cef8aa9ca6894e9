package com.beltalio.mymeasures;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator
{
	FileNameComparator()
	{
	}

	@Override
	public final int compare(Object first, Object second)
	{
		File file = (File) first;
		File otherFile = (File) second;
		// Case-insensitive name order. Both arguments must be Files, or ClassCastException is
		// thrown.
		return file.getName().toLowerCase().compareTo(otherFile.getName().toLowerCase());
	}
}
