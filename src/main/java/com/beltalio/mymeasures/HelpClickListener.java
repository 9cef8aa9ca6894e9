/*
 * Shows the app's help dialog over the measures activity when clicked.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {
    final MeasuresActivity activity;

    HelpClickListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MeasureApp.showHelpDialog(activity);
    }
}
