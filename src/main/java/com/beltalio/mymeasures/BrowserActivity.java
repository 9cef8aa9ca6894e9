/*
 * Runs the sketch browser, with a bar of project folders under one storage root and a grid of the
 * sketch images in the current folder; from here sketches are added from the camera or gallery,
 * opened in MeasuresActivity, renamed, moved, deleted, shared and exported. onCreate loads the
 * purchase state and builds the billing and permission listeners. onStart, and applyPurchase after
 * a purchase, then call resolveStorageDir, which fixes rootPath and currentFolder before the grid
 * is filled. Menu items, dialog confirmations and returning activities arrive in
 * onContextItemSelected, onDialogAction and onActivityResult, which change files and then redraw
 * through refreshGrid or refreshFolderBar. The purchase flags are kept in AppSettings by
 * loadPurchaseState and savePurchaseState; only the full version moves the root off the app's
 * private files dir and unlocks two of the export items.
 */
package com.beltalio.mymeasures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.beltalio.mymeasures.drawing.MeasureUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.secandcode.DirectoryPicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;

/**
 * Shared browser state: currentFolder is the folder the grid lists, rootPath is the storage root
 * that the folder bar starts from, and extSdCardPath, when it is set, names the volume whose
 * MeasuresSketch folder is that root.
 */
@SuppressLint("InlinedApi")
public class BrowserActivity  extends Activity {

    /**
     * Item ids given to ContextMenu.add in onCreateContextMenu and matched in
     * onContextItemSelected. That switch also handles the literal ids 11 to 14 for sketch items
     * and 21 and 22 for folder items, so a new id must not reuse any of those numbers.
     */
    static final int MENU_ID_TAKE_PHOTO = 1;
    static final int MENU_ID_IMPORT_PHOTO = 2;
    static final int MENU_ID_SHARE = 3;
    static final int MENU_ID_EXPORT = 4;
    static final int MENU_ID_EXPORT_EVERNOTE = 5;
    static final int MENU_ID_EXPORT_UNI = 6;

    /**
     * Dialog ids tell onDialogAction and the folder choice listener which action a confirmed
     * dialog stands for; DIALOG_CHOOSE_DIR is also the request code of the directory picker.
     */
    static final int DIALOG_EMAIL_FILES = 2344;
    static final int DIALOG_EXPORT_FILES = 2345;
    static final int DIALOG_CREATE_DIR = 2346;
    static final int DIALOG_RENAME_DIR = 2347;
    static final int DIALOG_RENAME_FILE = 2348;
    static final int DIALOG_FULL_VERSION = 2349;
    static final int DIALOG_EXPORT_FILES_EVERNOTE = 2350;
    static final int DIALOG_EXPORT_FILES_UNI = 2351;
    static final int DIALOG_CHOOSE_DIR = 61653;

    /**
     * Request codes for startActivityForResult, compared in onActivityResult. RESULT_BUY is
     * compared against the result code that comes back from the sketch screen, not against a
     * request code.
     */
    static final int RESULT_IMAGE_URI_PERSIST = 3000;
    static final int RESULT_IMAGE_PICK = 892037;
    static final int RESULT_SKETCH_OPEN = 892038;
    static final int RESULT_CAMERA = 892039;
    static final int RESULT_EMAIL_FILES = 892040;
    static final int RESULT_BUY = 84376;

    /**
     * Null means the sketches live in the app's private files dir; otherwise this is the volume
     * path, and its MeasuresSketch/ subfolder is the root.
     */
    String extSdCardPath;

    private PreviewImageAdapter gridAdapter;

    private String rootPath;

    File currentFolder;

    /**
     * -1 means nothing is saved yet, 0 means saved as not owned, and 1 means the full version is
     * owned; only the value 1 unlocks anything.
     */
    int fullVersionPurchase = -1;
    /**
     * triedToBuy is saved with the purchase state, while billingPending lives only as long as this
     * activity instance.
     */
    boolean triedToBuy = false;

    BillingProcessor billingProcessor;

    /**
     * Path of the folder whose context menu is open; items 21 and 22 read it, and every context
     * item resets it to null afterwards.
     */
    String selectedPath = null;
    private ProgressDialog progressDialog;
    boolean billingPending = false;

    /**
     * The most recently created activity, assigned in onCreate.
     */
    static BrowserActivity instance;
    private MultiplePermissionsListener permissionsListener;
    private PermissionRequestErrorListener permissionErrorListener;
    View contentView;
	/**
	 * Written by PermissionsListener from each permission report. The photo items read it straight
	 * after requestPermissions.
	 */
	boolean permissionDenied;
    long lastCameraTime;

    /**
     * One listener pair is shared by every folder icon that createFolderItem builds; item 22 also
     * calls folderClickListener directly to select the root.
     */
    private final View.OnClickListener folderClickListener = new FolderClickListener(this);
    private final View.OnCreateContextMenuListener folderContextMenuListener = new FolderContextMenuListener(this);

	/**
	 * Any message posted to handler reloads the grid from currentFolder and cancels progressDialog
	 * when it is showing; returning true marks the message as handled.
	 */
	final class DismissProgressCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
            refreshGrid(-1);
			if (progressDialog != null )
			if ( progressDialog.isShowing())
				progressDialog.cancel();

