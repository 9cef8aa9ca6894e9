/*
 * Accepts only directories whose names do not start with a dot, so dot-folders are left out.
 */
package com.beltalio.mymeasures;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter
{
	DirectoryFilter()
	{
	}

	@Override
	public final boolean accept(File file)
	{
		String s = file.getName();
		return file.isDirectory() && !s.startsWith(".");
	}
}
