package com.beltalio.mymeasures;

import android.view.View;

final class BrowserRunClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    BrowserRunClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any click on this view starts directory selection, whatever view was clicked.
        this.activity.chooseDirectory();
    }
}
