/*
 * Opens the tapped sketch through the browser activity with the view's tag as text and the row
 * position; clicks on other view types are ignored.
 */
package com.beltalio.mymeasures;

import android.view.View;
import android.widget.AdapterView;

final class BrowserItemClickListener implements AdapterView.OnItemClickListener {
    final BrowserActivity activity;

    BrowserItemClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view instanceof ImagePreview) {
            // A null tag becomes the text "null" through the string concatenation.
            this.activity.openSketch("" + view.getTag(), position);
        }
    }
}
