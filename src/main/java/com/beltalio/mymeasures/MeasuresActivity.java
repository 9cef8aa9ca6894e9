/*
 * Hosts the measuring screen for one image. onCreate wires the toolbar buttons, the pop-up option
 * tools (measure kind, colour, line type, unit, text size) and an on-screen keyboard to listener
 * objects. It then loads the image named by the "imgFile" intent extra as a scaled background and
 * restores its measures from a sidecar ".json" file. Listeners call markModified when measures
 * change, and that flag decides whether saveMeasures writes anything when state is saved, on back
 * and before each export. Saving writes the measures as JSON plus a rendered ".preview" bitmap
 * next to the image; ImagePreview shows that preview.
 */
package com.beltalio.mymeasures;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beltalio.mymeasures.drawing.Measurable;
import com.beltalio.mymeasures.drawing.HardwareCompat;
import com.beltalio.mymeasures.popup.ActionItem;
import com.beltalio.mymeasures.popup.MeasureTool;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasuresActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by any shared-preference change and consumed, then cleared, in onActivityResult.
     */
    private boolean settingsChanged;

    /**
     * Reassigned on every getMeasuresView call rather than cached once.
     */
    MeasuresView measuresView;

    /**
     * Only markModified sets this, and nothing here clears it, so once true every later save point
     * writes the files again.
     */
    private boolean modified;

    /**
     * All of these keys share one KeyboardKeyListener, which gets the clicked view and so can tell
     * the keys apart.
     */
    int[] keyboardButtonIds = {
        R.id.keyboard_del, R.id.keyboard_slash, R.id.keyboard_dot, R.id.keyboard_dquot, R.id.keyboard_quot,
        R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
        R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.getBoolean("inprogress");
        }
        HardwareCompat.enableHardwareAcceleration(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.measure);

        // The measure-kind options carry tags 0, 1 and 2, which the shared click listener receives
        // through the ActionItem.
        final MeasureTypeClickListener onTypeTapListener = new MeasureTypeClickListener(this);
        MeasureTool measureTool = bindOptionButton(R.id.btn_measure);
        ActionItem buildOption = buildOption("", R.drawable.typea, 0, onTypeTapListener);
        measureTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.typeb, 1, onTypeTapListener);
        measureTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.text1, 2, onTypeTapListener);
        measureTool.addOption(buildOption);
        // on the first start point the user at the measure button
        final boolean showHelp = !AppSettings.getBoolean(R.string.key_measure_not_first_start);
        if (showHelp) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Converts 12 dp to pixels; at density 2.0 this gives a 24 px margin around the
            // showcase button.
            int margin = (int) (12 * getResources().getDisplayMetrics().density);
            rlp.setMargins(margin, margin, margin, margin);
            ViewTarget target = new ViewTarget(R.id.btn_measure, this);
            ShowcaseView sv = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(target).setContentTitle("Measure ShowCase")
                    .setContentText(R.string.helpText).hideOnTouchOutside()
                    .build();
            sv.setButtonPosition(rlp);
            sv.show();
            // The flag is stored as soon as the showcase is shown, so the tour appears on the
            // first start only.
            AppSettings.putBoolean(R.string.key_measure_not_first_start, true);
        }

        findViewById(R.id.btn_erase).setOnClickListener(new RemoveMeasureClickListener(this));
        findViewById(R.id.btn_help).setOnClickListener(new HelpClickListener(this));
        findViewById(R.id.btn_done).setOnClickListener(new ToolbarClickListener(this));
        EditModeExitListener exitEditModeListener = new EditModeExitListener(this);
        findViewById(R.id.btn_edit_done).setOnClickListener(exitEditModeListener);
        // The same listener object handles the done button and deselection in the view, so both
        // leave edit mode the same way.
        getMeasuresView().onDeselectListener = exitEditModeListener;
        getMeasuresView().onTapListener = new EditModeEnterListener(this);
        getMeasuresView().onChangeListener = new MeasureChangeListener(this);
        // Registration lets onSharedPreferenceChanged set settingsChanged while the preferences
        // screen is open.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        final KeyboardKeyListener onKey = new KeyboardKeyListener(this);
        for (final int keyId : keyboardButtonIds) {
            findViewById(keyId).setOnClickListener(onKey);
        }

        final ColorButtonListener onColorChange = new ColorButtonListener(this);
        MeasureTool colorTool = bindOptionButton(R.id.btn_color);
        // Each colour option's tag is a colour resource id, not a colour value.
        buildOption = buildOption("", R.drawable.color_black, R.color.black, onColorChange);
        colorTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.color_red, R.color.red, onColorChange);
        colorTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.color_orange, R.color.orange, onColorChange);
        colorTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.color_yellow, R.color.yellow, onColorChange);
        colorTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.color_green, R.color.green, onColorChange);
        colorTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.color_blue, R.color.blue, onColorChange);
        colorTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.color_viola, R.color.viola, onColorChange);
        colorTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.color_grey, R.color.grey, onColorChange);
        colorTool.addOption(buildOption);
        // Restores the saved line colour from preference key 2. The cast unboxes the Integer that
        // getSettingValue returns for that key.
        getMeasuresView().setLineColor((Integer) getSettingValue(2));

        final TypeButtonListener onTypeChange = new TypeButtonListener(this);
        MeasureTool typeTool = bindOptionButton(R.id.btn_type);
        buildOption = buildOption("", R.drawable.type0, 0, onTypeChange);
        typeTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.type1, 1, onTypeChange);
        typeTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.type2, 2, onTypeChange);
        typeTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.type3, 3, onTypeChange);
        typeTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.type4, 4, onTypeChange);
        typeTool.addOption(buildOption);

        final UnitButtonListener onUnitChange = new UnitButtonListener(this);
        MeasureTool unitTool = bindOptionButton(R.id.btn_unit);
        // Unit options pass -1 as the image id, so they show text only. Each tag is the unit text
        // with a leading space, and it is empty for the no-unit option.
        buildOption = buildOption(getString(R.string.unitNo), -1, "", onUnitChange);
        unitTool.addOption(buildOption);
        buildOption = buildOption("ft", -1, " ft", onUnitChange);
        unitTool.addOption(buildOption);
        buildOption = buildOption("in", -1, " in", onUnitChange);
        unitTool.addOption(buildOption);
        buildOption = buildOption("yd", -1, " yd", onUnitChange);
        unitTool.addOption(buildOption);
        buildOption = buildOption(getString(R.string.unitMM), -1, " " + getString(R.string.unitMM), onUnitChange);
        unitTool.addOption(buildOption);
        buildOption = buildOption(getString(R.string.unitCM), -1, " " + getString(R.string.unitCM), onUnitChange);
        unitTool.addOption(buildOption);
        buildOption = buildOption(getString(R.string.unitM), -1, " " + getString(R.string.unitM), onUnitChange);
        unitTool.addOption(buildOption);
        // Restores the unit from preference key 1, falling back to the no-unit string.
        getMeasuresView().setUnit((String) getSettingValue(1));

        final TypeTextButtonListener onTextTypeChange = new TypeTextButtonListener(this);
        final MeasureTool textTypeTool = bindOptionButton(R.id.btn_type_t);
        // Text-size options carry pixel heights scaled from 18, 26 and 34.
        buildOption = buildOption("", R.drawable.text0, ScreenUtils.scaleHeight(18), onTextTypeChange);
        textTypeTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.text1, ScreenUtils.scaleHeight(26), onTextTypeChange);
        textTypeTool.addOption(buildOption);
        buildOption = buildOption("", R.drawable.text2, ScreenUtils.scaleHeight(34), onTextTypeChange);
        textTypeTool.addOption(buildOption);

        findViewById(R.id.btn_unit_t).setOnClickListener(new MessageInputClickListener(this));
        findViewById(R.id.btn_export).setOnClickListener(new ContextMenuClickListener(this));

        final MeasuresView mView = getMeasuresView();
        try {
            // If the extra is missing, new File(null) throws NullPointerException; the catch below
            // turns that into a load-failed toast and a crash report.
            final String fileName = getIntent().getStringExtra("imgFile");
            File f = new File(fileName);
            if (!f.exists()) {
                Toast.makeText(this, getString(R.string.toastLoadFailed) + " " + fileName, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            long freeMemory;
            // During onCreate the view is usually not laid out yet and reports 0, so the display
            // size stands in. The deprecated getters are used below API 13 and
            // calcHeight/calcWidth from 13 on.
            int viewHeight = mView.getHeight();
            if (viewHeight == 0) {
                viewHeight = android.os.Build.VERSION.SDK_INT < 13 ? getWindowManager()
                        .getDefaultDisplay().getHeight()
                    : calcHeight();
            }
            int viewWidth = mView.getWidth();
            if (viewWidth == 0) {
                viewWidth = android.os.Build.VERSION.SDK_INT < 13 ? getWindowManager()
                        .getDefaultDisplay().getWidth()
                    : calcWidth();
            }

            String memType;
            // Estimates free memory in KB. From Honeycomb on it is max heap minus total Java heap;
            // before that it is max heap minus allocated native heap. For example, a 65536 KB max
            // with 20480 KB in use gives 45056 KB.
            long maxMemory = Runtime.getRuntime().maxMemory();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                freeMemory = maxMemory / 1024
                        - Runtime.getRuntime().totalMemory() / 1024;
                memType = "JAVA";
            } else {
                freeMemory = maxMemory / 1024
                        - Debug.getNativeHeapAllocatedSize() / 1024;
                memType = "NATIVE";
            }
            new StringBuilder().append("calcAvailableMemory, size = ")
                    .append(freeMemory).append(", type = ").append(memType)
                    .toString();
            Bitmap bm;
            // Keeps 4096 KB in reserve; if nothing is left after that, loading stops with a toast
            // and no background is set.
            freeMemory -= 4096;
            if (freeMemory <= 0) {
                Toast.makeText(this, getString(R.string.toastLoadFailedNoMemory), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // limit the memory budget for the background bitmap
            if (freeMemory >= 2400) {
                // Any budget of 2400 KB or more becomes 1200, while smaller positive budgets pass
                // unchanged: 45056 becomes 1200, but 2000 stays 2000.
                freeMemory = 1200;
            }
            // Measures are parsed before the background is decoded because the choice of scaler
            // depends on the version read from the JSON.
            File jsonFile = new File(fileName + ".json");
            if (jsonFile.exists()) {
                String readFileContents = readFileContents(jsonFile);
                JSONObject jsObj = null;
                jsObj = readFileOldStyle(readFileContents, jsObj);
                mView.fromJson(jsObj);
            }
            // Images whose JSON has a version other than 3 go through scaleBitmapToMemory. Images
            // with no JSON, or with version 3, go through scaleBitmap. Both take height before
            // width.
            if (jsonFile.exists() && mView.getVersion() != 3) {
                bm = BitmapUtils.scaleBitmapToMemory(viewHeight, viewWidth, fileName, freeMemory);
            } else {
                bm = BitmapUtils.scaleBitmap(viewHeight, viewWidth, fileName, freeMemory);
            }
            mView.setBackgroundBitmap(bm);
        } catch (final Exception e) {
            Toast.makeText(this, getString(R.string.toastLoadFailed), Toast.LENGTH_SHORT)
                    .show();
            ACRA.getErrorReporter().handleException(e);
        }
    }

    /**
     * Accepts a JSON object; if parsing fails, the text is read as a bare array and wrapped under
     * "measures". If both parses fail, for example on empty text, the JSONException reaches the
     * catch in onCreate.
     */
    private JSONObject readFileOldStyle(final String readFileContents, JSONObject jsObj) throws JSONException {
        try {
            jsObj = new JSONObject(readFileContents);
        } catch (JSONException e) {
            // old style json file, array only
            jsObj = new JSONObject();
            jsObj.put("measures", new JSONArray(readFileContents));
        }
        return jsObj;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("inprogress", true);
        // Leaves edit mode by clicking the done button programmatically, so its listener finishes
        // the edit before the measures are saved.
        if (getMeasuresView().editMode) {
            findViewById(R.id.btn_edit_done).performClick();
        }
        if (modified) {
            saveMeasures();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Recycles the background's pixels and clears the view's reference, so the view holds no
        // recycled bitmap afterwards.
        if (getMeasuresView() != null) {
            if (getMeasuresView().getBackgroundBitmap() != null) {
                getMeasuresView().getBackgroundBitmap().recycle();
                getMeasuresView().setBackgroundBitmap(null);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 892539 is the request code onMenuItemSelected uses to open Preferences. The tip appears
        // only if some preference changed while that screen was open.
        if (requestCode == 892539
                && settingsChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.optionTip);
            builder.setPositiveButton(android.R.string.ok, new DialogDismissListener(this));
            builder.show();
            settingsChanged = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins the lines without separators, so a JSON file split over lines still parses. On an
     * IOException it returns whatever was read so far, possibly nothing.
     */
    private static String readFileContents(File jsonFile) {
        String content = "";
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(jsonFile));
            try {
                String read;
                while ((read = reader.readLine()) != null) {
                    content += read;
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    @TargetApi(16) @SuppressWarnings("deprecation")
    private int calcHeight() {
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
        }
        return 0;
    }

    @TargetApi(16) @SuppressWarnings("deprecation")
    private int calcWidth() {
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        return 0;
    }

    // key 1: measure unit, key 2: line colour
    private Object getSettingValue(final int key) {
        // The numeric key becomes the preference name: 2 reads preference "2" as an int, 1 reads
        // preference "1" as a string. Any other key yields null.
        switch (key) {
            case 2:
                return AppSettings.getInt(String.valueOf(key));
            case 1:
                return AppSettings.getString(String.valueOf(key), getString(R.string.unitNo));
        }
        return null;
    }

    /**
     * Does nothing unless the image was modified. It first resets the last selected measure's
     * stroke to the line-width setting, which defaults to 5 when missing or not a number and is
     * then scaled by screen height. It then rewrites the JSON and renders the preview. Any failure
     * ends in an error toast and a crash report, possibly after the JSON has already been written.
     */
    private void saveMeasures() {
        if (!modified) {
            return;
        }
        Toast.makeText(this, getString(R.string.toastSavingWait), Toast.LENGTH_LONG)
                .show();
        try {
            Measurable lastSelected = getMeasuresView().lastSelected;
            if (lastSelected != null) {
                String ls = AppSettings.getString(getString(R.string.lineSetting), "5");
                int lineSetting = 5;
                try {
                    lineSetting = Integer.parseInt(ls);
                } catch (NumberFormatException e) {
                }
                lastSelected.getPaint().setStrokeWidth(
                        ScreenUtils.scaleHeight(lineSetting));
            }
            String imagePath = getIntent().getStringExtra(
                    "imgFile");
            @SuppressWarnings("unused")
            int selected = getIntent().getIntExtra("SELECTED",
                    -1);
            File jsonFile = new File(imagePath + ".json");
            if (jsonFile.exists()) {
                // The writer below opens in append mode, so without this delete the new JSON would
                // be added after the old content and the file would no longer parse.
                jsonFile.delete();
            }
            BufferedWriter fos = new BufferedWriter(
                    new FileWriter(jsonFile, true));
            // a failed write still closes the file
            try {
                fos.write(getMeasuresView().toJson().toString());
                fos.flush();
            } finally {
                fos.close();
            }
            // The bitmap matches the view's current size; if the view has a zero dimension,
            // createBitmap throws and the catch reports it.
            Bitmap bit = Bitmap.createBitmap(getMeasuresView().getWidth(), getMeasuresView()
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bc = new Canvas(bit);
            // Deselecting first keeps selection highlights out of the preview that ImagePreview
            // later shows.
            getMeasuresView().deselectAll();
            getMeasuresView().drawMeasures(bc);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            BitmapUtils.saveBitmap(bit, new File(imagePath + ".preview"));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorSavingImage), Toast.LENGTH_LONG)
                    .show();
            ACRA.getErrorReporter().handleException(e);
        }
    }

    protected final MeasuresView getMeasuresView() {
        // Looks the view up each time, so this returns null before setContentView or if the layout
        // lacks the id.
        measuresView = (MeasuresView) findViewById(R.id.view_content);
        return measuresView;
    }

    /**
     * Wraps the button in a MeasureTool and starts it hidden. The tool is both handed to the click
     * listener and stored as the button's tag, so code holding only the view can reach it.
     */
    private MeasureTool bindOptionButton(final int id) {
        final View btn = findViewById(id);
        final MeasureTool btnTool = new MeasureTool(btn);
        btnTool.dismiss();
        final ToolDismissClickListener btnListener = new ToolDismissClickListener(this, btnTool);
        btn.setOnClickListener(btnListener);
        btn.setTag(btnTool);
        return btnTool;
    }

    /**
     * An imageId of 0 or less means a text-only option. The value becomes the item's tag for the
     * listener to read.
     */
    private ActionItem buildOption(final String label, final int imageId, final Object value,
                                     final View.OnClickListener clickListener) {
        ActionItem o = new ActionItem();
        o.setTitle(label);
        o.setTag(value);
        if (imageId > 0) o.setIcon(getResources().getDrawable(imageId));
        o.setListener(clickListener);
        return o;
    }

    /**
     * Opens a text dialog prefilled with the selected measure's value. The keyboard is shown 200
     * ms later by a posted runnable. OK is handled by TextInputDialogListener, and cancel only
     * closes the dialog.
     */
    public final void showInputDialog(final String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        final EditText input = new EditText(this);
        final InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        new Handler().postDelayed(new KeyboardShowRunnable(this, input, keyboard), 200);

        MeasuresView mv = getMeasuresView();
        if (mv.getSelected() != null) {
            input.setText(mv.getSelected().getValue());
        }
        input.requestFocus();
        alert.setView(input);
        alert.setPositiveButton(android.R.string.ok,
                new TextInputDialogListener(this, input, keyboard));
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.show();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * When nothing changed, it returns a copy of the launching intent with SELECTED set to -2. A
     * modified image is saved first and returns the launching intent as it is. Both paths report
     * RESULT_OK.
     */
    final void finishWithResult() {
        final Intent result = getIntent();
        if (modified) {
            saveMeasures();
        } else {
            Intent newResult = new Intent(result);
            newResult.putExtra("SELECTED", -2);
            setResult(RESULT_OK, newResult);
            finish();
            return;
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
        }
        return;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The ids come from BrowserActivity and are matched in onContextItemSelected below.
        menu.add(Menu.NONE, BrowserActivity.MENU_ID_SHARE, 1, getString(R.string.menuSendEmail));
        menu.add(Menu.NONE, BrowserActivity.MENU_ID_EXPORT, 2, getString(R.string.menuExportPhoto));
        menu.add(Menu.NONE, BrowserActivity.MENU_ID_EXPORT_EVERNOTE, 3, getString(R.string.menuExportPhotoEvernote));
        menu.add(Menu.NONE, BrowserActivity.MENU_ID_EXPORT_UNI, 4, getString(R.string.menuExportUni));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Relies on the static BrowserActivity.instance for the actual sending and exporting. Each
        // branch saves first, which is a no-op when unmodified, so the exported file includes the
        // current measures.
        final String imagePath = getIntent().getStringExtra("imgFile");
        final BrowserActivity browser = BrowserActivity.instance;
        switch (item.getItemId()) {
            case BrowserActivity.MENU_ID_SHARE:
                saveMeasures();
                browser.emailFiles(new String[] { imagePath });
                return true;
            case BrowserActivity.MENU_ID_EXPORT_EVERNOTE:
                // The Evernote and chooser exports need fullVersionPurchase equal to 1. The
                // Evernote branch then breaks to the final return, so every path reports the item
                // as handled.
                if (browser.fullVersionPurchase != 1) {
                    Toast.makeText(this, getString(R.string.needProVersion), Toast.LENGTH_LONG).show();
                    break;
                }
                saveMeasures();
                if (browser.exportToEvernote(new String[] { imagePath })) {
                    Toast.makeText(this, getString(R.string.exportedTo) + imagePath, Toast.LENGTH_LONG).show();
                }
                return true;
            case BrowserActivity.MENU_ID_EXPORT:
                saveMeasures();
                String fileStr = browser.exportToMediaStore(new String[] { imagePath });
                if (fileStr != null && fileStr.length() > 0) {
                    Toast.makeText(this, getString(R.string.exportedTo) + fileStr, Toast.LENGTH_LONG).show();
                }
                return true;
            case BrowserActivity.MENU_ID_EXPORT_UNI:
                if (browser.fullVersionPurchase != 1) {
                    Toast.makeText(this, getString(R.string.needProVersion), Toast.LENGTH_LONG).show();
                    return true;
                }
                saveMeasures();
                if (browser.shareFiles(new String[] { imagePath }, ShareTarget.Options.CHOOSER)) {
                    Toast.makeText(this, getString(R.string.exportedTo) + imagePath, Toast.LENGTH_LONG).show();
                }
                return true;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menulist, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.settings:
            Intent launchOptions = new Intent();
            launchOptions.setClass(this, Preferences.class);
            // This request code is the one onActivityResult checks before showing the settings
            // tip.
            startActivityForResult(launchOptions, 892539);
            return true;
        case R.id.help:
            MeasureApp.showHelpDialog(this);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Any key counts. That includes colour changes that updateOption writes to the same
        // default preferences while this listener is registered.
        settingsChanged = true;
    }

    public final void markModified() {
        modified = true;
    }

    // key 1: measure unit, key 2: line colour
    static void updateOption(int key, Object value) {
        // Key 1 stores the unit string through AppSettings. Key 2 writes the colour int straight
        // to the default shared preferences with a synchronous commit. Other keys are ignored. The
        // value must be a String for key 1 and an Integer for key 2, or the cast throws
        // ClassCastException.
        switch (key) {
            case 1:
                AppSettings.putString(String.valueOf(key), (String) value);
                return;
            case 2: {
                String prefKey = String.valueOf(key);
                int intValue = (Integer) value;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MeasureApp.getAppContext())
                        .edit();
                editor.putInt(prefKey, intValue);
                editor.commit();
                break;
            }
            default:
                break;
        }
    }
}
