package com.beltalio.mymeasures;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class PreviewImageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount is 0 before setPaths; a null array also gives a count of 0.
     */
    private String[] paths = new String[0];
    /**
     * -1 means load every preview; otherwise only the row at this index, and a view that does not
     * show its row's sketch yet, loads its image.
     */
    private int selectedIndex = -1;
    OnItemPreviewClickListener listener;

    public interface OnItemPreviewClickListener {
        void onItemPreviewClick(View view, int i);
    }

    public PreviewImageAdapter(Context c) {
        this.context = c;
    }

    public final void setPaths(String[] paths) {
        this.paths = paths;
    }

    public final int getCount() {
        return this.paths != null ? this.paths.length : 0;
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final boolean isEnabled(int position) {
        return true;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ImagePreview imageView;
        if (convertView == null) {
            imageView = new ImagePreview(this.context);
        } else {
            imageView = (ImagePreview) convertView;
        }
        // The view id carries the row position, which PreviewClickForwarder reads back as the
        // click position.
        imageView.setId(position);
        imageView.setOnClickListener(new PreviewClickForwarder(this));
        // Views at non-selected rows that already show their row's sketch are not loaded again;
        // a new view, or one recycled from another row, loads its own.
        if (this.paths != null && this.paths.length > 0 && (this.selectedIndex == -1 || this.selectedIndex == position || !this.paths[position].equals(imageView.getTag()))) {
            imageView.loadPreview(this.paths[position]);
        }
        return imageView;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public final void setOnPreviewClickListener(OnItemPreviewClickListener handler) {
        listener = handler;
    }
}
