/*
 * Applies the type held as an Integer tag on the clicked button to the measures view, then closes
 * the type tool if the type button's tag holds one.
 */
package com.beltalio.mymeasures;

import android.view.View;
import com.beltalio.mymeasures.popup.MeasureTool;

final class TypeButtonListener implements View.OnClickListener {
    final MeasuresActivity activity;

    TypeButtonListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view's tag must be an Integer; a null tag throws NullPointerException and
        // any other type throws ClassCastException.
        this.activity.getMeasuresView().setType(((Integer) v.getTag()).intValue());
        Object tag = this.activity.findViewById(R.id.btn_type).getTag();
        if (tag != null && (tag instanceof MeasureTool)) {
            ((MeasureTool) tag).dismiss();
        }
    }
}
