/*
 * Sets the dialog's text as the value of the selected measure, tells the view's change listener
 * and redraws. Whether or not anything was selected, it then hides the soft keyboard.
 */
package com.beltalio.mymeasures;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class TextInputDialogListener implements DialogInterface.OnClickListener {
    final MeasuresActivity activity;
    final EditText textField;
    final InputMethodManager inputManager;

    TextInputDialogListener(MeasuresActivity activity, EditText textField, InputMethodManager inputManager) {
        this.activity = activity;
        this.textField = textField;
        this.inputManager = inputManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MeasuresView mv = activity.getMeasuresView();
        if (mv.getSelected() != null) {
            mv.getSelected().setValue(textField.getText().toString());
            // onChangeListener must be set whenever a measure can be selected, or this call
            // throws.
            mv.onChangeListener.onClick(mv);
            mv.invalidate();
        }
        // Failures while hiding the keyboard are ignored, so the click handler always completes.
        try {
            textField.findFocus();
            inputManager.hideSoftInputFromWindow(textField.getWindowToken(), 0);
        } catch (Exception ignored) {}
    }
}
