/*
 * Orders files by name ignoring case, so "b.txt" sorts after "A.txt"; parent paths are not
 * compared.
 */
package com.beltalio.mymeasures;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator<File>
{
	FileNameComparator()
	{
	}

	@Override
	public final int compare(File file, File otherFile)
	{
		// Case-insensitive name order.
		return file.getName().toLowerCase().compareTo(otherFile.getName().toLowerCase());
	}
}
