/*
 * Ends the measures activity with a result when the toolbar button is clicked.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
    final MeasuresActivity activity;

    ToolbarClickListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishWithResult();
    }
}
