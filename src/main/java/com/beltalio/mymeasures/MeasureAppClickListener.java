package com.beltalio.mymeasures;

import android.view.View;

/**
 * Shows the application help dialog.
 */
final class MeasureAppClickListener implements View.OnClickListener {
    final MeasuresActivity activity;

    MeasureAppClickListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MeasureApp.showHelpDialog(activity);
    }
}
