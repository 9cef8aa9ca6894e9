/*
 * Defines the two mode values 1 and 2 and a private array listing them in that order.
 */
package com.beltalio.mymeasures;

public final class ModeConstants
{
	public static final class ModeValues
	{
		public static final int	MODE_FIRST		= 1;
		public static final int	MODE_SECOND		= 2;
		private static final int []	MODE_VALUES	= {
				MODE_FIRST, MODE_SECOND,
			};

		protected ModeValues()
		{
		}
	}
	public ModeConstants()
	{
	}
}
