/*
 * Accepts only regular files whose names don't start with a dot, leaving out directories and
 * dot-files.
 */
package com.beltalio.mymeasures;

import java.io.File;
import java.io.FileFilter;

final class VisibleFileFilter implements FileFilter
{
	VisibleFileFilter()
	{
	}

	@Override
	public final boolean accept(File file)
	{
		String s = file.getName();
		return file.isFile() && !s.startsWith(".");
	}
}
