package com.beltalio.mymeasures;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Comparator;

public final class FileUriUtils
{
	/**
	 * Visible file filter.
	 */
	public static FileFilter VISIBLE_FILE_FILTER	= new VisibleFileFilter();
	/**
	 * Directory filter.
	 */
	public static FileFilter DIRECTORY_FILTER	= new DirectoryFilter();
	/**
	 * File name comparator.
	 */
	public static Comparator<File> FILE_NAME_COMPARATOR	= new FileNameComparator();

	/**
	 * Converting a File object to an Uri object.
	 * 
	 * @param file
	 * @return Uri
	 */
	public static Uri toUri(File file)
	{
		// A null file yields null.
		Uri myUri = null;
		if (file != null)
		{
			try
			{
				myUri = Uri.fromFile(file);
			} catch (IllegalArgumentException e)
			{
				// Retries once after installing a VM policy with no checks. This replaces the
				// policy for the whole process, and a second IllegalArgumentException reaches the
				// caller.
				StrictMode.VmPolicy noChecksPolicy =  new StrictMode.VmPolicy.Builder().build();
				StrictMode.setVmPolicy(noChecksPolicy);
				myUri = Uri.fromFile(file);
			}
		}
		return myUri;
	}

	/**
	 * Returns the _data column of the first row matching the query, or null.
	 */
	private static String queryDataColumn(final Context context, Uri contentUri, 
							String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		final String column = "_data";
		String path = null;
		final String[] projection =
		{	column};

		try
		{
			cursor = context.getContentResolver().query(contentUri, projection, 
					selection, selectionArgs, null);
			// Only the first row is read; no rows or a null cursor give null.
			if (cursor != null && cursor.moveToFirst())
			{
				final int index = cursor.getColumnIndexOrThrow(column);
				path = cursor.getString(index);
			}
		} finally
		{
			// Closed even when getColumnIndexOrThrow throws.
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Get a file path from a Uri. This will get the the path for Storage Access
	 * Framework Documents, as well as the _data field for the MediaStore and
	 * other file-based ContentProviders. Callers should check whether the path
	 * is local before assuming it represents a local file.
	 * 
	 * @param context
	 *            The context.
	 * @param uri
	 *            The Uri to query.
	 */
	public static String getPathFromUri(final Context context, final Uri uri)
	{
		// uri must not be null; it is dereferenced before any branch.
		final StringBuilder mLogCache = new StringBuilder();
		mLogCache.append("Authority: " + uri.getAuthority() + 
						", Fragment: " + uri.getFragment() + 
						", Port: " + uri.getPort() + 
						", Query: " 	+ uri.getQuery() + 
						", Scheme: " + uri.getScheme() + 
						", Host: " 	+ uri.getHost() + 
						", Segments: " + uri.getPathSegments().toString());

		// DocumentProvider
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		Uri contentUri;

		// Document URIs are tried first. Ones from other authorities, and non-primary volumes,
		// fall through to null.
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri))
		{
			// ExternalStorageProvider
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
			{
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				// Document ids take the form type:rest. A primary id without a colon throws
				// ArrayIndexOutOfBoundsException at split[1].
				if ("primary".equalsIgnoreCase(type))
				{
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				// Non-primary volumes are not resolved.
			}
			// DownloadsProvider
			else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
			{
				final String id = DocumentsContract.getDocumentId(uri);
				// The id must parse as a long, or NumberFormatException is thrown.
				contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

				return queryDataColumn(context, contentUri, null, null);
			}
			// MediaProvider
			else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
			{
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				if ("image".equals(type))
				{
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type))
				{
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type))
				{
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else
				{
					return null;
				}

				// Selects the row whose _id is the part after the colon.
				final String selection = "_id=?";
				final String[] selectionArgs =
				{split[1]};

				return queryDataColumn(context, contentUri, selection, selectionArgs);
			}
		}
		// MediaStore (and general)
		else if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			String filepath = null;
			// Return the remote address
			if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
			{
				return uri.getLastPathSegment();
			}
			// Handle new url is like:
			// content://com.google.android.apps.photos.contentprovider/
			// 0/1/mediakey%3A%2Flocal%3A28/ORIGINAL/NONE/
			// from Google Photos
			else if ("com.google.android.apps.photos.contentprovider".equals(uri.getAuthority()))
			{
				String imgurl = "";
				String subst = "";
				String lastPath = uri.getPath();
				// try the ACTUAL url
				try
				{
					subst = "ACTUAL";
					imgurl = lastPath.substring(lastPath.indexOf("content"), lastPath.lastIndexOf("/"+subst));

				} catch (Exception e)
				{
					Log.e("Measure_Sketch", "Error getting new google mPhoto url1", e);
					// try to get ORIGINAL URL
					try
					{
						subst = "ORIGINAL";
						imgurl = lastPath.substring(lastPath.indexOf("content"), 
											lastPath.lastIndexOf("/"+subst));

					} catch (Exception ex)
					{
						subst = "ORIGINAL";
						Log.e("Measure_Sketch", "Error getting new google mPhoto url2", ex);
						imgurl = null;
					}
				}

				Uri imgUri = null;
				if (imgurl != null)
				{
					imgUri = Uri.parse(imgurl);
				}
				// Reached only when both marker lookups failed, since a parsed imgurl is never
				// null. Keeps the scheme, sets the authority to media, and uses the path from
				// external/ up to the marker.
				if (imgUri == null)
				{
					try
					{
						String subString = lastPath.substring(lastPath.indexOf("external/"), 
															lastPath.indexOf("/"+subst));
						Uri.Builder imgUriBuilder = uri.buildUpon();
						imgUriBuilder.path(subString);
						imgUriBuilder.authority("media");
						imgUri = imgUriBuilder.build();
					} catch (Exception ex1)
					{
					}
				}
				// Last attempt: keeps what follows /1/, drops the marker, URL-decodes the rest as
				// UTF-8 and parses it.
				if (imgUri == null)
				{
					try
					{
						if (lastPath.contains("com.google.android.apps.photos.contentprovider"))
							lastPath = lastPath.split("/1/")[1];
						if (lastPath.contains("/"+subst))
							lastPath = lastPath.replace("/"+subst, "");

						lastPath = URLDecoder.decode(lastPath, "UTF-8");
						imgUri = Uri.parse(lastPath);

					} catch (Exception ex2)
					{
					}
				}
				// if Google Photos URL can't be decoded or media ID extracted
				// fall back to querying the original uri
				if (imgUri != null)
				{
					filepath = queryDataColumn(context, imgUri, null, null);
					if (filepath != null)
					{
						return filepath;
					}

					// there is no filepath that is a content String
					// use getStream to fetch the stream (the image)
					InputStream istr = null;
					// Reads from the original uri, not imgUri, and copies the stream into a temp
					// file.
					try
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
									.openFileDescriptor(uri, "r");
							// Closing this stream closes the descriptor too.
							istr = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
						} else
						{
							istr = (FileInputStream) context.getContentResolver().openInputStream(uri);
						}
					} catch (FileNotFoundException e)
					{
					}

					if (istr != null)
					{
						filepath = copyStreamToFile(istr, 
								getTempImageFile(context).getAbsolutePath());
						if (filepath != null)
						{
							return filepath;
						}
					}
				}
			}

			// Any content URI not resolved above is queried for _data directly.
			return queryDataColumn(context, uri, null, null);
		}
		// File
		else if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			return uri.getPath();
		}

		return null;
	}

	public static String copyStreamToFile(InputStream inputStream, String outputFileName)
	{
		FileOutputStream outputStream = null;
		try
		{
			// Colons become hyphens before any existence check, so the clash search runs on the
			// final name.
			outputFileName = outputFileName.replace(":", "-");
			File outputFile = new File(outputFileName);
			// The counter goes before the extension. A dot left of the last slash belongs to a
			// directory, so then the counter goes at the end. For example, if /t/image.tmp is
			// taken, /t/image(2).tmp is tried, then (3).
			int tick = outputFileName.lastIndexOf('.');
			if (tick < outputFileName.lastIndexOf('/'))
				tick = outputFileName.length();
			int i = 1;
			while (outputFile.exists())
			{
				i++;
				outputFile = new File(outputFileName.substring(0, tick) + "(" + i + ")"
									   + outputFileName.substring(tick));
			}

			outputStream = new FileOutputStream(outputFile);
			byte buffer[] = new byte[1024];
			int length = 0;

			while ((length = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, length);
			}

			// The input stream passed in is closed here as well as the output.
			inputStream.close();
			outputStream.close();
			return outputFile.getAbsolutePath();
		} catch (IOException e)
		{
			// null signals any read or write failure; both streams are closed then too.
			try
			{
				inputStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ignored)
			{
			}
			return null;
		}
	}

	public static File getTempImageFile(Context context)
	{
		File packageDir = getTempDir(context, "");
		return new File(packageDir, "image.tmp");
	}
	
	public static File getTempDir(Context context, String dir_path)
	{
	    // mkdir creates only one level, so each parent is made before its child; results are not
	    // checked. Layout: external/tmp/package/dir_path.
	    File sdDir = Environment.getExternalStorageDirectory();
	    File tmpDir = new File(sdDir, "tmp");
	    if(!tmpDir.exists()){
	      tmpDir.mkdir();
	    }
		File packageDir = new File(tmpDir, context.getPackageName());
		if (!packageDir.exists())
			packageDir.mkdir();
		File dir = new File(packageDir, dir_path);
		if (!dir.exists())
			dir.mkdir();
		return dir;
	}


}
