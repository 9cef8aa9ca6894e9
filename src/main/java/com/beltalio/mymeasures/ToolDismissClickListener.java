package com.beltalio.mymeasures;

import android.view.View;

import com.beltalio.mymeasures.popup.MeasureTool;

/**
 * Opens the tool it was built with, closing it first if it shows. The activity reference is kept
 * but never used.
 */
final class ToolDismissClickListener implements View.OnClickListener {
    final MeasuresActivity activity;
    final MeasureTool tool;

    ToolDismissClickListener(MeasuresActivity activity, MeasureTool tool) {
        this.activity = activity;
        this.tool = tool;
    }

    @Override
    public final void onClick(View v) {
        tool.dismiss();
        tool.show();
    }
}
