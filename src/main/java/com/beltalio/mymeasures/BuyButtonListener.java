/*
 * Sends a click to the browser activity's buy prompt, passing the activity itself as the argument.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class BuyButtonListener implements View.OnClickListener {
    final BrowserActivity activity;

    BuyButtonListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showBuyPrompt(this.activity);
    }
}
