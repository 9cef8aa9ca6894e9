package com.beltalio.mymeasures;

import android.view.View;

final class ContextMenuClickListener2 implements View.OnClickListener {
    final BrowserActivity activity;

    ContextMenuClickListener2(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Registering on each click lets any view open the activity's context menu without
        // registering it earlier.
        this.activity.registerForContextMenu(view);
        this.activity.openContextMenu(view);
    }
}
