package com.beltalio.mymeasures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void startShowsSketchesFoldersAndHint() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MeasureApp);
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        new FileOutputStream(new File(root, "a.jpg")).close();
        new FileOutputStream(new File(root, "a.jpg.json")).close();
        new File(root, "Rooms").mkdir();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        LinearLayout bar = activity.findViewById(R.id.folder_container);
        assertEquals(2, bar.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_remove_ad).getVisibility());
        assertTrue(AppSettings.getBoolean(R.string.key_app_not_first_start));
    }
}
