/*
 * Registers the clicked view for the activity's context menu and opens that menu at once; opening
 * relies on the registration made first.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class ContextMenuClickListener implements View.OnClickListener {
    final MeasuresActivity activity;

    ContextMenuClickListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.registerForContextMenu(v);
        activity.openContextMenu(v);
    }
}
