/*
 * Stand-in for the folder chooser library (not served by any registry): it lists the folders
 * under the "startDir" extra, and a tap returns the chosen folder's path as "chosenDir".
 */
package com.secandcode;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beltalio.mymeasures.FileUriUtils;

import java.io.File;
import java.util.Arrays;

public class DirectoryPicker extends ListActivity {

    private File[] folders = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] found = new File(getIntent().getStringExtra("startDir")).listFiles(FileUriUtils.DIRECTORY_FILTER);
        if (found != null) {
            Arrays.sort(found, FileUriUtils.FILE_NAME_COMPARATOR);
            folders = found;
        }
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++)
            names[i] = folders[i].getName();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("chosenDir", folders[position].getAbsolutePath()));
        finish();
    }
}
