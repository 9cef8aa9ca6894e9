/*
 * Passes a preview click to the adapter's listener, using the view id that the adapter sets to the
 * row position; without a listener, the click is dropped.
 */
package com.beltalio.mymeasures;

import android.view.View;

final class PreviewClickForwarder implements View.OnClickListener {
    final PreviewImageAdapter adapter;

    PreviewClickForwarder(PreviewImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onItemPreviewClick(v, v.getId());
        }
    }
}
