/*
 * Opens a context menu on the clicked view, registering the view first so the activity builds a
 * menu for it.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class ContextMenuOpenListener implements View.OnClickListener {
    final BrowserActivity activity;

    ContextMenuOpenListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.registerForContextMenu(view);
        this.activity.openContextMenu(view);
    }
}
