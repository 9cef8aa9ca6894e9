package com.beltalio.mymeasures;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard for the input field. The activity reference is kept but never used.
 */
final class KeyboardShowRunnable implements Runnable {
    final MeasuresActivity activity;
    final EditText input;
    final InputMethodManager keyboard;

    KeyboardShowRunnable(MeasuresActivity activity, EditText input, InputMethodManager keyboard) {
        this.activity = activity;
        this.input = input;
        this.keyboard = keyboard;
    }

    @Override
    public final void run() {
        // SHOW_IMPLICIT is a request the input method may decline; the boolean result is not
        // checked, so a refusal passes silently.
        keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
