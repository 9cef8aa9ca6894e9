package com.beltalio.mymeasures;

import android.view.View;

import com.beltalio.mymeasures.tools.MeasureTool;

/**
 * Closes the tool it was built with. The activity reference is kept but never used.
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
    }
}
