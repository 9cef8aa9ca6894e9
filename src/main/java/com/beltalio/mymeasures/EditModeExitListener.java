/*
 * Leaves edit mode: restores the main icon bar, hides the edit bar and keyboard, and clears
 * editMode so the view zooms back and handles touches again.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class EditModeExitListener implements View.OnClickListener {
    final MeasuresActivity activity;

    EditModeExitListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.findViewById(R.id.main_iconbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.edit_iconbar).setVisibility(View.GONE);
        activity.findViewById(R.id.keyboardcontainer).setVisibility(View.GONE);
        activity.getMeasuresView().editMode = false;
    }
}
