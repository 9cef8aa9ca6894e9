/*
 * Opens the sketch of a clicked preview through the browser activity, using the view's tag as text
 * and the given position.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class PreviewItemClickListener implements PreviewImageAdapter.OnItemPreviewClickListener {
    final BrowserActivity activity;

    PreviewItemClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemPreviewClick(View view, int position) {
        this.activity.openSketch("" + view.getTag(), position);
    }
}
