/*
 * Opens the activity's text input dialog, labelled with the message input prompt.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class MessageInputClickListener implements View.OnClickListener {
    final MeasuresActivity activity;

    MessageInputClickListener(MeasuresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showInputDialog(activity.getString(R.string.messageInputTextLabel));
    }
}
