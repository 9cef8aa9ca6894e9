/*
 * Switches Android hardware acceleration off for a single view or on for an activity's window, but
 * only when View.setLayerType exists and the SDK level is 11 or higher. The method is looked up
 * once by reflection when the class loads and stays null if absent. Any exception from either call
 * is swallowed, so both methods quietly do nothing on failure.
 */
package com.beltalio.mymeasures.drawing;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class HardwareCompat
{
	private static Method setLayerTypeMethod;

	static
	{
		setLayerTypeMethod = findMethod(View.class, "setLayerType", int.class, Paint.class);
	}

	private static Method findMethod(final Class<?> clazz, final String methodName, final Class<?>... parameterTypes)
	{
		Method method = null;

		try
		{
			method = clazz.getMethod(methodName, parameterTypes);
		}
		catch (final NoSuchMethodException e)
		{
			// ignore
		}

		return method;
	}

	public static void disableHardwareAcceleration(final View view)
	{
		try
		{
			if (setLayerTypeMethod != null && Build.VERSION.SDK_INT >= 11)
			{
				setLayerTypeMethod.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		catch (final Exception ignored)
		{
		}
	}

	public static void enableHardwareAcceleration(final Activity activity)
	{
		try
		{
			if (setLayerTypeMethod != null && Build.VERSION.SDK_INT >= 11)
			{
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		}
		catch (final Exception ignored)
		{
		}
	}
}
