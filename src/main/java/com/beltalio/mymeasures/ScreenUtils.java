/*
 * Scales pixel sizes from a 480x800 reference layout to the device screen, whose metrics are read
 * once when the class loads.
 */
package com.beltalio.mymeasures;

import android.util.DisplayMetrics;

public final class ScreenUtils
{
	private static int	screenWidth;
	private static int	screenHeight;
	private static int	screenDiagonal;
	private static float screenDensity;

	public static int scaleWidth(int width)
	{
		// E.g. width 240 on a 1080-pixel-wide screen gives 240*1080/480 = 540.
		return Math.round((float) (width * screenWidth) / 480F);
	}

	public static int scaleHeight(int height)
	{
		return Math.round((float) (height * screenHeight) / 800F);
	}

	public static int scaleDiagonal(int diagonal)
	{
		// diagonalBase is round(sqrt(480²+800²)) = 933, so a value is scaled by the screen
		// diagonal over 933.
		return Math.round((float) (diagonal * screenDiagonal) / (float) diagonalBase);
	}

	public static int scaleDiagonalF(float diagonal)
	{
		return Math.round((diagonal * (float) screenDiagonal) / (float) diagonalBase);
	}

	public static int dpToPx(int dp)
	{
		return Math.round(dp * screenDensity);
	}

	public static int getSmallestSide()
	{
		// Portrait divides the width by 2.1 and landscape by 3.2; e.g. a 1080-wide portrait screen
		// gives 514.
		if (screenWidth < screenHeight)
		{
			return (int) ((double) screenWidth / 2.1D);
		} else
		{
			return (int) ((double) screenWidth / 3.2D);
		}
	}

	public static int getToolbarHeight()
	{
		return (int) ((double) getSmallestSide() * 0.75D);
	}

	private static int diagonalOf(int width, int height)
	{
		return (int) Math.round(Math.sqrt(width * width + height * height));
	}

	static
	{
		DisplayMetrics displaymetrics = MeasureApp.getAppContext().getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		screenDiagonal = diagonalOf(screenWidth, screenHeight);
		screenDensity = displaymetrics.density;
	}

	/**
	 * Assigned after the static block runs, which is safe because that block does not read it.
	 */
	private static final int diagonalBase = diagonalOf(480, 800);
}
