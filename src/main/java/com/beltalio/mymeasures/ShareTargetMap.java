package com.beltalio.mymeasures;

/**
 * Maps a share target number, less one, to the case shareFiles switches on: 1 the chooser, 2
 * Bluetooth, 3 OneDrive, 4 Dropbox, 5 Google Drive, 6 Gmail, 7 e-mail.
 */
final class ShareTargetMap
{
	static final int[]	INDEX_MAP	= { 1, 2, 3, 4, 5, 6, 7 };
}
