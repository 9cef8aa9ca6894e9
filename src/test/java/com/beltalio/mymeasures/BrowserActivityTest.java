/*
 * Drives BrowserActivity, the gallery of sketches, through Robolectric: most tests write files
 * into the app's files folder, start the activity, tap views, dialogs and menus, and then check
 * the files on disk, the grid, the folder bar, the started intents and the toasts. The helpers
 * share the controller held in gallery, so start must run before comeBack. idle follows each
 * interaction so that posted work has finished before anything is checked. A sketch is an image
 * whose .json and .preview files move, get renamed and get deleted with it. Purchase state is set
 * through BillingProcessor and reset after each test.
 */
package com.beltalio.mymeasures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.karumi.dexter.DexterActivity;
import com.secandcode.DirectoryPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Granted in setUp so that taking and importing photos is not held up by a permission request;
     * the denial test revokes the same three.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Application app;
    File root;
    /**
     * Registered under the authority "media", so content URIs built from MediaStore constants
     * resolve to this provider.
     */
    FakeMediaStore store;

    @Before
    public void setUp() {
        // The tests treat the files folder as the folder the gallery lists at start and as the
        // default target for new sketches.
        app = RuntimeEnvironment.getApplication();
        root = app.getFilesDir();
        shadowOf(app).grantPermissions(PERMISSIONS);
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @After
    public void tearDown() {
        // setPurchased is called on the class, not on an instance, so a purchase set by one test
        // would otherwise carry into the next.
        BillingProcessor.setPurchased("mymeasures_full", false);
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs everything due by then, including
        // delayed posts, not only what is queued now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Static so that comeBack and the tests can reach the controller of the latest start; each
     * call to start replaces it.
     */
    static ActivityController<BrowserActivity> gallery;

    static BrowserActivity start() {
        // setup() runs create, start, post-create, resume and makes the window visible.
        gallery = Robolectric.buildActivity(BrowserActivity.class).setup();
        idle();
        return gallery.get();
    }

    /** Another screen returns as Android orders it: restart and start, the result, then resume. */
    static void comeBack(ActivityController<? extends Activity> screen, Intent request, int resultCode,
            Intent results) {
        // pause, stop and restart stand for the activity going behind the started screen;
        // receiveResult must come before resume, as onActivityResult runs before onResume when
        // Android returns to an activity.
        screen.pause().stop().restart();
        shadowOf(screen.get()).receiveResult(request, resultCode, results);
        screen.resume();
        idle();
    }

    static File write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Tests read files back with read, which also decodes UTF-8, so contents compare as
        // written.
        out.write(text.getBytes("UTF-8"));
        out.close();
        // Returning the file lets a test write and keep the reference in one expression.
        return file;
    }

    static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Taps the entry of the open list dialog (a context menu or a choice) that reads title. */
    static void choose(String title) {
        // Works for context menus, single choices and multi-choice lists alike, since all of them
        // are list dialogs; in a multi-choice list a tap toggles the tick.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf lets items that are CharSequence, not String, be compared by their
            // text.
            if (title.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Only the first entry that matches is tapped; the method then returns.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Reached only when no entry matches, so a misspelt label fails the test instead of
        // silently doing nothing.
        fail("no entry " + title);
    }

    /** Types into the open name dialog and presses OK. */
    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View sketchView(BrowserActivity activity, int index) {
        // The grid creates its child views during layout, so the looper is run before reading
        // them.
        idle();
        // getChildAt counts views that are on screen, not adapter positions; with few sketches the
        // two agree.
        return ((GridView) activity.findViewById(R.id.gridview)).getChildAt(index);
    }

    static View sketchView(BrowserActivity activity, File sketch) {
        idle();
        // Each preview view carries the absolute path of its sketch as its tag, so a sketch is
        // found by its file whatever its position.
        return activity.findViewById(R.id.gridview).findViewWithTag(sketch.getAbsolutePath());
    }

    /** New > Take photo; returns the camera intent. */
    static Intent takePhoto(BrowserActivity activity) {
        activity.findViewById(R.id.btn_new).performClick();
        idle();
        choose("Take photo");
        // The photo choice starts the camera for a result; the returned intent is used later both
        // to play the camera and as the request in comeBack.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Plays the camera: writes the photo where the capture intent asks for it. */
    void takePicture(Intent camera, String photo) throws Exception {
        // Writing through the resolver to EXTRA_OUTPUT is what a camera app does, so the activity
        // finds the photo where it asked for it.
        java.io.OutputStream out = app.getContentResolver()
                .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(photo.getBytes("UTF-8"));
        out.close();
    }

    static void contextMenu(View view, String title) {
        view.performLongClick();
        idle();
        choose(title);
    }

    static int gridCount(BrowserActivity activity) {
        return ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    static LinearLayout folderBar(BrowserActivity activity) {
        return activity.findViewById(R.id.folder_container);
    }

    static ImageView folderIcon(BrowserActivity activity, int index) {
        // Each entry of the folder bar is a group whose first child is the folder icon that takes
        // taps and long taps.
        return (ImageView) ((ViewGroup) folderBar(activity).getChildAt(index)).getChildAt(0);
    }

    /**
     * Searches the view tree depth first and stops at the first ShowcaseView found.
     */
    static boolean hasShowcase(View view) {
        if (view instanceof ShowcaseView) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasShowcase(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    // S1
    @Test
    public void startListsSketchesAndFoldersWithTheHintOnce() throws Exception {
        // The manifest's application class is created by Robolectric before any activity.
        assertTrue(app instanceof MeasureApp);
        write(new File(root, "a.jpg"), "photo");
        // The .json and .preview files belong to a.jpg, so the grid below counts one sketch, not
        // three files.
        write(new File(root, "a.jpg.json"), "{}");
        write(new File(root, "a.jpg.preview"), "preview");
        new File(root, "Rooms").mkdir();

        BrowserActivity activity = start();

        assertEquals(1, gridCount(activity));
        assertEquals(new File(root, "a.jpg").getAbsolutePath(), sketchView(activity, 0).getTag());
        // The folder bar shows the root folder first and then its subfolder Rooms; the tags hold
        // absolute paths.
        assertEquals(2, folderBar(activity).getChildCount());
        assertEquals(root.getAbsolutePath(), folderBar(activity).getChildAt(0).getTag());
        assertEquals(new File(root, "Rooms").getAbsolutePath(), folderBar(activity).getChildAt(1).getTag());
        assertEquals("My Measures", activity.getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_remove_ad).getVisibility());
        assertTrue(hasShowcase(activity.getWindow().getDecorView()));
        // null means no dialog at all has been shown since the test started, so a first start asks
        // nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second start shows no hint, so the first showing was remembered across starts.
        assertFalse(hasShowcase(start().getWindow().getDecorView()));
    }

    // S1: the buy prompt on every 8th start of a free user
    @Test
    public void everyEighthStartOfAFreeUserShowsTheBuyPrompt() {
        // Starting from 6, this first start brings the count to 7 and shows no prompt; the next
        // start reaches the 8th and shows it.
        AppSettings.putInt(R.string.key_app_start_count, 6);
        // Destroyed at once so that only the activity of the next start is left running.
        Robolectric.buildActivity(BrowserActivity.class).setup().destroy();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        start();
        assertEquals(app.getString(R.string.buyMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the prompt the count is reset to 0, so the next prompt comes eight starts later.
        assertEquals(0, AppSettings.getInt(R.string.key_app_start_count, -1));
    }

    // S2
    @Test
    public void fullVersionMovesTheSketchesToTheSdCard() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        File card = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only a mounted, removable card counts as one to move the sketches to.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        BillingProcessor.setPurchased("mymeasures_full", true);

        BrowserActivity activity = start();

        assertEquals("My Measures Full", activity.getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_remove_ad).getVisibility());
        File sketches = new File(card, "MeasuresSketch");
        // The sketch is moved, not copied: it exists on the card and is gone from the files
        // folder.
        assertTrue(new File(sketches, "a.jpg").exists());
        assertFalse(new File(root, "a.jpg").exists());
        assertEquals(sketches.getAbsolutePath(), activity.currentFolder.getAbsolutePath());
        assertEquals(1, gridCount(activity));
        // The purchase is stored as 1; the buy test shows the free state stored as 0.
        assertEquals(1, AppSettings.getInt(R.string.key_fullversion_purchase, -1));
    }

    // S2: no writable card
    @Test
    public void fullVersionWithoutACardKeepsTheFilesFolder() {
        // No card is set up here, so the full version must keep working from the files folder.
        BillingProcessor.setPurchased("mymeasures_full", true);
        BrowserActivity activity = start();
        assertEquals("My Measures Full", activity.getTitle());
        assertEquals(root.getAbsolutePath(), activity.currentFolder.getAbsolutePath());
    }

    @Test
    public void takePhotoCopiesTheCameraFileIntoTheOpenFolder() throws Exception {
        BrowserActivity activity = start();
        Intent camera = takePhoto(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePicture(camera, "jpeg");

        // RESULT_OK with an empty intent means the photo is expected in the file named by
        // EXTRA_OUTPUT, not in the intent.
        comeBack(gallery, camera, Activity.RESULT_OK, new Intent());

        String[] names = root.list();
        assertEquals(1, names.length);
        // The new name is the time of the copy, such as a date, a space and the time with dashes
        // instead of colons, plus .jpg.
        assertTrue(names[0], names[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.jpg"));
        // The camera's temporary file is removed once its photo is copied.
        assertFalse(FileUriUtils.getTempImageFile(activity).exists());
        assertEquals(1, gridCount(activity));

        // A cancelled camera adds no file and only shows the toast; a null result intent must be
        // handled.
        comeBack(gallery, camera, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.cameraCanceld), ShadowToast.getTextOfLatestToast());
    }

    // copyFileUnique: a clashing name gets a number before its extension
    @Test
    public void aSecondPhotoInTheSameSecondGetsANumber() throws Exception {
        BrowserActivity activity = start();
        Intent camera = takePhoto(activity);
        // Both photos go through the same camera intent and therefore the same temporary file.
        for (int i = 0; i < 2; i++) {
            takePicture(camera, "jpeg" + i);
            comeBack(gallery, camera, Activity.RESULT_OK, new Intent());
        }
        String[] names = root.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        // The check applies only when both copies fall in the same second; for a timestamp T the
        // second copy is T(2).jpg, which sorts before T.jpg since '(' comes before '.'.
        if (names[0].substring(0, 19).equals(names[1].substring(0, 19)))
            assertEquals(names[1].replace(".jpg", "(2).jpg"), names[0]);
    }

    // A camera that hands its photo back as a URI instead of the temp file
    @Test
    public void aPhotoReturnedAsAUriIsCopiedUnderAColonFreeName() throws Exception {
        BrowserActivity activity = start();
        Intent camera = takePhoto(activity);
        // With the temporary file gone, the activity has to fall back to the URI in the result
        // intent.
        FileUriUtils.getTempImageFile(activity).delete();
        android.content.ContentValues row = new android.content.ContentValues();
        // The _data column gives the provider the path of the file behind the content URI.
        row.put("_data", write(new File(app.getCacheDir(), "shot.jpg"), "jpeg").getAbsolutePath());

        comeBack(gallery, camera, Activity.RESULT_OK,
                new Intent().setData(store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));

        String[] names = root.list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(1, gridCount(activity));
    }

    // A content URI and a file URI
    @Test
    public void importPhotoCopiesThePickedImage() throws Exception {
        File picked = write(new File(app.getCacheDir(), "picked.jpg"), "jpeg");
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("_data", picked.getAbsolutePath());
        Uri uri = store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        BrowserActivity activity = start();
        activity.findViewById(R.id.btn_new).performClick();
        idle();
        choose("Import photo");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picker is asked for images from the external media collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

        comeBack(gallery, picker, Activity.RESULT_OK, new Intent().setData(uri));

        String[] names = root.list();
        assertEquals(1, names.length);
        assertTrue(names[0].endsWith(".jpg") && !names[0].contains(":"));
        // Importing copies the image; the picked file stays where it was.
        assertTrue(picked.exists());
        assertEquals(1, gridCount(activity));

        // The same picker request answered with a file URI adds a second sketch.
        comeBack(gallery, picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, root.list().length);
        assertEquals(2, gridCount(activity));

        // A result with no data URI cannot be imported and shows the error toast instead.
        comeBack(gallery, picker, Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.errorImportImage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingASketchOpensTheEditorAndReturningReselectsIt() throws Exception {
        File sketch = write(new File(root, "a.jpg"), "photo");
        File other = write(new File(root, "b.jpg"), "photo");
        BrowserActivity activity = start();
        View preview = sketchView(activity, sketch);
        preview.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MeasuresActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(sketch.getAbsolutePath(), editor.getStringExtra("imgFile"));
        // The tapped view's id is passed as SELECTED so that the grid can select it again after
        // editing.
        assertEquals(preview.getId(), editor.getIntExtra("SELECTED", -9));

        contextMenu(sketchView(activity, 0), "Edit");
        // Opening through the context menu passes -1, meaning no preview view to select.
        assertEquals(-1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("SELECTED", -9));

        MeasuresActivity measures = MeasuresActivityTest.edit(editor).get();
        // A two-finger drag from (40, 60) to (240, 60) draws one measure, which gives the editor a
        // change to save.
        MeasuresActivityTest.twoFingers(measures.getMeasuresView(), 40, 60, 240, 60);
        measures.onBackPressed();
        // The editor's own result code and intent are handed back, as Android would when it
        // finishes.
        comeBack(gallery, editor, shadowOf(measures).getResultCode(), shadowOf(measures).getResultIntent());
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridview)).getChildCount());
        // After returning, both sketches are listed again and can be found by their paths.
        assertNotNull(sketchView(activity, sketch));
        assertNotNull(sketchView(activity, other));

        sketch.delete();
        // The view still holds the path of the deleted file, so the tap finds no image to load.
        sketchView(activity, sketch).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The toast starts with the load-failed text; the rest of its text is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.toastLoadFailed)));
    }

    @Test
    public void renameKeepsTheExtensionAndRenamesTheSidecars() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        write(new File(root, "a.jpg.json"), "{}");
        write(new File(root, "a.jpg.preview"), "preview");
        BrowserActivity activity = start();

        contextMenu(sketchView(activity, 0), "Rename");
        // A name of only spaces is ignored and the sketch keeps its name.
        answer("   ");
        assertTrue(new File(root, "a.jpg").exists());

        contextMenu(sketchView(activity, 0), "Rename");
        answer("kitchen");
        // Only the base name is typed: .jpg is kept and both sidecar files follow the new name.
        assertEquals(Arrays.asList("kitchen.jpg", "kitchen.jpg.json", "kitchen.jpg.preview"), sorted(root.list()));
        assertEquals(new File(root, "kitchen.jpg").getAbsolutePath(), sketchView(activity, 0).getTag());
    }

    static java.util.List<String> sorted(String[] names) {
        // Sorts the array in place so that listings compare without depending on the file system's
        // order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void moveToFolderTakesTheSidecarsAlong() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        write(new File(root, "a.jpg.json"), "{}");
        File rooms = new File(root, "Rooms");
        rooms.mkdir();
        BrowserActivity activity = start();

        contextMenu(sketchView(activity, 0), "Move to folder");
        // The choice lists the root under the label MyProjects and then each subfolder.
        assertEquals(Arrays.asList("MyProjects", "Rooms"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        choose("Rooms");

        // The .json file moves along with the sketch.
        assertEquals(Arrays.asList("a.jpg", "a.jpg.json"), sorted(rooms.list()));
        assertEquals(0, gridCount(activity));

        // Opening Rooms makes the moved sketch the first entry of the grid, so it can be moved
        // back to the root.
        folderIcon(activity, 1).performClick();
        contextMenu(sketchView(activity, 0), "Move to folder");
        choose("MyProjects");
        assertTrue(new File(root, "a.jpg.json").exists());
    }

    @Test
    public void deleteRemovesTheSketchAndItsSidecars() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        write(new File(root, "a.jpg.json"), "{}");
        write(new File(root, "a.jpg.preview"), "preview");
        write(new File(root, "b.jpg"), "photo");
        BrowserActivity activity = start();

        contextMenu(sketchView(activity, new File(root, "a.jpg")), "Delete");

        // Only b.jpg is left, so both sidecars of a.jpg were deleted too.
        assertEquals(Arrays.asList("b.jpg"), Arrays.asList(root.list()));
        assertEquals(1, gridCount(activity));
    }

    @Test
    public void newFolderAppearsInTheFolderBar() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.folder_new).performClick();
        idle();
        assertEquals(app.getString(R.string.createFoler),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty name creates no folder; the folder bar keeps only the root.
        answer("");
        assertEquals(1, folderBar(activity).getChildCount());

        activity.findViewById(R.id.folder_new).performClick();
        idle();
        answer("Kitchen");

        // The folder is created inside the root folder and added after it in the bar.
        assertTrue(new File(root, "Kitchen").isDirectory());
        assertEquals(2, folderBar(activity).getChildCount());
        assertEquals(new File(root, "Kitchen").getAbsolutePath(), folderBar(activity).getChildAt(1).getTag());
    }

    @Test
    public void tappingAFolderOpensIt() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        File rooms = new File(root, "Rooms");
        rooms.mkdir();
        write(new File(rooms, "b.jpg"), "photo");
        write(new File(rooms, "c.jpg"), "photo");
        BrowserActivity activity = start();
        ImageView rootIcon = folderIcon(activity, 0);
        ImageView roomsIcon = folderIcon(activity, 1);

        roomsIcon.performClick();

        assertEquals(2, gridCount(activity));
        // The open folder's icon is the open-folder drawable while the other icons keep the closed
        // one.
        assertEquals(R.drawable.ic_folder_open_white_48dp, shadowOf(roomsIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_folder_white_48dp, shadowOf(rootIcon.getDrawable()).getCreatedFromResId());
        // currentFolder follows the tapped folder, which is where new sketches and moves start
        // from.
        assertEquals(rooms.getAbsolutePath(), activity.currentFolder.getAbsolutePath());
    }

    @Test
    public void foldersAreRenamedAndDeletedButNotTheRoot() throws Exception {
        File rooms = new File(root, "Rooms");
        rooms.mkdir();
        write(new File(rooms, "b.jpg"), "photo");
        BrowserActivity activity = start();

        // A long tap on the root folder opens no menu, so the root can be neither renamed nor
        // deleted.
        folderIcon(activity, 0).performLongClick();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        contextMenu(folderIcon(activity, 1), "Rename");
        answer("Hall");
        File hall = new File(root, "Hall");
        // Renaming the folder keeps its content inside it.
        assertTrue(new File(hall, "b.jpg").exists());
        assertEquals(hall.getAbsolutePath(), folderBar(activity).getChildAt(1).getTag());

        folderIcon(activity, 1).performClick();
        // The folder is opened first, so deleting it must also leave it as the current folder.
        contextMenu(folderIcon(activity, 1), "Delete");
        assertFalse(hall.exists());
        assertEquals(1, folderBar(activity).getChildCount());
        // After deleting the open folder the gallery falls back to the root, which is empty here.
        assertEquals(root.getAbsolutePath(), activity.currentFolder.getAbsolutePath());
        assertEquals(0, gridCount(activity));
    }

    /** Opens the share menu's entry and ticks the named sketches; returns the open choice. */
    static AlertDialog tickSketches(BrowserActivity activity, String entry, String... names) {
        activity.findViewById(R.id.btn_share_files).performClick();
        idle();
        choose(entry);
        // The choice of sketches opened by the menu entry is kept before ticking, since the caller
        // confirms it later.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        for (String name : names)
            choose(name);
        return choice;
    }

    /** Opens the share menu's entry, ticks the sketch a.jpg and confirms. */
    static void shareFirstSketch(BrowserActivity activity, String entry) {
        tickSketches(activity, entry, "a.jpg").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sendEmailSharesCopiesOfThePreviews() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        write(new File(root, "a.jpg.preview"), "preview");
        write(new File(root, "b.jpg"), "photo b");
        BrowserActivity activity = start();

        shareFirstSketch(activity, "Send email");

        // The send action is wrapped in a chooser that the activity starts for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // The stream is a file URI, so its path leads to the copy on disk.
        File copy = new File(streams.get(0).getPath());
        assertEquals("a.jpg", copy.getName());
        // The shared file is a copy named like the sketch whose content is the preview, and the
        // sketch itself stays.
        assertEquals("preview", read(copy));
        assertTrue(new File(root, "a.jpg").exists());

        // a sketch that is gone before the choice is confirmed is left out
        AlertDialog choice = tickSketches(activity, "Send email", "a.jpg", "b.jpg");
        // Deleted after ticking but before confirming, so the sketch list is checked again on
        // confirm.
        new File(root, "b.jpg").delete();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportPhotoCopiesThePreviewBesideTheCameraFolder() throws Exception {
        File dcim = new File(app.getCacheDir(), "DCIM");
        // A static field of the provider names the camera folder; the export is expected to land
        // in its parent.
        FakeMediaStore.cameraDir = new File(dcim, "Camera");
        FakeMediaStore.cameraDir.mkdirs();
        // Registered again after the camera folder is set, replacing the provider from setUp.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(root, name));
            // Native graphics are needed so that compress writes real JPEG bytes for the sketches.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            write(new File(root, name + ".preview"), "preview " + name);
        }
        BrowserActivity activity = start();
        tickSketches(activity, "Export photo", "a.jpg", "b.jpg").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        for (String name : new String[] {"a.jpg", "b.jpg"})
            assertEquals("preview " + name, read(new File(dcim, name)));
        // Nothing is written into the camera folder itself.
        assertEquals(0, FakeMediaStore.cameraDir.list().length);
        // The toast names an exported file's path relative to the export folder.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.exportedTo) + " (/a.jpg)"));
    }

    // Free users
    @Test
    public void evernoteAndUniversalExportAskFreeUsersToBuy() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        BrowserActivity activity = start();
        for (String entry : new String[] {"Export to Evernote", "Universal export"}) {
            activity.findViewById(R.id.btn_share_files).performClick();
            idle();
            choose(entry);
            // Both entries open the buy prompt for a free user instead of exporting.
            assertEquals(app.getString(R.string.buyMessage),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // No activity is started, so nothing was exported.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Full version
    @Test
    public void fullVersionExportsToEvernoteAndThroughTheChooser() throws Exception {
        write(new File(root, "a.jpg"), "photo");
        BillingProcessor.setPurchased("mymeasures_full", true);
        BrowserActivity activity = start();

        shareFirstSketch(activity, "Universal export");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // No package is set on the intent, so any app able to take the image may receive it.
        assertNull(share.getPackage());
        assertEquals("image/*", share.getType());
        assertEquals("a.jpg", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        shareFirstSketch(activity, "Export to Evernote");
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evernote.action.CREATE_NEW_NOTE", note.getAction());
        // The current folder's path is sent as the note's title.
        assertEquals(root.getAbsolutePath(), note.getStringExtra(Intent.EXTRA_TITLE));

        // From here startActivity fails when no installed activity handles the intent.
        shadowOf(app).checkActivities(true);
        shareFirstSketch(activity, "Export to Evernote");
        // With no app to create the note, the failure is reported as a toast.
        assertEquals(app.getString(R.string.errorExportImageEvernote), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingWithTheUnpaidStandInFailsAndIsRemembered() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.btn_remove_ad).performClick();
        idle();
        // Confirms the buy prompt, which starts the purchase through BillingProcessor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.errorBillingService)));
        // The last toast carries the billing error code after the general billing error toast.
        assertEquals("Billing error, code " + BillingProcessor.BILLING_UNAVAILABLE,
                ShadowToast.getTextOfLatestToast());
        assertEquals("My Measures", activity.getTitle());
        // The attempt to buy is stored when the activity stops, together with the free state as 0.
        activity.onStop();
        assertTrue(AppSettings.getBoolean(R.string.key_fullversion_tried_to_buy));
        assertEquals(0, AppSettings.getInt(R.string.key_fullversion_purchase, -1));

        // bought elsewhere meanwhile: the next start reads the purchase history
        BillingProcessor.setPurchased("mymeasures_full", true);
        // On start the purchase history is read again, so a purchase made since then turns the
        // full version on.
        activity.onStart();
        idle();
        assertEquals("My Measures Full", activity.getTitle());
        assertEquals(1, AppSettings.getInt(R.string.key_fullversion_purchase, -1));
    }

    // A purchase that goes through
    @Test
    public void aPurchaseAppliesTheFullVersion() {
        BrowserActivity activity = start();
        // Marked as bought before the prompt is confirmed, so the purchase succeeds.
        BillingProcessor.setPurchased("mymeasures_full", true);
        activity.findViewById(R.id.btn_remove_ad).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("My Measures Full", activity.getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_remove_ad).getVisibility());
        assertEquals(1, AppSettings.getInt(R.string.key_fullversion_purchase, -1));
    }

    @Test
    public void menuOpensSettingsAndHelp() {
        BrowserActivity activity = start();
        RoboMenu menu = new RoboMenu(activity);
        // Filling a menu by hand checks that the settings entry is inflated.
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.settings));

        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings intent is started in a Preferences screen to check that all four settings
        // exist.
        PreferenceActivity screen = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        for (int key : new int[] {R.string.lineSetting, R.string.shadowSettings,
                R.string.flipTextSettings, R.string.lensSettings})
            assertNotNull(screen.findPreference(app.getString(key)));

        shadowOf(activity).clickMenuItem(R.id.help);
        ShadowAlertDialog help = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.helpText), help.getMessage().toString());
        // The help dialog shows the help text with an image as its custom view.
        assertTrue(help.getView() instanceof ImageView);
    }

    @Test
    public void folderBrowserReturnsTheChosenFolder() {
        File start = new File(app.getCacheDir(), "pick");
        // b is created before a; the pick below expects position 1 to be b.
        new File(start, "b").mkdirs();
        new File(start, "a").mkdirs();
        BrowserActivity activity = start();
        activity.findViewById(R.id.btn_folder_browser).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The activity asks the picker to start at the file system root.
        assertEquals("/", pick.getStringExtra("startDir"));

        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class,
                new Intent(pick).putExtra("startDir", start.getAbsolutePath())).setup().get();
        ListView list = picker.getListView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Choosing a folder finishes the picker with its result.
        assertTrue(picker.isFinishing());
        comeBack(gallery, pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The chosen folder's absolute path is shown as a toast.
        assertEquals(new File(start, "b").getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedPermissionShowsTheToastAndIsRemembered() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        BrowserActivity activity = start();
        activity.findViewById(R.id.btn_new).performClick();
        idle();
        choose("Take photo");
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        // Other intents may be started before the permission screen; those without a component are
        // skipped.
        while (dexter.getComponent() == null)
            dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());

        DexterActivity request = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        idle();
        // -1 is PackageManager.PERMISSION_DENIED for each of the three permissions, answering the
        // request as a user refusing it.
        request.onRequestPermissionsResult(42, PERMISSIONS, new int[] {-1, -1, -1});
        idle();

        // The denial is remembered in permissionDenied and reported with the no-permissions toast.
        assertTrue(activity.permissionDenied);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_no_permissions)));
    }
}
