/*
 * Builds a vertical tile that shows a cropped thumbnail of an image file above the file's name,
 * and gives it a long-press context menu. Callers construct the tile and then call loadPreview
 * with a path. That path is kept as the view's tag, and getContextMenuInfo reads it back into a
 * FileMenuInfo, so the menu handler can tell which file was pressed.
 */
package com.beltalio.mymeasures;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltalio.mymeasures.drawing.HardwareCompat;

import java.io.File;
import java.io.IOException;

public class ImagePreview extends LinearLayout {

    private final TextView label;
    private final Context context;
    private final ImageView imageView;

    public ImagePreview(final Context context) {
        super(context);
        this.context = context;
        HardwareCompat.disableHardwareAcceleration(this);

        // The image view gets this tile as well as the context; it is sized to the smallest screen
        // side by the toolbar height, with a 1 dp border of padding.
        imageView = new PreviewMaskView(this, this.context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding = ScreenUtils.dpToPx(1);
        imageView.setPadding(padding, padding, padding, padding);
        this.addView(imageView, ScreenUtils.getSmallestSide(), ScreenUtils.getToolbarHeight());
        imageView.setFocusableInTouchMode(false);
        imageView.setFocusable(false);

        label = new TextView(this.getContext());
        label.setFocusableInTouchMode(false);
        label.setFocusable(false);
        this.addView(label);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setLongClickable(true);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    /**
     * Derives the label from the last path segment minus its extension: "/a/b/photo.jpg" gives
     * start 5 and end 10, so "photo". With no dot, or with a dot only in a folder name
     * ("/a.b/photo"), end falls below start and the whole segment is used.
     */
    public final void loadPreview(final String imagePath) {
        this.setTag(imagePath);
        int start = imagePath.lastIndexOf('/') + 1;
        int end = imagePath.lastIndexOf('.');
        if (end < start) end = imagePath.length();
        label.setText(imagePath.substring(start, end));
        File file;
        try {
            // A sidecar ".preview" file, written by MeasuresActivity.saveMeasures with the
            // measures drawn in, wins over the bare image. If neither file exists, the image view
            // is left untouched.
            file = new File(imagePath + ".preview");
            if (!file.exists()) {
                file = new File(imagePath);
            }
            if (file.exists()) {
                Bitmap bm = scaleFile(file);
                imageView.setImageBitmap(bm);
            }
        } catch (IOException e) {
            // the preview stays empty when the file can't be read
        }
    }

    /**
     * Decodes at the screen's smallest side, so a thumbnail never needs more pixels than the
     * widest tile.
     */
    private Bitmap scaleFile(final File file) throws IOException {
        int size = ScreenUtils.getSmallestSide();
        return BitmapUtils.decodeScaledFile(file, size);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // Item ids 11 to 14 are what the menu's handler switches on; the order values keep the
        // four entries in the sequence edit, rename, move, delete.
        menu.add(Menu.NONE, 11, 1, this.getContext().getString(R.string.menuEdit));
        menu.add(Menu.NONE, 12, 2, this.getContext().getString(R.string.menuRename));
        menu.add(Menu.NONE, 13, 3, this.getContext()
                .getString(R.string.menuMoveToFolder));
        menu.add(Menu.NONE, 14, 4, this.getContext().getString(R.string.menuDelete));
    }

    /**
     * Carries the pressed file's path to whatever handles the context menu selection.
     */
    final class FileMenuInfo implements ContextMenu.ContextMenuInfo {
        public String path;

        public FileMenuInfo(final String path) {
            this.path = path;
        }
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The tag is set only by loadPreview, so before that call the path is null.
        return new FileMenuInfo((String) this.getTag());
    }
}
