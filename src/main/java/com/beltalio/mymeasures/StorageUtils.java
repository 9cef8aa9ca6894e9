/*
 * Finds external storage locations, checks that a base folder is readable and writable with a
 * MeasuresSketch folder creatable under it, and copies a URL's content to a local file. Card
 * detection tries, in order: the KitKat data roots, then non-emulated volumes whose path contains
 * a known card name and pass the write check, then any non-emulated volume.
 */
package com.beltalio.mymeasures;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class StorageUtils {
    private static final Pattern slashPattern = Pattern.compile("/");
    /**
     * Substrings matched against volume paths to spot a removable card; the match is
     * case-sensitive.
     */
    public static List<String> knownSdCardNames = Arrays.asList("ext_card", "external_sd", "ext_sd", "external", "sdextcard", "extSdCard", "externalSdCard", "sdcard1", "external_SD", "microsd", "external_sdcard", "extsdcard");


    /**
     * The canonical path resolves links; if that fails, the plain absolute path is returned.
     */
    public static String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            Log.e("Measure_Sketch", "Could not get SD directory", e);
            return path;
        }
    }

    /**
     * Has the same side effect as the write check: it may create the MeasuresSketch folder.
     */
    public static boolean isWritable(String dirPath) {
        return canWriteAppDir(dirPath);
    }

    public static String findSdCardPath() {
        List<StorageVolumes.StorageVolume> volumes = StorageVolumes.getStorageVolumes();
        // The data roots are tried only on API 19, and the first one that passes the write check
        // wins.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            for (String path : StorageVolumes.getExternalDataRoots()) {
                if (canWriteAppDir(path)) {
                    return path;
                }
            }
        }
        // Prefer a non-emulated volume whose path looks like a removable card
        for (StorageVolumes.StorageVolume volume : volumes) {
            if (!volume.emulated) {
                String volumePath = volume.path;
                boolean found = false;
                for (int i = 0; i < knownSdCardNames.size(); i++) {
                    if (volumePath.contains(knownSdCardNames.get(i))) {
                        found = true;
                        break;
                    }
                }
                if (found && canWriteAppDir(volume.path)) {
                    return volume.path;
                }
            }
        }
        // This last pass returns the first non-emulated volume without any name or write check;
        // null means no non-emulated volume exists.
        for (StorageVolumes.StorageVolume volume : volumes) {
            if (!volume.emulated) {
                return volume.path;
            }
        }
        return null;
    }

    /**
     * Needs the base folder to be both readable and writable. A missing app folder is created, and
     * the result is mkdir's result. An existing one returns true without further checks, and any
     * exception gives false.
     */
    private static boolean canWriteAppDir(String basePath) {
        try {
            File baseDir = new File(basePath);
            File appDir = new File(basePath + "/MeasuresSketch/");
            if (!baseDir.canWrite() || !baseDir.canRead()) {
                return false;
            }
            if (!appDir.exists()) {
                return appDir.mkdir();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1.
     */
    public static void downloadFile(String fileUrl, String fileName) throws IOException {
        // Streams are closed at end of input, or when reading or writing fails.
        InputStream from = new URL(fileUrl).openStream();
        OutputStream to = null;
        try {
            to = new FileOutputStream(fileName);
            byte[] buf = new byte[2048];
            while (true) {
                int len = from.read(buf);
                if (len == -1) {
                    from.close();
                    to.close();
                    return;
                }
                to.write(buf, 0, len);
            }
        } catch (IOException e) {
            from.close();
            if (to != null) to.close();
            throw e;
        }
    }
}
