package com.beltalio.mymeasures;

import android.view.View;

/**
 * Marks the sketch as modified when a measure changes, so it is saved on exit.
 */
final class MeasureChangeListener implements View.OnClickListener {
    final MeasuresActivity activity;

    MeasureChangeListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Any click counts as a change; neither the view nor what changed is examined.
        activity.markModified();
    }
}
