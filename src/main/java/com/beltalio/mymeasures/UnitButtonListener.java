package com.beltalio.mymeasures;

import android.view.View;
import com.beltalio.mymeasures.popup.MeasureTool;

final class UnitButtonListener implements View.OnClickListener {
    final MeasuresActivity activity;

    UnitButtonListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The unit tag is passed on as is, then saved as option 1, before the unit tool closes.
        this.activity.getMeasuresView().setOption(v.getTag());
        MeasuresActivity.updateOption(1, v.getTag());
        Object tag = this.activity.findViewById(R.id.btn_unit).getTag();
        if (tag != null && (tag instanceof MeasureTool)) {
            ((MeasureTool) tag).dismiss();
        }
    }
}
