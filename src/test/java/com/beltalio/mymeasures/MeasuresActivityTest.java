/*
 * Drives MeasuresActivity under Robolectric. Each test starts from a white JPEG written in setUp,
 * plus any measures saved beside it as photo.json, and opens the editor with the gallery's intent.
 * The tests then send built MotionEvents to the MeasuresView and click toolbar buttons and popup
 * options. They check the view's JSON, the saved .json and .preview files, the result intent,
 * toasts, dialogs and the values kept in AppSettings. File, idle and choice helpers come from
 * BrowserActivityTest.
 */
package com.beltalio.mymeasures;

import static com.beltalio.mymeasures.BrowserActivityTest.choose;
import static com.beltalio.mymeasures.BrowserActivityTest.idle;
import static com.beltalio.mymeasures.BrowserActivityTest.read;
import static com.beltalio.mymeasures.BrowserActivityTest.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.beltalio.mymeasures.drawing.ArrowMeasure;
import com.beltalio.mymeasures.drawing.DimensionLine;
import com.beltalio.mymeasures.drawing.Measurable;
import com.beltalio.mymeasures.drawing.RectMeasure;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes decoded bitmaps and drawn pixels real, which the lens and preview
 * pixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasuresActivityTest {

    /**
     * A dimension line from (50,100) to (250,100). Tests tap its midpoint (150,100) to enter edit
     * mode and grab its p2 end near (250,100).
     */
    static final String LINE = "{\"type\":0,\"value\":{\"color\":-16711936,\"value\":\"12\","
            + "\"p1\":{\"x\":50,\"y\":100},\"p2\":{\"x\":250,\"y\":100},\"unit\":\"\",\"type\":0}}";
    /**
     * An angle whose vertex p is at (150,300), with ends at (50,400) and (250,400).
     */
    static final String ANGLE = "{\"type\":1,\"value\":{\"color\":-65536,\"value\":\"\","
            + "\"p\":{\"x\":150,\"y\":300},\"p1\":{\"x\":50,\"y\":400},\"p2\":{\"x\":250,\"y\":400}}}";
    /**
     * A label box spanning x 60 to 200 and y 200 to 240. Tests tap its centre (130,220).
     */
    static final String LABEL = "{\"type\":2,\"value\":{\"color\":-16776961,\"value\":\"Door\","
            + "\"left\":60,\"top\":200,\"right\":200,\"bottom\":240,\"textSize\":20}}";

    Application app;
    File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The photo is only 60 by 80. The open test shows the background comes out as wide as the
        // display, so the photo is scaled on load.
        photo = new File(app.getFilesDir(), "room.jpg");
        Bitmap white = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        FileOutputStream out = new FileOutputStream(photo);
        white.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Opens the editor as the gallery does, on the photo with the given measures saved beside it. */
    ActivityController<MeasuresActivity> open(String... measures) throws Exception {
        // Without measures no .json is written, so a file a test wrote beforehand, in any version,
        // is what the editor loads.
        if (measures.length > 0)
            write(new File(photo + ".json"), "{\"version\":3,\"measures\":[" + String.join(",", measures) + "]}");
        // The SELECTED value 4 is what a changed sketch hands back in the result.
        Intent intent = new Intent(app, MeasuresActivity.class).putExtra("imgFile", photo.getAbsolutePath())
                .putExtra("SELECTED", 4);
        return edit(intent);
    }

    /** Starts the editor on the gallery's intent. */
    static ActivityController<MeasuresActivity> edit(Intent intent) {
        ActivityController<MeasuresActivity> editor = Robolectric.buildActivity(MeasuresActivity.class, intent).setup();
        idle();
        MeasuresView view = editor.get().getMeasuresView();
        // the host's part: the surface gets its size
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        return editor;
    }

    static MotionEvent touch(int action, float... xy) {
        // Each x, y pair is one pointer with id equal to its index. For example, four numbers give
        // pointers 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime and eventTime are 0, metaState and buttonState are 0, the precisions are 1, and
        // device, edge flags, source and flags are 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers down: with nothing selected this draws a measure between them. */
    static void twoFingers(MeasuresView view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        // Pointer index 1 is shifted into the action, so the second finger goes down while the
        // event carries both. No up follows, so a later gesture must lift the fingers first.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x0, y0, x1, y1));
    }

    /** One finger drags from the first point to the second. */
    static void drag(MeasuresView view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
    }

    /** One finger down and up at the same place: selects, and on a middle enters edit mode. */
    static void tap(MeasuresView view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    static JSONArray measures(MeasuresView view) throws Exception {
        return view.toJson().getJSONArray("measures");
    }

    /** Opens the tool's popup by its button and taps its option at index. */
    void pickOption(MeasuresActivity editor, int buttonId, int index) {
        // The popup is the latest one the shadow application saw. Its options are the children of
        // R.id.tracks, and a click on one must close it.
        editor.findViewById(buttonId).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup options = popup.getContentView().findViewById(R.id.tracks);
        options.getChildAt(index).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void openLoadsThePhotoAndItsMeasures() throws Exception {
        // The three measures keep their saved order: the angle (type 1) stays second and the label
        // stays third.
        MeasuresActivity editor = open(LINE, ANGLE, LABEL).get();
        MeasuresView view = editor.getMeasuresView();
        Bitmap background = view.getBackgroundBitmap();
        assertNotNull(background);
        assertEquals(editor.getWindowManager().getDefaultDisplay().getWidth(), background.getWidth());
        assertEquals(3, measures(view).length());
        assertEquals(1, measures(view).getJSONObject(1).getInt("type"));
        assertEquals("Door", measures(view).getJSONObject(2).getJSONObject("value").getString("value"));
        // Opening the editor sets the first-start flag.
        assertTrue(AppSettings.getBoolean(R.string.key_measure_not_first_start));
    }

    // The old files hold a bare array
    @Test
    public void openReadsTheOldBareArrayForm() throws Exception {
        // The array has no version wrapper and still loads as two measures.
        write(new File(photo + ".json"), "[" + LINE + "," + LABEL + "]");
        MeasuresActivity editor = open().get();
        assertEquals(2, measures(editor.getMeasuresView()).length());
    }

    // Version 1 files hold points for a 320 pixel wide screen
    @Test
    @Config(qualifiers = "w640dp-h940dp")
    public void openScalesVersionOneFilesToTheView() throws Exception {
        // With the 640-wide view set by the qualifiers, version 1 points are scaled by width /
        // 320: p2.x 250 becomes 500.
        write(new File(photo + ".json"), "{\"version\":1,\"measures\":[" + LINE + "]}");
        MeasuresView view = open().get().getMeasuresView();
        JSONObject file = view.toJson();
        // The version is rewritten as 3 when the view's JSON is built.
        assertEquals(3, file.getInt("version"));
        assertEquals(640, view.getWidth());
        assertEquals(250f * view.getWidth() / 320, file.getJSONArray("measures").getJSONObject(0)
                .getJSONObject("value").getJSONObject("p2").getDouble("x"), 0.01);
    }

    // A missing photo
    @Test
    public void aMissingPhotoShowsTheLoadFailedToast() throws Exception {
        photo.delete();
        MeasuresActivity editor = open().get();
        // The toast joins the load-failed text, a space and the photo's path, and the view keeps
        // no background.
        assertEquals(app.getString(R.string.toastLoadFailed) + " " + photo, ShadowToast.getTextOfLatestToast());
        assertNull(editor.getMeasuresView().getBackgroundBitmap());
    }

    @Test
    public void twoFingersDrawAMeasureOfTheChosenType() throws Exception {
        MeasuresActivity editor = open().get();
        MeasuresView view = editor.getMeasuresView();
        // With nothing selected, two fingers create a measure of the current type, the dimension
        // line by default, with its ends at the finger points.
        twoFingers(view, 40, 60, 240, 60);

        assertTrue(view.getSelected() instanceof DimensionLine);
        JSONObject line = measures(view).getJSONObject(0).getJSONObject("value");
        assertEquals(40, line.getJSONObject("p1").getDouble("x"), 0);
        assertEquals(240, line.getJSONObject("p2").getDouble("x"), 0);
        assertEquals(0xff00ff00, line.getInt("color"));

        // Done writes photo.json for the newly drawn measure.
        editor.findViewById(R.id.btn_done).performClick();
        assertTrue(new File(photo + ".json").exists());
    }

    @Test
    public void theMeasureTypeToolSetsTheNextMeasureAndTheIcon() throws Exception {
        MeasuresActivity editor = open().get();
        MeasuresView view = editor.getMeasuresView();
        // Option 1 of the measure tool picks the angle: the button shows the angle icon, and the
        // next two-finger draw makes an ArrowMeasure.
        pickOption(editor, R.id.btn_measure, 1);
        assertEquals(R.drawable.angle,
                shadowOf(((ImageView) editor.findViewById(R.id.btn_measure)).getDrawable()).getCreatedFromResId());
        twoFingers(view, 40, 60, 240, 60);
        assertTrue(view.getSelected() instanceof ArrowMeasure);

        pickOption(editor, R.id.btn_measure, 2);
        // Both fingers of the last gesture are lifted, first pointer 1 and then the first finger,
        // so the next draw starts a fresh gesture.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                40, 60, 240, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 60));
        twoFingers(view, 20, 400, 120, 440);
        assertTrue(view.getSelected() instanceof RectMeasure);
        // A new label takes the default label text from the resources.
        assertEquals(app.getString(R.string.defaultLabelText), view.getSelected().getValue());
    }

    @Test
    public void draggingAnEndMovesItAndTheLensShows() throws Exception {
        MeasuresActivity editor = open(LINE).get();
        MeasuresView view = editor.getMeasuresView();
        // (245,104) is within reach of p2 (250,100). The down alone selects the line and grabs
        // that end, and the move then shifts only p2.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 245, 104));
        Measurable line = view.getSelected();
        assertNotNull(line);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 180));

        JSONObject moved = measures(view).getJSONObject(0).getJSONObject("value");
        assertEquals(260, moved.getJSONObject("p2").getDouble("x"), 0);
        assertEquals(180, moved.getJSONObject("p2").getDouble("y"), 0);
        assertEquals(50, moved.getJSONObject("p1").getDouble("x"), 0);

        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawFrame(new android.graphics.Canvas(frame));
        float ring = com.beltalio.mymeasures.drawing.MeasureUtils.handleSpan
                + com.beltalio.mymeasures.drawing.MeasureUtils.handleDiameter + 1;
        // The pixel is taken just past the handle span and diameter, near the top-left corner. It
        // must be close to yellow (red and green above 240, blue below 40), which the test takes
        // as the lens shown while an end is dragged.
        int lens = frame.getPixel((int) ring, (int) com.beltalio.mymeasures.drawing.MeasureUtils.handleSpan);
        assertTrue(Integer.toHexString(lens), Color.red(lens) > 240 && Color.green(lens) > 240 && Color.blue(lens) < 40);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 260, 180));
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // A changed sketch returns RESULT_OK and echoes the intent's SELECTED value 4.
        assertEquals(4, shadowOf(editor).getResultIntent().getIntExtra("SELECTED", 0));
    }

    @Test
    public void releasingOnTheMiddleEntersEditModeAndDoneLeavesIt() throws Exception {
        MeasuresActivity editor = open(LINE, LABEL).get();
        MeasuresView view = editor.getMeasuresView();
        // (150,100) is the line's midpoint. A release there enters edit mode, which hides the main
        // bar and shows the edit bar, the line tools and the keyboard.
        tap(view, 150, 100);

        assertTrue(view.editMode);
        assertEquals(View.GONE, editor.findViewById(R.id.main_iconbar).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_iconbar).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.wrapper).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.wrapper_t).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.keyboardcontainer).getVisibility());

        editor.findViewById(R.id.btn_edit_done).performClick();
        assertFalse(view.editMode);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_iconbar).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.keyboardcontainer).getVisibility());

        // Tapping the label's centre shows the label tools in wrapper_t, while the keyboard stays
        // hidden.
        tap(view, 130, 220);
        assertTrue(view.getSelected() instanceof RectMeasure);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.wrapper_t).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.keyboardcontainer).getVisibility());
    }

    @Test
    public void keyboardKeysEditTheSelectedText() throws Exception {
        ActivityController<MeasuresActivity> controller = open(LINE);
        MeasuresActivity editor = controller.get();
        tap(editor.getMeasuresView(), 150, 100);
        // The keys edit "12" step by step: the dot gives "12.", 5 gives "12.5", the quote gives
        // "12.5'", delete drops it back to "12.5", and the double quote gives "12.5\"".
        for (int key : new int[] {R.id.keyboard_dot, R.id.keyboard_5, R.id.keyboard_quot, R.id.keyboard_del,
                R.id.keyboard_dquot})
            editor.findViewById(key).performClick();
        assertEquals("12.5\"", editor.getMeasuresView().getSelected().getValue());

        // the system saves the screen's state with the edit still open: the edit closes and is saved
        controller.pause().saveInstanceState(new android.os.Bundle());
        assertFalse(editor.getMeasuresView().editMode);
        // JSON escapes the double quote, so the file holds a backslash before it.
        assertTrue(read(new File(photo + ".json"))
                .contains("12.5\\\""));
    }

    @Test
    public void theTextDialogReplacesTheSelectedText() throws Exception {
        MeasuresActivity editor = open(LABEL).get();
        tap(editor.getMeasuresView(), 130, 220);
        // The text button opens a dialog whose EditText starts with the selected label's text. The
        // positive button puts the new text in place.
        editor.findViewById(R.id.btn_unit_t).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Door", input.getText().toString());
        input.setText("Window");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Window", editor.getMeasuresView().getSelected().getValue());
        // Back saves the sketch as Done does, so the file then holds "Window".
        editor.onBackPressed();
        assertTrue(read(new File(photo + ".json"))
                .contains("Window"));
    }

    @Test
    public void theColourToolColoursTheSelectionAndIsSaved() throws Exception {
        MeasuresActivity editor = open(LINE).get();
        tap(editor.getMeasuresView(), 150, 100);
        // Colour option 1 is red. It colours the selection and is stored in AppSettings under "2"
        // as the colour resource id.
        pickOption(editor, R.id.btn_color, 1);
        assertEquals(app.getResources().getColor(R.color.red), editor.getMeasuresView().getSelected().getPaint().getColor());
        assertEquals(R.color.red, AppSettings.getInt("2"));

        // the next sketch's new measures take the saved colour
        MeasuresView next = open().get().getMeasuresView();
        twoFingers(next, 40, 60, 240, 60);
        assertEquals(app.getResources().getColor(R.color.red), next.getSelected().getPaint().getColor());
    }

    @Test
    public void theLineStyleToolSetsTheEndStyle() throws Exception {
        MeasuresActivity editor = open(LINE).get();
        tap(editor.getMeasuresView(), 150, 100);
        // Line-style option 3 is stored as the line's type 3.
        pickOption(editor, R.id.btn_type, 3);
        assertEquals(3, measures(editor.getMeasuresView()).getJSONObject(0).getJSONObject("value").getInt("type"));
    }

    @Test
    public void theUnitToolPutsTheUnitAfterTheNumberAndIsSaved() throws Exception {
        MeasuresActivity editor = open(LINE).get();
        tap(editor.getMeasuresView(), 150, 100);
        // Unit option 1 is " ft". It is kept apart from the number, in the line's unit field, and
        // stored in AppSettings under "1".
        pickOption(editor, R.id.btn_unit, 1);
        JSONObject line = measures(editor.getMeasuresView()).getJSONObject(0).getJSONObject("value");
        assertEquals("12 ft", line.getString("value") + line.getString("unit"));
        assertEquals(" ft", AppSettings.getString("1", null));

        // Leaving edit mode and pressing Done writes the .preview, so the unit change counts as a
        // change.
        editor.findViewById(R.id.btn_edit_done).performClick();
        editor.findViewById(R.id.btn_done).performClick();
        assertTrue(new File(photo + ".preview").exists());
    }

    @Test
    public void theTextSizeToolSizesTheSelectedLabel() throws Exception {
        MeasuresActivity editor = open(LABEL).get();
        tap(editor.getMeasuresView(), 130, 220);
        // Text-size option 2 gives a text size of ScreenUtils.scaleHeight(34).
        pickOption(editor, R.id.btn_type_t, 2);
        assertEquals(ScreenUtils.scaleHeight(34),
                measures(editor.getMeasuresView()).getJSONObject(0).getJSONObject("value").getDouble("textSize"), 0);
    }

    @Test
    public void eraseRemovesTheLastSelectedMeasure() throws Exception {
        MeasuresActivity editor = open(LINE, LABEL).get();
        // The label was selected last, so erase removes it and leaves the line (type 0).
        tap(editor.getMeasuresView(), 130, 220);
        editor.findViewById(R.id.btn_edit_done).performClick();
        editor.findViewById(R.id.btn_erase).performClick();
        JSONArray left = measures(editor.getMeasuresView());
        assertEquals(1, left.length());
        assertEquals(0, left.getJSONObject(0).getInt("type"));
    }

    @Test
    public void doneSavesTheMeasuresAndAPreviewOfPhotoAndMeasures() throws Exception {
        MeasuresActivity editor = open(LINE).get();
        MeasuresView view = editor.getMeasuresView();
        // The drag grabs p2 and releases it at x 250, where it already was. The saved x stays 250,
        // and a preview is still written.
        drag(view, 245, 100, 250, 100);

        editor.onBackPressed();

        assertTrue(editor.isFinishing());
        assertEquals(photo.getAbsolutePath(), shadowOf(editor).getResultIntent().getStringExtra("imgFile"));
        JSONObject saved = new JSONObject(read(new File(photo + ".json")));
        assertEquals(250, saved.getJSONArray("measures").getJSONObject(0).getJSONObject("value")
                .getJSONObject("p2").getDouble("x"), 0);
        Bitmap preview = BitmapFactory.decodeFile(photo + ".preview");
        assertEquals(view.getWidth(), preview.getWidth());
        // (80,100) lies on the line from x 50 to 250, so the preview pixel there is mostly green.
        int onLine = preview.getPixel(80, 100);
        assertTrue(Integer.toHexString(onLine), Color.green(onLine) > 150 && Color.red(onLine) < 100);
        // (80,300) is off every measure. Setting the low four bits of each channel lets JPEG noise
        // of up to 15 below white still match white.
        assertEquals(Color.WHITE, preview.getPixel(80, 300) | 0x0f0f0f);
    }

    // Nothing changed
    @Test
    public void doneWithoutChangesReturnsMinusTwo() throws Exception {
        MeasuresActivity editor = open(LINE).get();
        editor.findViewById(R.id.btn_done).performClick();
        // With nothing changed, the result carries SELECTED -2 and no preview is written.
        assertEquals(-2, shadowOf(editor).getResultIntent().getIntExtra("SELECTED", 0));
        assertFalse(new File(photo + ".preview").exists());
    }

    @Test
    public void theExportMenuSendsAndExportsThroughTheGallery() throws Exception {
        // The gallery is started first, because the send chooser is found among the gallery's
        // started activities.
        BrowserActivity gallery = BrowserActivityTest.start();
        MeasuresActivity editor = open(LINE).get();
        MeasuresView view = editor.getMeasuresView();
        drag(view, 245, 100, 250, 100);

        editor.findViewById(R.id.btn_export).performClick();
        idle();
        choose("Universal export");
        // Universal export only shows the pro-version toast.
        assertEquals(app.getString(R.string.needProVersion), ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.btn_export).performClick();
        idle();
        choose("Send email");
        // Sending by email first writes the preview, then sends one stream through a chooser.
        assertTrue(new File(photo + ".preview").exists());
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aSettingsChangeShowsTheTipOnReturnAndHelpShows() throws Exception {
        ActivityController<MeasuresActivity> controller = open();
        MeasuresActivity editor = controller.get();
        // The settings menu item starts Preferences for a result.
        shadowOf(editor).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.lensSettings), false).commit();
        // The lens setting is changed and the settings screen returns RESULT_OK, after which the
        // editor shows the option tip.
        BrowserActivityTest.comeBack(controller, settings, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.optionTip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the editor opened next reads the settings: a line width of 10
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.lineSetting), "10").commit();
        MeasuresView next = open().get().getMeasuresView();
        twoFingers(next, 40, 60, 240, 60);
        // Selection doubles the stroke, so the line is deselected before its width is compared
        // with the scaled line setting of 10.
        next.getSelected().setSelected(false);
        assertEquals(ScreenUtils.scaleDiagonalF(10), next.getSelected().getPaint().getStrokeWidth(), 0);

        // The help button shows the help text in a dialog.
        editor.findViewById(R.id.btn_help).performClick();
        assertEquals(app.getString(R.string.helpText),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
