/*
 * Shows the clicked folder icon as open and the previously selected one as closed, makes the
 * folder named by the icon's tag current, and rebuilds the browser grid.
 */
package com.beltalio.mymeasures;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

final class FolderClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    FolderClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.selectedFolderView != null) {
            activity.selectedFolderView.setImageResource(R.drawable.ic_folder_white_48dp);
        }
        activity.selectedFolderView = (ImageView) v;
        activity.selectedFolderView.setImageResource(R.drawable.ic_folder_open_white_48dp);
        // The icon's tag must hold the folder path as a String.
        activity.currentFolder = new File((String) activity.selectedFolderView.getTag());
        activity.refreshGrid(-1);
    }
}
