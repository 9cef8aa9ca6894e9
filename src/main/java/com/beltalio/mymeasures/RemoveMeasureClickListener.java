/*
 * Deletes the measure that was last selected in the measures view.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class RemoveMeasureClickListener implements View.OnClickListener {
    final MeasuresActivity activity;

    RemoveMeasureClickListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.getMeasuresView().removeSelected();
    }
}
