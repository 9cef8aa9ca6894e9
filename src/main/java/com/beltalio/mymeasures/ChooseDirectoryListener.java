/*
 * Sends a click to the browser activity's directory chooser; the clicked view is not passed on.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class ChooseDirectoryListener implements View.OnClickListener {
    final BrowserActivity activity;

    ChooseDirectoryListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.chooseDirectory();
    }
}
