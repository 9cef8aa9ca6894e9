package com.beltalio.mymeasures;

final class ScaleSettings
{
	/**
	 * CROP fills the requested size and cuts off what is left over; FIT keeps the whole picture.
	 */
	static final class ResizeMode
	{
		/**
		 * Plain int constants rather than an enum, so the two values must stay distinct.
		 */
		static final int	CROP	= 1;
		static final int	FIT		= 2;
	}
}
