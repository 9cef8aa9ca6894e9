package com.beltalio.mymeasures;

import android.view.View;
import com.beltalio.mymeasures.popup.MeasureTool;

final class TypeTextButtonListener implements View.OnClickListener {
    final MeasuresActivity activity;

    TypeTextButtonListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Shares setOption with units but does not save the choice; only the text type tool is
        // closed.
        this.activity.getMeasuresView().setOption(v.getTag());
        Object tag = this.activity.findViewById(R.id.btn_type_t).getTag();
        if (tag != null && (tag instanceof MeasureTool)) {
            ((MeasureTool) tag).dismiss();
        }
    }
}
