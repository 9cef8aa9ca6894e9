/*
 * Dialog button handler with an empty body, so a click runs no code; the stored activity is not
 * read.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final MeasuresActivity activity;

    DialogDismissListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
