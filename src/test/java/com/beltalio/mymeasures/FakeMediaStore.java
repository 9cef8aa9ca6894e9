/*
 * Stands in for the media store as an in-memory ContentProvider. insert appends a File to rows and
 * returns a content URI whose id is that row's index. query, openFile and delete turn the id back
 * into the File through row(). call inserts the given path and returns the new URI in a Bundle
 * under EXTRA_STREAM. cameraDir must be set before any insert that has no _data path.
 */
package com.beltalio.mymeasures;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's media store in tests: each row is a file, its path is the _data column, a
 * new row's file goes into cameraDir, and a scanned file becomes a row.
 */
public class FakeMediaStore extends ContentProvider {
    static File cameraDir;
    final List<File> rows = new ArrayList<File>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString("_data");
        // Without a _data path, the file name counts the rows: with two rows already held, the new
        // file is cameraDir/IMG_2.jpg. No file is created on disk here.
        rows.add(data != null ? new File(data) : new File(cameraDir, "IMG_" + rows.size() + ".jpg"));
        // The id is the new row's list index, so the first insert returns id 0.
        return ContentUris.withAppendedId(uri, rows.size() - 1);
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        Bundle out = new Bundle();
        // The method name and extras are ignored.
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
        // Projection, selection and order are ignored, so the cursor holds one row: the file's
        // absolute path.
        cursor.addRow(new Object[] {row(uri).getAbsolutePath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(row(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The row stays in the list after its file is deleted, so later rows keep their ids.
        return row(uri).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    private File row(Uri uri) {
        // An id at or past the row count makes rows.get throw IndexOutOfBoundsException.
        return rows.get((int) ContentUris.parseId(uri));
    }
}
