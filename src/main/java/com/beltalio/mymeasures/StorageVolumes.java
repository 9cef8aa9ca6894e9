/*
 * Lists mounted storage volumes by scanning /proc/mounts. The primary external storage goes first
 * with index -1, and other vold-backed mounts are numbered from 1 in file order. If the mount
 * table does not name the primary storage, it is still added when its state is mounted or mounted
 * read-only. A second helper derives storage roots from the app's external files dirs, leaving out
 * the primary one.
 */
package com.beltalio.mymeasures;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public final class StorageVolumes
{
	public static final class StorageVolume
	{
		public final String		path;
		public final boolean	emulated;
		public final boolean	readOnly;
		/**
		 * -1 for the primary external storage, and 1 upward for other volumes in discovery order.
		 */
		public final int		index;

		StorageVolume(String path, boolean emulated, boolean readOnly, int index)
		{
			this.path = path;
			this.emulated = emulated;
			this.readOnly = readOnly;
			this.index = index;
		}
	}

	public static List<StorageVolume> getStorageVolumes()
	{
		List<StorageVolume> volumes = new ArrayList<StorageVolume>();

		String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
		// Non-removable primary storage is taken to be emulated.
		boolean externalStorageEmulated = !Environment.isExternalStorageRemovable();

		boolean externalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			externalStorageAvailable = true;
		}
		boolean externalStorageReadOnly = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED_READ_ONLY);

		BufferedReader bufferedReader = null;
		try
		{
			// Holds mount points already added so repeated entries are skipped.
			HashSet<String> volumePaths = new HashSet<String>();
			bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
			int volumeIndex = 1;
			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				if (line.contains("vfat") || line.contains("/mnt"))
				{
					// Fields are device, mount point, file system type and options, separated by
					// spaces; only the options' "ro" flag is read.
					StringTokenizer tokens = new StringTokenizer(line, " ");
					tokens.nextToken(); // Skip device name.
					String volumePath = tokens.nextToken();
					if (volumePaths.contains(volumePath))
					{
						continue;
					}
					tokens.nextToken(); // Skip file system type.
					String[] mountFlags = tokens.nextToken().split(",");
					boolean readOnly = Arrays.asList(mountFlags).contains("ro");

					if (volumePath.equals(externalStoragePath))
					{
						volumePaths.add(externalStoragePath);
						volumes.add(0, new StorageVolume(externalStoragePath, externalStorageEmulated,
								readOnly, -1));
					} else if (line.contains("/dev/block/vold") && !line.contains("/mnt/secure")
							&& !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("/dev/mapper")
							&& !line.contains("tmpfs"))
					{
						// Only vold block devices count, leaving out secure, asec, obb,
						// device-mapper and tmpfs mounts.
						volumePaths.add(volumePath);
						volumes.add(new StorageVolume(volumePath, false, readOnly, volumeIndex));
						volumeIndex ++;
					}
				}
			}
			
			if (!volumePaths.contains(externalStoragePath) && externalStorageAvailable)
			{
				volumes.add(0, new StorageVolume(externalStoragePath, externalStorageEmulated,
						externalStorageReadOnly, -1));
			}
		} catch (Exception e)
		{
			// Any failure, including a short line running out of tokens, stops the scan and
			// returns the volumes found so far.
			e.printStackTrace();
		} finally
		{
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				} catch (IOException e)
				{
				}
			}
		}
		return volumes;
	}

	@SuppressLint("NewApi")
	static String[] getExternalDataRoots()
	{
		List<String> roots = new ArrayList<String>();
		// getExternalFilesDirs needs API 19, which the annotation silences; null entries stand for
		// volumes that are not available, and the primary dir is skipped next.
		for (File f : MeasureApp.getAppContext().getExternalFilesDirs("external"))
		{
			if (f == null)
			{
				continue;
			}
			if (f.equals(MeasureApp.getAppContext().getExternalFilesDir("external")))
			{
				continue;
			}
			int offset = f.getAbsolutePath().lastIndexOf("/Android/data");
			if (offset < 0)
			{
				new StringBuilder("Unexpected external file dir: ").append(f.getAbsolutePath());
			} else
			{
				// Cutting at the last /Android/data gives the volume root, e.g.
				// /storage/sdcard1/Android/data/<pkg>/files/external becomes /storage/sdcard1.
				String root = f.getAbsolutePath().substring(0, offset);
				try
				{
					root = new File(root).getCanonicalPath();
				} catch (IOException e)
				{
					// Keep non-canonical path.
				}
				roots.add(root);
			}
		}
		return roots.toArray(new String[0]);
	}
}
