/*
 * Dialog button handler with an empty body and no state, so a click runs no code.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;

final class DialogNoOpListener implements DialogInterface.OnClickListener {
    DialogNoOpListener() {
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