			return true;
		}
	}

    /**
     * Built in the field initializer while the activity is being constructed, so the handler is
     * bound to the main thread's looper.
     */
    Handler handler = new Handler(new DismissProgressCallback());

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before any findViewById call, and resolveStorageDir and
        // onStart depend on it.
        setContentView(R.layout.gallery);

        // The saved state is read first so that no billing processor is created once the full
        // version is owned. billingProcessor then stays null, which is why onDestroy,
        // loadPurchaseState and onActivityResult check it for null.
        loadPurchaseState();

        // create billing processor
        if (fullVersionPurchase != 1)
        billingProcessor = new BillingProcessor(this,
                "YOUR_LICENSE_KEY",
                new BillingListener(this));

        // Set only here, so it names the latest instance even after an older one is destroyed.
        instance = this;

        contentView = this.findViewById(android.R.id.content);

        // Both listeners get every report: PermissionsListener updates permissionDenied, and the
        // dialog listener shows the settings dialog when any permission is denied.
        PermissionsListener flagListener = new PermissionsListener(this);
        DialogOnAnyDeniedMultiplePermissionsListener dialogListener = DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(this)
                .withTitle(R.string.permission_rationale_settings_button_text)
                .withMessage(R.string.all_permissions_denied_feedback)
                .withButtonText(android.R.string.ok)
                .withIcon(R.drawable.ic_launcher)
                .build();
        permissionsListener = new CompositeMultiplePermissionsListener(flagListener, dialogListener);
        // Dexter passes request errors here rather than to the report listeners.
        permissionErrorListener = new PermissionErrorListener();

        // From API 24, StrictMode rejects file URIs that are placed in outgoing intents. The
        // hidden disableDeathOnFileUriExposure method is called through reflection to lift that
        // rule for the camera and share intents. If the call fails, the exception is only printed.
        if (Build.VERSION.SDK_INT >= 24) {
            // allow file:// uris to be passed to other apps
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the storage root in three stages: a one-time move of the projects to the SD card for
     * the full version, then the saved path, then the app files dir as the last resort. It ends
     * with refreshFolderBar(false), which selects the root item and so sets currentFolder to the
     * root.
     */
    private void resolveStorageDir() {

        final Button btnBuy = (Button)findViewById(R.id.btn_remove_ad);

        // The move runs until it succeeds once: key_moved_to_extsdcard, and the path along with
        // it, are saved only when moveProjectsToSdCard returns true. On failure extSdCardPath goes
        // back to null.
        if (fullVersionPurchase == 1) {
            btnBuy.setVisibility(View.GONE);
            this.setTitle(R.string.app_name_full);
            if (!AppSettings.getBoolean(R.string.key_moved_to_extsdcard)) {
                // Must be set before moveProjectsToSdCard runs, because getSketchDir builds its
                // target from extSdCardPath.
                extSdCardPath = StorageUtils.findSdCardPath();

                if (extSdCardPath == null || !moveProjectsToSdCard())
                    extSdCardPath = null;
                else
                    AppSettings.putBoolean(R.string.key_moved_to_extsdcard, true);

                if (extSdCardPath != null)
                    AppSettings.putString(R.string.key_extsdcard_path, extSdCardPath);
            }
        }
        // The saved path decides the root on every start. savePurchaseState writes null to this
        // key whenever the full version is not owned.
        extSdCardPath = AppSettings.getPrefs().getString(MeasureApp.getAppContext()
                .getString(R.string.key_extsdcard_path), null);

        // Probing order: the SD card when its MeasuresSketch folder exists, otherwise primary
        // external storage when that folder exists there, otherwise the SD card again, where the
        // folder is created later. Any exception sets the path back to null, which means the files
        // dir.
        if (extSdCardPath == null && fullVersionPurchase == 1) {

            extSdCardPath = StorageUtils.findSdCardPath();
            try {
                File sketchFolder = new File(extSdCardPath + "/" + "MeasuresSketch/");
                boolean noSketchFolder = !sketchFolder.exists();
                if (noSketchFolder) {
                    extSdCardPath = StorageUtils.getExternalStoragePath();
                    noSketchFolder = extSdCardPath == null || !new File(extSdCardPath + "/" + "MeasuresSketch/").exists();

                    if (noSketchFolder)
                        extSdCardPath = StorageUtils.findSdCardPath();
                }
                AppSettings.putString(R.string.key_extsdcard_path, extSdCardPath);

            } catch (Exception e) {
                extSdCardPath = null;
            }
        }

        // getFilesDir can return null in unusual states, so the application context's files dir is
        // tried next.
        if (extSdCardPath == null) {
            currentFolder = getFilesDir();

            if (currentFolder == null)
                currentFolder = getApplicationContext().getFilesDir();
        }
        else
            try {
                // mkdirs also creates missing parent folders on the volume. Any exception shows
                // the SD card message and falls back to the files dir.
                currentFolder = new File(extSdCardPath + "/" + "MeasuresSketch/");
                if (!currentFolder.exists())
                    currentFolder.mkdirs();

                AppSettings.putString(R.string.key_extsdcard_path, extSdCardPath);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.sdcardUnavailable), Toast.LENGTH_LONG).show();
                currentFolder = getFilesDir();

                if (currentFolder == null)
                    currentFolder = getApplicationContext().getFilesDir();
            }

        // rootPath is fixed here. createFolderItem and refreshFolderBar compare folder paths
        // against it, and the folder-delete item uses it to find the root item.
        rootPath = currentFolder.getAbsolutePath();

        refreshFolderBar(false);
    }

    /**
     * Everything is rebuilt on each start, so coming back from settings or from the sketch screen
     * shows current files and purchase state.
     */
    @Override
    protected void onStart() {

        super.onStart();

        loadPurchaseState();

        final Button btnRemoveAd = (Button)findViewById(R.id.btn_remove_ad);

        // The storage root depends on the purchase state just loaded, and it must set
        // currentFolder before the adapter lists that folder.
        resolveStorageDir();

        // A new adapter on each start, filled with the sketches of the folder resolveStorageDir
        // selected.
        gridAdapter = new PreviewImageAdapter(this);
        gridAdapter.setPaths(listSketchFiles(currentFolder));

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(gridAdapter);
        gridView.invalidate();

        gridView.setOnItemClickListener(new BrowserItemClickListener(this));

        gridAdapter.setOnPreviewClickListener(new PreviewItemClickListener(this));

        View btnNew = findViewById(R.id.btn_new);
        btnNew.setOnClickListener(new NewSketchMenuListener(this));

        View btnShare = findViewById(R.id.btn_share_files);
        btnShare.setOnClickListener(new ContextMenuOpenListener(this));

        btnRemoveAd.setOnClickListener(new BuyButtonListener(this));

        final Button btnBrowseFolder = (Button)findViewById(R.id.btn_folder_browser);
        // The folder browser button stays hidden, although its listener is still attached.
        btnBrowseFolder.setVisibility(View.GONE);
        btnBrowseFolder.setOnClickListener(new ChooseDirectoryListener(this));

        View btnFolderAdd = findViewById(R.id.folder_new);

        btnFolderAdd.setOnClickListener(new CreateFolderListener(this));

        // The start count is loaded and increased here and saved in onDestroy. Without the full
        // version, reaching 8 shows the buy dialog and resets the count to 0, which is saved at
        // once instead of waiting for onDestroy. Example: saved 7 becomes 8 and triggers the
        // dialog.
        appStartCount = AppSettings.getInt(R.string.key_app_start_count, 0);
        appStartCount++;

        // Read here and written back unchanged in onDestroy.
        adverStartCount = AppSettings.getInt(R.string.key_adver_start_count, 0);

        if (fullVersionPurchase == 1) {
            this.setTitle(R.string.app_name_full);
            btnRemoveAd.setVisibility(View.GONE);
        }
        else {
            if (appStartCount >= 8 || appStartCount == -1 && btnRemoveAd.getVisibility() != View.GONE) {
                showBuyDialog(this, getString(R.string.buyMessage));

                appStartCount = 0;

                AppSettings.putInt(R.string.key_app_start_count, appStartCount);
            }
        }

        // The hint appears only on the first start; the flag is set right after the hint is shown.
        if (AppSettings.getBoolean(R.string.key_app_not_first_start))
            return;

        // SHOW HINT
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Converts a 12dp margin to pixels with the screen density; for example, density 2.0 gives
        // 24 pixels.
        int margin = (int) (12 * getResources().getDisplayMetrics().density);
        lps.setMargins(margin, margin, margin, margin);

        // The showcase points at the new-sketch button, which opens the camera or import menu.
        ViewTarget target = new ViewTarget(R.id.btn_new, this);
         ShowcaseView sv = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setTarget(target)
                .setContentTitle("Measure ShowCase")
                .setContentText(R.string.helpText_project)
                .hideOnTouchOutside()
                .build();

        sv.setButtonPosition(lps);

        sv.show();

        AppSettings.putBoolean(R.string.key_app_not_first_start, true);

    }

    private int adverStartCount = 0;
    private int appStartCount = 0;
    ImageView selectedFolderView = null;

    @Override
    protected void onStop() {

        // Saved on every stop, so a purchase found during the session persists. For a non-owner it
        // also clears the external storage keys.
        savePurchaseState();

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        // Both counters are saved only here, so a process that ends without onDestroy keeps the
        // previous values.
        AppSettings.putInt(R.string.key_adver_start_count, adverStartCount);

        AppSettings.putInt(R.string.key_app_start_count, appStartCount);

        // Any exception from the billing processor here is ignored so that super.onDestroy still
        // runs.
        if (billingProcessor != null)
        try {
            billingProcessor.c();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    /**
     * Reads the saved purchase state. The processor's d is called only when the state is unknown,
     * or when a buy attempt has not led to ownership, and only while billingPending is set and a
     * processor exists. Example: after the buy dialog, on a later start within the same activity
     * with saved 0 and triedToBuy true, d is called.
     */
    private void loadPurchaseState() {

        fullVersionPurchase = AppSettings.getInt(R.string.key_fullversion_purchase, -1);

        triedToBuy = AppSettings.getBoolean(R.string.key_fullversion_tried_to_buy);

        if ( (fullVersionPurchase == -1 ||
                (triedToBuy && (fullVersionPurchase != 1))) &&  billingPending && billingProcessor != null)
            billingProcessor.d();
    }

    /**
     * What onStart does for the full version: the full title, no buy button, and the sketch
     * folder chosen again.
     */
    static void applyPurchase(BrowserActivity activity) {
        activity.resolveStorageDir();
        // The grid is reloaded because resolveStorageDir may have moved currentFolder to a new
        // root.
        activity.refreshGrid(-1);
    }

    /**
     * Asks the billing processor again whether the full version is owned, and applies it if so.
     */
    static void applyPurchaseHistory(BrowserActivity activity) {
        if (activity.billingProcessor.b("mymeasures_full")) {
            activity.fullVersionPurchase = 1;
            activity.savePurchaseState();
            applyPurchase(activity);
        }
    }

    /**
     * An unknown state (-1) is saved as 0, so the next load reads 0 rather than -1 and only
     * triedToBuy can then lead to the recheck in loadPurchaseState. Without ownership the
     * external-path keys are written as null, so the next resolveStorageDir uses the files dir.
     */
    final void savePurchaseState() {
        if (fullVersionPurchase == -1)
            AppSettings.putInt(R.string.key_fullversion_purchase, 0);
        else
            AppSettings.putInt(R.string.key_fullversion_purchase, fullVersionPurchase);

        if (fullVersionPurchase != 1) {
            AppSettings.putString(R.string.key_extsdcard_path, null);
            AppSettings.putString(R.string.key_internal_uri_extsdcard, null);
            AppSettings.putString(R.string.key_moved_to_extsdcard, null);
        }

        AppSettings.putBoolean(R.string.key_fullversion_tried_to_buy, triedToBuy);
    }

    /**
     * The share button gets the four export items and the new-sketch button gets the two photo
     * items, with the fourth argument setting display order. Any other view falls through to
     * super, and its items come from its own menu listener.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        switch (v.getId()) {
            case R.id.btn_share_files :
                menu.add(0, MENU_ID_SHARE, 1, getString(R.string.menuSendEmail));
                menu.add(0, MENU_ID_EXPORT, 2, getString(R.string.menuExportPhoto));
                menu.add(0, MENU_ID_EXPORT_EVERNOTE, 3, getString(R.string.menuExportPhotoEvernote));
                menu.add(0, MENU_ID_EXPORT_UNI, 4, getString(R.string.menuExportUni));
                break;
            case R.id.btn_new :
                menu.add(0, MENU_ID_TAKE_PHOTO, 1, getString(R.string.menuTakePhoto));
                menu.add(0, MENU_ID_IMPORT_PHOTO, 2, getString(R.string.menuImportPhoto));
                break;
            default :
                super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menulist,menu);

        return true;
    }

    /**
     * Settings opens the Preferences screen and help opens the app's help dialog; any other item
     * goes to super.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settings:

                Intent settingsIntent = new Intent();
                settingsIntent.setClass(this, Preferences.class);
                startActivity(settingsIntent);
                return true;
            case R.id.help:

                MeasureApp.showHelpDialog(this);
                return true;

        }

        return super.onMenuItemSelected(featureId, item);

    }


    /**
     * Items that come from a sketch preview carry an ImagePreview.FileMenuInfo with the sketch
     * path. Items 11 to 14 act on that path, and 21 and 22 act on selectedPath, the folder. Every
     * item is consumed (true), and selectedPath is cleared for the next menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        String selectedFile = null;
        if (item != null)
            if (item.getMenuInfo() instanceof ImagePreview.FileMenuInfo) {
                ImagePreview.FileMenuInfo fileMenuInfo = (ImagePreview.FileMenuInfo) item.getMenuInfo();
                selectedFile = fileMenuInfo.path;
            }

        if (item != null)
            switch (item.getItemId()) {
                // Deletes the sketch together with its sidecar files, which share its full name
                // plus a suffix: a.jpg goes with a.jpg.json and a.jpg.preview.
                case 14:
                    if (selectedFile != null) {
                        deleteRecursive(selectedFile);
                        deleteRecursive(selectedFile + ".json");
                        deleteRecursive(selectedFile + ".preview");
                        refreshGrid(-1);
                    }
                    break;
                case 11:

                    // Opens with no selected index (-1).
                    openSketch(selectedFile, -1);
                    break;
                case 12:
                    showNameDialog(DIALOG_RENAME_FILE, getString(R.string.renameFoler),
                            selectedFile);
                    break;
                case 13: {
                    // listFolders(true) puts "MyProjects" at index 0, ahead of the subfolder
                    // names, and FolderItemsListener receives the same array the dialog shows.
                    String[] folders = listFolders(true);
                    if (selectedFile != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.selectFolder));
                        builder.setItems(folders,
                                new FolderItemsListener(this, selectedFile, folders));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    break;
                }
                // Asks for permissions and then, unless the last report denied one, starts the
                // camera with EXTRA_OUTPUT pointing at a temp file; onActivityResult reads that
                // file under RESULT_CAMERA.
                case MENU_ID_TAKE_PHOTO :
                    requestPermissions();
                    if (!permissionDenied) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        Uri outputFileUri = FileUriUtils.toUri(FileUriUtils.getTempImageFile(this));

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                        // From API 21 the flag on the intent grants write access to the output
                        // URI. Older versions instead grant read and write to every activity that
                        // can handle the intent.
                        if (Build.VERSION.SDK_INT >= 21) {
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                this.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }


                        // With no camera app, the camera-cancelled toast is shown; a missing
                        // permission gives the permission toast.
                        try {
                            startActivityForResult(intent, RESULT_CAMERA);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Toast.makeText(this, getString(R.string.cameraCanceld), Toast.LENGTH_SHORT).show();
                        } catch (SecurityException e) {
                            Toast.makeText(this, getString(R.string.error_no_permissions), Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                case MENU_ID_IMPORT_PHOTO:

                    // CCREATE PROJECT FROM SELECTED PHOTO OR WEB IMAGE
                    requestPermissions();
                    if (!permissionDenied) {

                        // Opens the gallery picker on external images; the chosen URI comes back
                        // under RESULT_IMAGE_PICK.
                        Intent imagePickerIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        if (Build.VERSION.SDK_INT >= 24) {
                            imagePickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }


                        try {
                            startActivityForResult(imagePickerIntent, RESULT_IMAGE_PICK);
                        } catch (SecurityException e) {
                            Toast.makeText(this, getString(R.string.error_no_permissions), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Share and export both open the multi-choice list of the current folder's
                // sketches; the dialog id tells the confirm listener which action to run.
                case MENU_ID_SHARE:
                    requestPermissions();
                    showFolderChoice(DIALOG_EMAIL_FILES, getString(R.string.selectFileShare));
                    break;
                case MENU_ID_EXPORT:
                    requestPermissions();
                    showFolderChoice(DIALOG_EXPORT_FILES, getString(R.string.selectFileExport));
                    break;
                // These two exports are limited to the full version; other users get the buy
                // prompt instead.
                case MENU_ID_EXPORT_UNI:
                    if (fullVersionPurchase != 1)
                        showBuyPrompt(this);
                    else {
                        requestPermissions();
                        showFolderChoice(DIALOG_EXPORT_FILES_UNI, getString(R.string.selectFileExport));
                    }
                    break;
                case MENU_ID_EXPORT_EVERNOTE:
                    if (fullVersionPurchase != 1)
                        showBuyPrompt(this);
                    else {
                        showFolderChoice(DIALOG_EXPORT_FILES_EVERNOTE, getString(R.string.selectFileExportEvernote));
                    }
                    break;
                // Renames the folder whose context menu was opened; the new name arrives in
                // onDialogAction as DIALOG_RENAME_DIR.
                case 21:
                    showNameDialog(DIALOG_RENAME_DIR, getString(R.string.renameFoler), selectedPath);
                    break;
                // Deletes the folder. When it was the current folder, the bar is rebuilt with the
                // root selected, and the root icon is then clicked so the grid follows. Otherwise
                // only the bar is rebuilt.
                case 22:
                    deleteRecursive(selectedPath);
                    if (currentFolder.getAbsolutePath().equalsIgnoreCase(selectedPath)) {
                        refreshFolderBar(true);
                        ViewGroup folders = (LinearLayout)findViewById(R.id.folder_container);
                        View folderRoot;
                        for (int index = 0 ; index < folders.getChildCount() ; index++) {
                            folderRoot = folders.getChildAt(index);
                            // Folder items carry their path as tag, and child 0 of each item is
                            // the icon that holds the click listener.
                            if (folderRoot.getTag() != null && folderRoot.getTag().equals(rootPath)) {
                                folderRoot = ((LinearLayout)folderRoot).getChildAt(0);
                                folderClickListener.onClick(folderRoot);
                                break;
                            }
                        }
                    }
                    else  refreshFolderBar(false);
                    break;
            }
        selectedPath = null;
        return true;
    }

    /**
     * Builds one vertical icon-and-label item for the folder bar, with the path as tag on both the
     * item and the icon. The root gets no context menu, so it cannot be renamed or deleted. A
     * selected item also sets currentFolder and selectedFolderView, so building the bar changes
     * the current folder.
     */
    private View createFolderItem(String path, String name, boolean selected) {

        LinearLayout folderItem = new LinearLayout(this);

        ImageView folderIcon = new ImageView(this);

        // reuse the layout of the "new folder" button
        ImageView newFolderButton = (ImageView) findViewById(R.id.folder_new);
        if (newFolderButton != null)
            folderIcon.setLayoutParams(newFolderButton.getLayoutParams());

        folderIcon.setImageResource(selected ? R.drawable.ic_folder_open_white_48dp : R.drawable.ic_folder_white_48dp);
        folderIcon.setOnClickListener(folderClickListener);

        if (!rootPath.equals(path))
            folderIcon.setOnCreateContextMenuListener(folderContextMenuListener);

        folderIcon.setTag(path);
        folderItem.addView(folderIcon);

        if (selected) {
            selectedFolderView = folderIcon;
            currentFolder = new File(path);
        }

        TextView folderName = new TextView(this);
        folderName.setText(name);
        folderName.setTextColor(Color.WHITE);
        folderItem.addView(folderName, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        folderItem.setGravity(Gravity.CENTER);
        folderItem.setOrientation(LinearLayout.VERTICAL);
        folderItem.setTag(path);

        return folderItem;
    }

    /**
     * Runs when a name or buy dialog is confirmed. relatedObj carries the path that was given to
     * showNameDialog.
     */
    void onDialogAction(int resultId, String result, Object... relatedObj) {

        File dest;
        switch (resultId) {
            // An empty or null name is ignored. The folder is made under the storage root rather
            // than under currentFolder, and its item is added to the bar without a rebuild.
            case DIALOG_CREATE_DIR :
                if (result != null && !"".equals(result)) {

                    if (extSdCardPath != null)
                        dest = getSketchDir();
                    else
                        dest = getFilesDir();

                    // getSketchDir returns null, after its own toast, when the volume is not
                    // writable.
                    if (dest == null) return;

                    try {
                        dest = new File(dest, result);

                        dest.mkdir();

                        LinearLayout folders = (LinearLayout)findViewById(R.id.folder_container);

                        folders.addView(createFolderItem(dest.getAbsolutePath(), dest.getName(), false));

                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.errorFileSystem), Toast.LENGTH_LONG).show();
                        Log.e("Measure_Sketch", "Create dir: ", e);
                    }
                }
                break;
            // relatedObj[0] is selectedPath from item 21; the folder keeps its parent and only its
            // name changes.
            case DIALOG_RENAME_DIR :
                renameInDir((String)relatedObj[0], result);
                refreshFolderBar(false);
                break;
            case DIALOG_RENAME_FILE :

                String relatedFile = (String)relatedObj[0];
                // The old extension is kept only when the last dot is inside the file name:
                // "/d/a.jpg" renamed to "b" gives "b.jpg".
                int ext = relatedFile.lastIndexOf('.');
                if (ext > relatedFile.lastIndexOf('/'))
                    result = result + relatedFile.substring(ext);

                // The sidecars follow the sketch's full new name. Example: /d/a.jpg renamed to b
                // becomes b.jpg, with b.jpg.json and b.jpg.preview.
                renameInDir(relatedFile, result);
                renameInDir(relatedFile + ".json", result + ".json");
                renameInDir(relatedFile + ".preview", result + ".preview");
                refreshGrid(-1);
                break;
            // Reached from the buy dialog and from the sketch screen's RESULT_BUY; when the
            // processor's a returns false, the billing error toast shows.
            case DIALOG_FULL_VERSION :
                if (!billingProcessor.a(this, "mymeasures_full")) {

                    Toast.makeText(this, getString(R.string.errorBillingService), Toast.LENGTH_LONG).show();
                }

                // Both set even when the purchase flow did not start, so that loadPurchaseState
                // checks again on the next start.
                triedToBuy = true;
                billingPending = true;

                break;
        }
    }

    /**
     * Shows a text field with OK and Cancel. Cancel only closes the dialog, and OK hands the
     * field, the dialog id and the related objects to InputDialogListener.
     */
    final void showNameDialog(final int dialogId, String title, final Object... related) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (title != null)
            builder.setMessage(title);

        final EditText input = new EditText(this);

        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, new InputDialogListener(this, input, dialogId, related));

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
    }

    /**
     * The picker starts at "/" when no volume path is known, or else at the volume. Its result
     * returns under DIALOG_CHOOSE_DIR, where the chosen path is only shown as a toast.
     */
    final void chooseDirectory() { // for directory picker intent

        Intent intent = new Intent(this, DirectoryPicker.class);
        intent.putExtra("useRoot", false);
        intent.putExtra("onlyDirs", true);

        if (extSdCardPath == null)
            intent.putExtra("startDir", "/");
        else
            intent.putExtra("startDir", extSdCardPath);

        // Allow to read the directory to be accessed if it is external dir
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivityForResult(intent, DIALOG_CHOOSE_DIR);

    }

    /**
     * The positive button goes to BuyDialogListener with the related objects, and the negative one
     * only closes the dialog. The builder uses the given context, while the button labels come
     * from this activity.
     */
    private void showBuyDialog(Context context, String title, final Object... related) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(title);

        builder.setPositiveButton(this.getString(R.string.btnBuy), new BuyDialogListener(this, related));

        builder.setNegativeButton(this.getString(R.string.btnKeepAds), null);

        builder.show();
    }


    final void showBuyPrompt(Context context) {

        showBuyDialog(context, getString(R.string.buyMessage));
    }

    /**
     * Lists the sketches of currentFolder as a multi-choice dialog. boolItems starts all unchecked
     * and is handed to FolderConfirmListener together with the full paths, which are indexed the
     * same way as the labels.
     */
    private void showFolderChoice(int dialogId, String dialogTitle) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] list = listSketchFiles(currentFolder);

        final boolean[] boolItems = new boolean[list.length];

        String[] fileList = new String[list.length];

        for (int i = 0; i < list.length; i++) {
            // Each label is the part after the last slash.
            fileList[i] = list[i].substring(list[i].lastIndexOf('/') + 1);
        }

        builder.setTitle(dialogTitle);

        builder.setMultiChoiceItems(fileList, boolItems,
                new FolderMultiChoiceListener(this));

        builder.setPositiveButton(android.R.string.ok, new FolderConfirmListener(this, list, boolItems, dialogId));

        builder.setNegativeButton(android.R.string.cancel, null);


        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * -2 keeps the current list and only redraws the grid. Any other value re-lists currentFolder
     * and passes the index on to the adapter; for example, the sketch screen's SELECTED value
     * comes in here.
     */
    final void refreshGrid(int selectedIndex) {

        if (selectedIndex != -2 && currentFolder != null) {

            gridAdapter.setPaths(listSketchFiles(currentFolder));
            gridAdapter.setSelectedIndex(selectedIndex);
        }

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.invalidateViews();

    }

    /**
     * Clears the bar and adds the root item, labelled MyProjects, first; it is selected when
     * currentFolder is the root or when ignorePath is set. Each subfolder of the root follows,
     * selected when its name equals the current folder's name. Because selection sets
     * currentFolder, the selected item's path becomes the current folder. Example: current
     * /v/MeasuresSketch/Garden selects "Garden".
     */
    private void refreshFolderBar(boolean ignorePath) {

        View folderRoot;

        folderRoot = findViewById(R.id.folder_container);

        ((LinearLayout)folderRoot).removeAllViews();

        if (currentFolder.getAbsolutePath().equals(rootPath) || ignorePath)
            folderRoot = createFolderItem(rootPath, "MyProjects", true);
        else
            folderRoot = createFolderItem(rootPath, "MyProjects", false);

        ((LinearLayout)findViewById(R.id.folder_container)).addView(folderRoot);

        String[] children = listFolders(false);

        String currentName = currentFolder.getName();
        for (String item : children)
            ((LinearLayout)findViewById(R.id.folder_container))
                    .addView(createFolderItem(rootPath + "/" + item, item, currentName.equals(item)));

        ((LinearLayout)findViewById(R.id.folder_container)).invalidate();
    }

    /**
     * Keeps plain files whose name does not contain ".json" or ".preview" anywhere, so sidecars
     * and subfolders are left out. The order is whatever listFiles returns.
     */
    private static String[] listSketchFiles(File folder) {

        List<String> list = new ArrayList<String>();

        String name;
        for (final File file : folder.listFiles()) {
            if (file.isFile()) {
                name = file.getName();

                if (!name.contains(".json") && !name.contains(".preview"))
                    list.add(file.getAbsolutePath());
            }
        }

        return list.toArray(new String[0]);
    }

    /**
     * Lists the subfolders of the storage root, not of currentFolder, and returns an empty array
     * when the root is unavailable. With addMyProjects set, "MyProjects" comes first to stand for
     * the root itself.
     */
    private String[] listFolders(boolean addMyProjects) {

        List<String> list = new ArrayList<String>();

        File dest;
        if (extSdCardPath != null)
            dest = getSketchDir();
        else
            dest = getFilesDir();

        if (dest == null || dest.listFiles() == null)
            return  list.toArray(new String[0]);

        for (final File file : dest.listFiles()) {
            if (file.isDirectory())
                list.add(file.getName());
        }

        if (addMyProjects)
            list.add(0, "MyProjects");

        return list.toArray(new String[0]);
    }

    /**
     * Works only when the volume path is writable. The MeasuresSketch folder is created when it is
     * missing and its parent can be read and written. Otherwise, or on an exception, the method
     * shows a toast and returns null.
     */
    final File getSketchDir() {

        if (StorageUtils.isWritable(extSdCardPath)) // external disk path
            try {
                File fileDir = new File(extSdCardPath + "/" + "MeasuresSketch/");

                if (!fileDir.exists() && fileDir.getParentFile().canWrite() && fileDir.getParentFile().canRead())
                    fileDir.mkdir();

                fileDir.listFiles();

                return fileDir;

            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.errorFileSystem), Toast.LENGTH_LONG).show();
                Log.e("Measure_Sketch", "getFile directory: ", e);
            }
        else {
            Toast.makeText(this, getString(R.string.sdcardUnavailable), Toast.LENGTH_LONG).show();
        }

        return null;
    }

    /**
     * Copies the whole files dir into the sketch dir and only then deletes each top-level entry of
     * the source. It returns true only after both steps, and false when either folder is
     * unavailable or the copy throws an IOException.
     */
    private boolean moveProjectsToSdCard() {

        requestPermissions();

        File from = getFilesDir();

        File to = getSketchDir();

        if (from != null && from.exists() && to != null)
            try {
                MeasureUtils.copyFiles(from, to);

                for (final File file : from.listFiles()) {
                    deleteRecursive(file.getAbsolutePath());
                }

                return true;

            } catch (IOException e) {
                Log.e("Measure_Sketch", "Cannot move the projects to sdcard", e);
                Toast.makeText(this, getString(R.string.errorFileSystem), Toast.LENGTH_LONG).show();
                return false;
            }

        return false;
    }


    /**
     * newName is a plain name resolved against the old file's parent, so the file never changes
     * directory here.
     */
    private static void renameInDir(String oldAbsPath, String newName) {

        File from = new File(oldAbsPath);
        File to = new File(from.getParentFile(), newName);

        moveFile(from, to);
    }

    /**
     * A missing source is skipped, and the result of renameTo is not checked.
     */
    public static void moveFile(File from, File to) {
        if(from.exists())
            from.renameTo(to);
    }


    /**
     * A directory's direct children are deleted first, because File.delete removes a directory
     * only when it is empty. A missing path is ignored.
     */
    private static void deleteRecursive(String file) {

        File fileOrDirectory = new File(file);

        if (!fileOrDirectory.exists()) return;

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                child.delete();

        fileOrDirectory.delete();
    }

    /**
     * Copies a file to a new path and returns where it landed. Colons in the target become dashes,
     * so the time part "kk:mm:ss" of a name like 12:30:05 becomes 12-30-05. If the target exists,
     * "(n)" is inserted before the extension, counting from 2: when /d/a.jpg exists, /d/a(2).jpg
     * is tried, then /d/a(3).jpg.
     */
    private static String copyFileUnique(String path, String pathNew) {

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            pathNew = pathNew.replace(":", "-");

            File dest = new File(pathNew);

            // When the last dot lies before the last slash there is no extension, so the counter
            // goes at the end: /d.x/a becomes /d.x/a(2).
            int ext = pathNew.lastIndexOf('.');
            if (ext < pathNew.lastIndexOf('/'))
                ext = pathNew.length();

            int i =1;
            while (dest.exists()) {
                i ++;
                dest = new File(pathNew.substring(0,ext) + "(" + i + ")" + pathNew.substring(ext));
            }

            in = new FileInputStream(path);
            out = new FileOutputStream(dest);

            // Copies in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);

            in.close();

            // write the output file
            out.close();

            return dest.getAbsolutePath();

        } catch(IOException e) {

            // a failed copy still closes both streams
            try {
                // On an IOException both open streams are closed, the two paths and the exception
                // go to ACRA, and null is returned.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            MeasureApp.reportCustomData("Bad file from: " +  path);
            MeasureApp.reportCustomData("Bad file  to: " +  pathNew);
            ACRA.getErrorReporter().handleException(e);
        }

        return null;
    }

    /**
     * Null or empty names are ignored and a missing file gives the load-failed toast. Otherwise
     * the sketch screen opens with the path and index, and returns under RESULT_SKETCH_OPEN.
     */
    final void openSketch(String filename, int selectedIndex) {


        if ((filename== null) || (filename.length() == 0)) {
            return;
        }

        if (!(new File(filename)).exists())
        {
            Toast.makeText(BrowserActivity.this, getString(R.string.toastLoadFailed) + " " + filename, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(BrowserActivity.this, getString(R.string.toastLoadingWait), Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, MeasuresActivity.class);
        intent.putExtra("imgFile", filename);
        intent.putExtra("SELECTED", selectedIndex);
        startActivityForResult(intent, RESULT_SKETCH_OPEN);

    }

    /**
     * Sends copies of the sketches to an app that handles the create-note action, titled with the
     * selected folder item's tag, which is its full path. It returns false for null input or when
     * no app handles the action.
     */
    final boolean exportToEvernote(String[] exportMedia) {

        if (exportMedia == null) return false;

        Intent saveToEvernote = new Intent();
        saveToEvernote.setAction("com.evernote.action.CREATE_NEW_NOTE");
        saveToEvernote.putExtra(Intent.EXTRA_TITLE, selectedFolderView.getTag().toString());

        // The sketches, or their previews, are copied into a new export folder, as for any share.
        ArrayList<Uri> uris = buildUriList(exportMedia);
        saveToEvernote.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        try {
            startActivity(saveToEvernote);

            return true;

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, getString(R.string.errorExportImageEvernote), Toast.LENGTH_LONG).show();
        }

        return false;

    }

    /**
     * For each sketch, insertImage is called only to learn where the gallery stores images. That
     * entry is then deleted, and the sketch's preview, when one exists, is copied into that folder
     * under the sketch's name and scanned. The result is the path of the last exported copy, or ""
     * when none.
     */
    final String exportToMediaStore(String[] exportMedia) {

        String lastExportFile = "";
        if (exportMedia == null) return lastExportFile;

        String path, toPath = null, fileNameOnly;

        int i = 0;


        while (i < exportMedia.length) {
            path = exportMedia[i];

                try {
                    int slash = path.lastIndexOf('/');

                    // fileNameOnly keeps its leading slash so it can be added straight to a folder
                    // path; substring(1) drops the slash for the title and description.
                    fileNameOnly = path.substring(slash);

                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), path, fileNameOnly.substring(1), fileNameOnly.substring(1));

                    if (url != null) {

                        Uri fileUri = Uri.parse(url);
                        toPath = FileUriUtils.getPathFromUri(this, fileUri);

                        if (toPath != null) {
                            // Keeps only the folder of the inserted image; a path ending in Camera
                            // is moved up one level, so /s/DCIM/Camera/1.jpg gives /s/DCIM.
                            toPath = toPath.substring(0, toPath.lastIndexOf('/'));

                            // export next to the Camera folder, not into it
                            if (toPath.endsWith("Camera")) {
                                toPath = toPath.substring(0, toPath.lastIndexOf("/Camera"));
                            }
                        }

                        if (toPath != null) {
                            // delete the copy made by insertImage
                            getContentResolver().delete(fileUri, null, null);

                            // Only sketches with a preview are copied. An existing file of the
                            // same name is removed first, so the copy normally keeps the sketch's
                            // name.
                            File preview = new File(path + ".preview");
                            if (preview.exists()) {
                                path = path + ".preview";
                                // remove an existing file with the same name
                                File preview2 = new File(toPath + fileNameOnly);
                                if (preview2.exists())
                                    preview2.delete();

                                path = copyFileUnique(path, toPath + fileNameOnly);
                                // inform the MediaStore database
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(FileUriUtils.toUri(new File(toPath + fileNameOnly)));
                                this.sendBroadcast(intent);

                                lastExportFile = path;
                                Toast.makeText(BrowserActivity.this, getString(R.string.exportedTo) + " ("+fileNameOnly+")", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                    else
                        Toast.makeText(BrowserActivity.this, getString(R.string.errorExportImage) + " ("+fileNameOnly+")", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    // An exception on one sketch shows a toast naming the last export that
                    // succeeded, reports the message, and moves on to the next sketch.
                    Toast.makeText(BrowserActivity.this, getString(R.string.errorExportImage) + " ("+lastExportFile+")", Toast.LENGTH_LONG).show();
                    MeasureApp.reportCustomData("exportToMediaStore " + e.getMessage());
                }

            i++;

        }


        return lastExportFile;
    }

    /**
     * Shares copies of the sketches. CHOOSER shows the system chooser with no package set; targets
     * 2 to 6 each pin one package and label, and any other value pins the default mail package. If
     * the pinned app cannot be started, a toast shows and false is returned.
     */
    final boolean shareFiles(String[] exportMedia, int shareTarget) {
        ArrayList<Uri> fileUris = buildUriList(exportMedia);

        ShareTarget.Entry target;
        switch(shareTarget) {
            case ShareTarget.Options.CHOOSER :
                target = new ShareTarget.Entry("none", R.string.btnShare);
                break;
            case 2 :
                target = new ShareTarget.Entry("com.android.bluetooth", R.string.export_shareby_bluetooth);
                break;
            case 3 :
                target = new ShareTarget.Entry("com.microsoft.skydrive", R.string.export_shareby_google_skydrive);
                break;
            case 4 :
                target = new ShareTarget.Entry("com.dropbox.android", R.string.export_shareby_dropbox);
                break;
            case 5 :
                target = new ShareTarget.Entry("com.google.android.apps.docs", R.string.export_shareby_google_doc);
                break;
            case 6 :
                target = new ShareTarget.Entry("com.google.android.gm", R.string.export_shareby_gmail);
                break;
            default :
                target = new ShareTarget.Entry("com.android.email", R.string.export_shareby_mail);
                break;
        }


        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this);

        for (Uri uri : fileUris)
            intentBuilder.addStream(uri);

        // The chooser title and the subject both use the target's label.
        intentBuilder
                .setChooserTitle(getString(target.labelRes))
                .setSubject(getString(target.labelRes))
                .setType("image/*").getIntent();

        Intent sendFiles = intentBuilder.getIntent();

        // Only a chosen target restricts the intent to its package.
        if (shareTarget != ShareTarget.Options.CHOOSER)
            sendFiles.setPackage(target.packageName);

        sendFiles.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendFiles.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {

            startActivity(sendFiles);
            return true;

        } catch (Exception e){
            Toast.makeText(this, getString(R.string.toastExportNotSupported), Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Copies each sketch, or its preview when one exists, into a new timestamped export folder and
     * returns URIs to the copies, so the originals are never handed to other apps. A sketch whose
     * copy fails is left out.
     */
    private ArrayList<Uri> buildUriList(String[] exportMedia) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // The export folder is named after the current time in milliseconds, so each share gets a
        // fresh folder.
        String shareFolder = FileUriUtils.getTempDir(this, "/" + new Date().getTime()).getAbsolutePath();
        String to;
        String path;
        int i;
        i = 0;

        while (i < exportMedia.length) {
                path = exportMedia[i];

                // The copy keeps the sketch's own file name, so a.jpg.preview is shared as a.jpg.
                to = shareFolder + path.substring(path.lastIndexOf('/'));

                File preview = new File(path + ".preview");
                if (preview.exists())
                    path = copyFileUnique(path + ".preview", to);
                else
                    path = copyFileUnique(path, to);

                // A failed copy returns null and is skipped, so the list can be shorter than the
                // input.
                if (path != null)
                    uris.add(FileUriUtils.toUri(new File(path)));
                i++;
            }
        return uris;
    }

    /**
     * Sends copies of the sketches through a chooser titled "Email:". RESULT_EMAIL_FILES has no
     * branch of its own in onActivityResult.
     */
    final void emailFiles(String[] exportMedia) {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ArrayList<Uri> uris = buildUriList(exportMedia);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        intent.setType("plain/text");
        startActivityForResult(Intent.createChooser(intent, "Email:"), RESULT_EMAIL_FILES);
    }

    // e.g. CALLED AFTER adding an image from camera
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent results) {

        // The branches are independent ifs. The sketch screen's result returns early, and any
        // other request code falls through to the billing processor and then to super.
        if (requestCode == RESULT_IMAGE_URI_PERSIST) {

            if (resultCode == Activity.RESULT_OK) {
                // The granted tree URI is saved as a string, or null, under
                // key_internal_uri_extsdcard, and a persistable read/write grant is taken so that
                // it survives restarts.
                Uri treeUri = results.getData();

                SharedPreferences preferences = AppSettings.getPrefs();

                // add the new uri to the application key value on disk.
                SharedPreferences.Editor editor = preferences.edit();
                if (treeUri == null)
                    editor.putString(MeasureApp.getAppContext().getString(R.string.key_internal_uri_extsdcard),
                            null);
                else
                    editor.putString(MeasureApp.getAppContext()
                            .getString(R.string.key_internal_uri_extsdcard), treeUri.toString()); // persist permission for later use

                editor.commit();

                int takeFlags = results.getFlags();
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            }
        }

        // The picked directory is only shown as a toast.
        if (requestCode == DIALOG_CHOOSE_DIR && resultCode == Activity.RESULT_OK) {

            Bundle extras = results.getExtras();
            String sketchPath = (String) extras.get("chosenDir");
            Toast.makeText(this, sketchPath, Toast.LENGTH_SHORT).show();
        }

        // Imports the picked image into currentFolder under a timestamp name ending in .jpg. Web
        // images are downloaded, and local ones go through copyFileUnique, which also turns the
        // colons into dashes. A missing URI, an empty path or a failed copy or download shows the
        // import error toast and returns without refreshing.
        if (requestCode == RESULT_IMAGE_PICK && resultCode == Activity.RESULT_OK) {

            if (results == null || results.getData() == null) {
                Toast.makeText(this, getString(R.string.errorImportImage), Toast.LENGTH_LONG).show();
                return ;
            }

            Uri imageUri = results.getData();
            String imagePath = FileUriUtils.getPathFromUri(this, imageUri);

            if (imagePath != null && imagePath.length() > 0) {
                if (imagePath.startsWith("http")) {
                    try {
                        StorageUtils.downloadFile(imagePath,
                                currentFolder.getAbsolutePath() + "/" + DateFormat.format("yyyy-MM-dd kk:mm:ss",
                                        new Date().getTime()) + ".jpg");
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.errorImportImage), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else if (copyFileUnique(imagePath, currentFolder.getAbsolutePath() + "/" +
                        DateFormat.format("yyyy-MM-dd kk:mm:ss",
                                new Date().getTime()) + ".jpg") == null) {
                    Toast.makeText(this, getString(R.string.errorImportImage), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else {
                Toast.makeText(this, getString(R.string.errorImportImage), Toast.LENGTH_LONG).show();
                return;
            }
            refreshGrid(-1);

        }

        else if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_OK) {

            // The camera normally writes to the temp file given as EXTRA_OUTPUT. When that file
            // opens, it is copied into currentFolder under a timestamp name and then deleted.
            InputStream input = null;
            File tmp = FileUriUtils.getTempImageFile(this);
            try {
                input = new FileInputStream(tmp);
            } catch(FileNotFoundException ex){
                // ignored, input assumed to be null
            }

            if (input != null) {
                copyFileUnique(tmp.getAbsolutePath(),
                    currentFolder.getAbsolutePath() + "/" + DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date().getTime()) + ".jpg");

                try {
                    input.close();
                    tmp.delete();// delete the temp file
                } catch (Exception e) { }
            }
            // Opened old way
            if (input == null) {
                try {
                    // Without the temp file, the image URI returned in the result data is streamed
                    // into currentFolder; if neither exists, a file system toast shows.
                    if (results != null && results.getData() != null) {
                        Uri imageUri = results.getData();
                        input = getContentResolver().openInputStream(imageUri);
                        FileUriUtils.copyStreamToFile(input, currentFolder.getAbsolutePath() + "/" + DateFormat.format("yyyy-MM-dd kk:mm:ss", new java.util.Date().getTime()) + ".jpg");
                    }
                    else {
                        Toast.makeText(this, getString(R.string.errorFileSystem), Toast.LENGTH_LONG).show();
                    }
                } catch(Exception e) {
                    Toast.makeText(this, getString(R.string.errorFileSystem), Toast.LENGTH_LONG).show();
                }
            }
            // Stamped for every successful camera result, whichever source provided the image.
            lastCameraTime = System.currentTimeMillis();
            refreshGrid(-1);
        }
        else
        if (requestCode == RESULT_CAMERA && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, getString(R.string.cameraCanceld), Toast.LENGTH_LONG).show();
        }

        // The sketch screen returns the grid index to select under "SELECTED", or -1 when there is
        // no data. RESULT_BUY starts the purchase as if the buy dialog had been confirmed. The
        // early return keeps this result away from billing.
        if (requestCode == RESULT_SKETCH_OPEN) {
            int selectedIndex = results == null ? -1 : results.getIntExtra("SELECTED", -1);
            refreshGrid(selectedIndex);

            if (resultCode == RESULT_BUY)
                onDialogAction(DIALOG_FULL_VERSION, getString(R.string.btnBuy));
            return;
        }

        // Other results go to the billing processor first, and to super only when there is no
        // processor or it did not handle them.
        if (( billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, results))) {
            super.onActivityResult(requestCode, resultCode, results);
        }

    }

    /**
     * Asks for the camera and both storage permissions together; the report goes to
     * permissionsListener and request errors go to permissionErrorListener.
     */
    private void requestPermissions() {
        Dexter.withActivity(this)
                .withPermissions("android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .withListener(permissionsListener)
                .withErrorListener(permissionErrorListener)
                .check();
    }

    /**
     * Class for listening MULTIPLE permission changes
     *
     */
    private final class PermissionsListener implements MultiplePermissionsListener {
        private final BrowserActivity activity;

        public PermissionsListener(BrowserActivity activity) {
            this.activity = activity;
        }

        /**
         * Granted responses set the flag to false and denied ones then set it to true, each with a
         * toast. Because the denied loop runs last, any denial leaves it true. Example: camera
         * granted and both storage permissions denied gives true and two toasts.
         */
        @Override
        public final void onPermissionsChecked(MultiplePermissionsReport report) {

            for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                response.getPermissionName();
                activity.permissionDenied = false;
            }

            for (PermissionDeniedResponse response : report.getDeniedPermissionResponses())  {
                response.getPermissionName();
                response.isPermanentlyDenied();
                Toast.makeText(activity, activity.getString(R.string.error_no_permissions), Toast.LENGTH_LONG).show();
                activity.permissionDenied = true;
            }
        }

        /**
         * Shows the denied-feedback text as a toast.
         */
        @Override
        public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            Toast.makeText(activity, activity.getString(R.string.all_permissions_denied_feedback), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Class for listener errors in granting permissions
     *
     */
    private final class PermissionErrorListener implements PermissionRequestErrorListener {
        @Override
        public final void onError(DexterError error) {
            new StringBuilder("There was an error: ").append(error.toString());
        }
    }

}
