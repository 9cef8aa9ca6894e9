/*
 * Application subclass that starts crash reporting when the process is created. It keeps the
 * application context in a static field, so code without a Context can reach it. It also offers
 * two static helpers: a help dialog with a small drawn sample, and a way to attach timestamped
 * notes to crash reports. getAppContext returns null until onCreate has run.
 */
package com.beltalio.mymeasures;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import com.beltalio.mymeasures.drawing.DimensionLine;

/**
 * Reports are sent silently, without asking the user, and contain only the listed fields.
 * CUSTOM_DATA carries the notes added through reportCustomData.
 */
@ReportsCrashes(mode = ReportingInteractionMode.SILENT
        , mailTo = "bugreports@app.example"
        , customReportContent = {
            ReportField.APP_VERSION_CODE,
            ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
            ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA,
            ReportField.STACK_TRACE, ReportField.LOGCAT }
        )
public class MeasureApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    // Draws onto a bitmap 200 by 30 scaled units: three red, partly transparent circles at x 15,
    // 100 and 185, each of radius 15, with a dimension line between the two outer centres. The
    // bitmap becomes the dialog's view beneath the help text.
    public static void showHelpDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.helpText);
        int w = ScreenUtils.scaleWidth(200);
        int h = ScreenUtils.scaleWidth(30);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        ImageView im = new ImageView(context);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAlpha(200);
        int circleRadius = 15;
        c.drawCircle(ScreenUtils.scaleWidth(circleRadius), ScreenUtils.scaleHeight(circleRadius),
                ScreenUtils.scaleHeight(circleRadius), paint);
        c.drawCircle(ScreenUtils.scaleWidth(185), ScreenUtils.scaleHeight(circleRadius),
                ScreenUtils.scaleHeight(circleRadius), paint);
        c.drawCircle(ScreenUtils.scaleWidth(100), ScreenUtils.scaleHeight(circleRadius), ScreenUtils.scaleHeight(circleRadius), paint);
        DimensionLine dl = new DimensionLine(ScreenUtils.scaleWidth(circleRadius)
                , ScreenUtils.scaleHeight(circleRadius)
                , ScreenUtils.scaleWidth(185), ScreenUtils.scaleHeight(circleRadius)
                , ScreenUtils.dpToPx(3)
                , false);
        dl.draw(c);
        im.setImageBitmap(bitmap);
        builder.setView(im);
        builder.setPositiveButton(android.R.string.ok, new DialogNoOpListener());
        builder.show();
    }

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("HH:mm dd/MMM/yyyy");

    // The key is the current time to the minute, so two calls within the same minute use the same
    // key.
    public static void reportCustomData(String s) {
        final String nowTs = timestampFormat.format(new Date());
        ACRA.getErrorReporter().putCustomData(nowTs, s);
    }

    @Override
    public void onCreate() {
        // Crash reporting starts before super.onCreate and before appContext is assigned, so
        // getAppContext still returns null at this point.
        ACRA.init(this);
        super.onCreate();
        appContext = getApplicationContext();
    }

}
