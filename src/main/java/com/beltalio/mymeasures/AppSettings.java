/*
 * Static helpers that read and write preferences through MeasureApp's application context, so
 * every call needs that context to exist. Resource-id keys are resolved with getString on each
 * call. The two stores are separate files, so a value written under an id's key is not seen by a
 * raw-name read of the same text.
 */
package com.beltalio.mymeasures;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Uses two stores. Int-keyed methods use a private named file keyed by string resource
 * ids. "Default" methods use the default preferences keyed by raw names. Every put uses commit(),
 * which writes synchronously.
 */
public final class AppSettings
{
	public static SharedPreferences getPrefs()
	{
		// MODE_PRIVATE limits the named file to this app.
		return MeasureApp.getAppContext().getSharedPreferences("com.beltalio.mymeasures", Context.MODE_PRIVATE);
	}

	public static void putInt(int rId, int value)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(MeasureApp.getAppContext().getString(rId), value);
		editor.commit();
	}

	public static int getInt(String resName)
	{
		// A missing key yields the fixed fallback 0xff00ff00 rather than 0.
		return PreferenceManager.getDefaultSharedPreferences(MeasureApp.getAppContext()).getInt(resName, 0xff00ff00);
	}

	public static int getInt(int rId, int defValue)
	{
		return getPrefs().getInt(MeasureApp.getAppContext().getString(rId), defValue);
	}

	public static void putString(int rId, String value)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(MeasureApp.getAppContext().getString(rId), value);
		editor.commit();
	}

	public static void putString(String resName, String value)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MeasureApp.getAppContext()).edit();
		editor.putString(resName, value);
		editor.commit();
	}

	public static String getString(String resName, String defValue)
	{
		// Reading with a null default first lets a missing key be told apart from a stored value.
		String resValue = PreferenceManager.getDefaultSharedPreferences(MeasureApp.getAppContext()).getString(resName,
				null);
		if (resValue == null)
		{
			resValue = PreferenceManager.getDefaultSharedPreferences(MeasureApp.getAppContext()).getString(resName,
					defValue);
			if (resValue == null)
			{
				resValue = defValue;
			}
			// On a miss the default is written back, so it persists for later reads; e.g.
			// getString("unit", "cm") on an empty store returns "cm" and stores it, and a later
			// getString("unit", "in") then returns "cm".
			putString(resName, resValue);
		}
		return resValue;
	}

	public static boolean getBoolean(String resName)
	{
		// Missing keys read as true here, but as false in getBoolean(int).
		return PreferenceManager.getDefaultSharedPreferences(MeasureApp.getAppContext()).getBoolean(resName, true);
	}
	
	public static boolean getBoolean(int rId)
	{
		return getPrefs().getBoolean(MeasureApp.getAppContext().getString(rId), false);
	}

	public static void putBoolean(int rId, boolean value)
	{
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(MeasureApp.getAppContext().getString(rId), value);
		editor.commit();
	}
}
