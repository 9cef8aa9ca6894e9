/*
 * Switches the screen into edit mode. Setting the measures view's editMode flag starts its zoom
 * toward the selected measure and makes the view ignore touches. The main icon bar gives way to
 * the edit bar, and only the option panel that matches the selected measure's class is shown.
 */
package com.beltalio.mymeasures;

import android.view.View;

import com.beltalio.mymeasures.drawing.ArrowMeasure;
import com.beltalio.mymeasures.drawing.DimensionLine;
import com.beltalio.mymeasures.drawing.Measurable;
import com.beltalio.mymeasures.drawing.RectMeasure;

final class EditModeEnterListener implements View.OnClickListener {
    final MeasuresActivity activity;

    EditModeEnterListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.getMeasuresView().editMode = true;

        activity.findViewById(R.id.main_iconbar).setVisibility(View.GONE);
        activity.findViewById(R.id.edit_iconbar).setVisibility(View.VISIBLE);

        Measurable m = activity.getMeasuresView().getSelected();
        activity.findViewById(R.id.wrapper).setVisibility((m instanceof DimensionLine) ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.wrapper_a).setVisibility((m instanceof ArrowMeasure) ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.wrapper_t).setVisibility((m instanceof RectMeasure) ? View.VISIBLE : View.GONE);

        // The keyboard container is shown in every other case, including when nothing is selected,
        // since null is not a RectMeasure.
        if (!(m instanceof RectMeasure)) {
            activity.findViewById(R.id.keyboardcontainer).setVisibility(View.VISIBLE);
        }
    }
}
