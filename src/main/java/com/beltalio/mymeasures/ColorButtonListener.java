package com.beltalio.mymeasures;

import android.view.View;
import com.beltalio.mymeasures.popup.MeasureTool;

final class ColorButtonListener implements View.OnClickListener {
    final MeasuresActivity activity;

    ColorButtonListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be an Integer color, or the cast throws. The same tag is then saved as
        // option 2.
        this.activity.getMeasuresView().setColor(((Integer) v.getTag()).intValue());
        MeasuresActivity.updateOption(2, v.getTag());
        // The tool stored on the color button, if any, is closed now that the color is applied.
        Object tag = this.activity.findViewById(R.id.btn_color).getTag();
        if (tag != null && (tag instanceof MeasureTool)) {
            ((MeasureTool) tag).dismiss();
        }
    }
}
