/*
 * Takes the kind of measure that the next two-finger touch creates from the clicked view's Integer
 * tag. Closes the measure-tool popup when the measure button carries one as its tag, and gives
 * that button the matching icon.
 */
package com.beltalio.mymeasures;

import android.view.View;
import android.widget.ImageView;

import com.beltalio.mymeasures.popup.MeasureTool;

final class MeasureTypeClickListener implements View.OnClickListener {
    final MeasuresActivity activity;

    MeasureTypeClickListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A view without a tag throws here when the null Integer is unboxed.
        int type = (Integer)v.getTag();
        activity.getMeasuresView().setNewMeasureType(type);
        Object action = activity.findViewById(R.id.btn_measure).getTag();
        if (action != null) {
            if (action instanceof MeasureTool) {
                ((MeasureTool)action).dismiss();
            }
        }

        ((ImageView)activity.findViewById(R.id.btn_measure)).setImageResource(type == 0 ? R.drawable.arrow2 : (type == 1 ? R.drawable.angle : R.drawable.text1));
    }
}
