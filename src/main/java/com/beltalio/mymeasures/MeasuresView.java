/*
 * Shows a photo with measures drawn over it and lets the user create, drag, select and edit them
 * by touch. A RenderThread is started when the surface is created and joined when it is destroyed.
 * It draws each frame into an off-screen bitmap under the surface holder's lock, then copies that
 * bitmap to the surface; surfaceChanged replaces the bitmap under the same lock. Touch handling
 * and the setters act on the selected measure and report changes through markModified, while
 * drags, touch-created measures, removals and drawing synchronize on the measures list. Entering
 * edit mode runs a zoom animation toward the tapped measure; toJson and fromJson save and load the
 * list.
 */
package com.beltalio.mymeasures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.beltalio.mymeasures.drawing.ArrowMeasure;
import com.beltalio.mymeasures.drawing.DimensionLine;
import com.beltalio.mymeasures.drawing.Measurable;
import com.beltalio.mymeasures.drawing.Measure;
import com.beltalio.mymeasures.drawing.MeasureUtils;
import com.beltalio.mymeasures.drawing.RectMeasure;
import com.beltalio.mymeasures.drawing.VectorF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasuresView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * All measures in drawing order; the list is also the lock that drags, touch-created measures,
     * removals and drawing share. On a touch-down the first measure that reports a hit wins, so
     * earlier measures take priority.
     */
    private final List<Measurable> measures;
    /**
     * Seventeen pairs of points, each stored as four floats (x1, y1, x2, y2), for animation steps
     * 0 to 16; pair 0 is the source for setPolyToPoly.
     */
    private final float[] animPoints;
    /**
     * Draws into frameBuffer and is rebound whenever the surface size changes.
     */
    private final Canvas bufferCanvas;
    private final Object lock;
    Handler handler;
    private RenderThread renderThread;
    private Bitmap frameBuffer;
    private Bitmap backgroundBitmap;
    private Matrix canvasMatrix;
    private Matrix bitmapMatrix;
    /**
     * Stays 3 unless fromJson loads another value; a 1 triggers a one-time rescale in
     * surfaceChanged and is then replaced by 3.
     */
    private int fileVersion;
    /**
     * The kind a two-finger touch creates: 1 gives an ArrowMeasure, 2 a RectMeasure, and any other
     * value a DimensionLine.
     */
    private int newMeasureType;
    private int lineWidth;
    private int lineColor;
    private String unit;
    /**
     * Keeps surfaceCreated from starting the render thread twice.
     */
    private boolean running;
    /**
     * The measure being dragged; it is cleared when a second finger lifts or when a touch ends
     * without a tap.
     */
    private Measurable selected;
    /**
     * The measure shown as selected. Unlike selected, it survives the end of a touch, and
     * removeSelected acts on it.
     */
    Measurable lastSelected;
    private Context context;
    /**
     * Set by the edit-mode listeners; while it is true, touches are ignored and the animation
     * steps toward pair 16.
     */
    boolean editMode;
    /**
     * Index of the current pair in animPoints, from 0 to 16; 0 means no zoom.
     */
    private int animStep;
    /**
     * Called when a touch on the active measure ends as a tap.
     */
    View.OnClickListener onTapListener;
    /**
     * Called by the text input dialog after it changes the selected measure's value.
     */
    View.OnClickListener onChangeListener;
    /**
     * Called when a touch on the active measure ends without a tap.
     */
    View.OnClickListener onDeselectListener;
    private boolean flipText;
    private boolean shadow;
    private boolean lens;
    /**
     * Bounds of the current surface, held in a static field and passed to touchMove while
     * dragging.
     */
    public static Rect clipRect = new Rect();

    /**
     * Built lazily. surfaceDestroyed drops the thread so the next surface gets a new one, since a
     * Java Thread cannot be started twice.
     */
    private RenderThread getRenderThread() {
        if (renderThread == null) {
            renderThread = new RenderThread(getHolder());
        }
        return renderThread;
    }

    /**
     * Both constructors set the same defaults and read the settings. Registering this view as the
     * holder callback lets the surface events start and stop rendering.
     */
    public MeasuresView(Context context) {
        super(context);
        this.context = context;
        measures = new ArrayList<>();
        bufferCanvas = new Canvas();

        // 17 pairs × 2 points × 2 floats = 68.
        animPoints = new float[16*4 + 4];
        animStep = 1;
        lineWidth = 5;
        fileVersion = 3;
        running = false;
        lock = new Object();

        // The handler is bound to the looper of the thread that builds the view, so requestRedraw
        // can be called from the render thread while invalidate still runs on that looper's
        // thread.
        handler = new Handler(new MessageCallback());
        loadSettings();
        getHolder().addCallback(this);
    }

    public MeasuresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        measures = new ArrayList<>();
        bufferCanvas = new Canvas();

        animPoints = new float[16*4 + 4];
        animStep = 1;
        lineWidth = 5;
        fileVersion = 3;
        running = false;
        lock = new Object();

        handler = new Handler(new MessageCallback());

        getHolder().addCallback(this);

        loadSettings();
        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The frame buffer is rebuilt at every surface size change, so earlier drawn content is
        // discarded.
        // Swapped under the holder's lock, which the render thread holds while it draws.
        synchronized (holder) {
            frameBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameBuffer.eraseColor(Color.WHITE);
            bufferCanvas.setBitmap(frameBuffer);
        }
        // Rebuilt on each size change so dragging always uses the current surface bounds.
        clipRect = new Rect(0,0,width,height);

        // Version-1 measures are scaled by width / 320; for example, a 1080-pixel-wide surface
        // gives 3.375. Setting the version to 3 inside the lock makes the rescale happen only
        // once.
        if (fileVersion == 1) {
            float ratio = width / 320f;
            synchronized (measures) {
                for (Measurable m : measures) {
                    m.scale(ratio);
                }
                fileVersion = 3;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!running) {
            running = true;
            getRenderThread().startRendering();
            getRenderThread().start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the flags first so the thread's loop ends, then waits for the thread, retrying if
        // interrupted, before the surface goes away.
        running = false;
        getRenderThread().stopRendering();
        boolean retry = true;
        while(retry) {
            try {
                getRenderThread().join();
                retry = false;
            } catch (InterruptedException ignored) {
            }
        }
        // Lets the next surfaceCreated build a new thread.
        renderThread = null;
    }

    /**
     * Runs on the render thread with bufferCanvas and does nothing until a background bitmap has
     * been set.
     */
    protected final void drawFrame(Canvas canvas) {
        if (backgroundBitmap == null) return;
        // The save count lets the matrix change be undone at the end of the frame.
        int st = canvas.save();

        // The animation frames are built lazily on the first frame, since the view size is only
        // known by then.
        if (canvasMatrix == null) {
            // The canvas's own matrix is copied here and then replaced on each step. Step 16 of
            // this first set of points shrinks the frame by 10 pixels on each side. animStep
            // becomes 1, so the first frame outside edit mode steps back to 0.
            canvasMatrix = canvas.getMatrix();
            computeAnimationPoints(new VectorF(0,0), new VectorF(getWidth(), getHeight()), new VectorF(10,10), new VectorF(getWidth()-10, getHeight()-10));
            animStep = 1;
        }

        boolean animating = false;
        // In edit mode the step climbs by one per frame up to 16; otherwise it falls back by one
        // per frame to 0. After a tap, for example, 16 frames carry the measure's end points onto
        // the target line.
        if ((editMode && animStep < 16) || (!editMode && animStep > 0)) {

            if (editMode) ++animStep;
            else --animStep;
            // Maps pair 0, the start points, onto the pair for this step, so the canvas is moved,
            // scaled and turned to put them there.
            canvasMatrix.setPolyToPoly(animPoints, 0, animPoints, animStep*4, 2);
            animating = true;
        }

        canvas.setMatrix(canvasMatrix);
        // Black fills any area that the transformed photo no longer covers.
        canvas.drawColor(Color.BLACK);

        if (backgroundBitmap == null) {
            try {
                canvas.restoreToCount(st);
            } catch (IllegalStateException ignored) {}
            return;
        }

        drawMeasures(canvas);

        // The magnifier is shown only while a measure is being dragged outside edit mode, after
        // the zoom has fully returned to step 0.
        if (lens && selected != null && selected.isActive() && !editMode && animStep <= 0) {
            if (MeasureUtils.cornerNE.y < 0) {
                MeasureUtils.cornerSW.offset(getWidth(), 0);
                MeasureUtils.cornerNE.offset(0, getHeight());
                MeasureUtils.cornerNW.offset(getWidth(), getHeight());
            }

            VectorF[] corners = selected.getPoints();
            // When the first point is near the SE corner, the magnifier goes to the NE corner
            // instead; it is drawn from frameBuffer.
            if (MeasureUtils.isNearHandle(corners[0], MeasureUtils.cornerSE)) {
                MeasureUtils.drawMagnifier(canvas, corners[0], MeasureUtils.cornerNE, frameBuffer);
            } else {
                MeasureUtils.drawMagnifier(canvas, corners[0], MeasureUtils.cornerSE, frameBuffer);
            }
        }

        try {
            canvas.restoreToCount(st);
        } catch (IllegalStateException ignored) {}


        // Keeps frames coming until the step reaches its end.
        if (animating) requestRedraw();
    }

    /**
     * Built on first use, once the view size is known. A landscape bitmap is rotated 90 degrees and
     * shifted right by the view width so that it fills a portrait view.
     */
    private Matrix getBitmapMatrix() {
        if (bitmapMatrix == null) {
            bitmapMatrix = new Matrix();
            if (backgroundBitmap.getWidth() > backgroundBitmap.getHeight()) {
                bitmapMatrix.postScale((float) (getWidth() * 1.0 / backgroundBitmap.getHeight()),(float) (getHeight() * 1.0 / backgroundBitmap.getWidth()));
                bitmapMatrix.postRotate(90);
                bitmapMatrix.postTranslate(getWidth(), 0);
            } else {
                bitmapMatrix.postScale((float) (getWidth() * 1.0 / backgroundBitmap.getWidth()), (float) (getHeight() * 1.0 / backgroundBitmap.getHeight()));
            }
        }
        return bitmapMatrix;
    }

    /**
     * The photo as drawFrame places it, with every measure on top; the preview file is drawn with
     * this.
     */
    public final void drawMeasures(Canvas canvas) {
        // The photo is drawn first, then the measures in list order, so later measures are drawn
        // on top.
        canvas.drawBitmap(backgroundBitmap, getBitmapMatrix(), null);

        synchronized (measures) {
            for (Measurable m : measures) {
                m.draw(canvas);
            }
        }
    }

    /**
     * Posting to the handler makes invalidate run on the handler's thread, whichever thread calls
     * this.
     */
    private void requestRedraw() {
        handler.sendEmptyMessage(245678);
    }

    final class MessageCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message m) {
            // Any other message is consumed and ignored.
            if (m.what == 245678) {
                invalidate();
            }
            return true;
        }
    }

    // Fills animPoints with 17 interpolated point pairs used by the zoom animation.
    private void computeAnimationPoints(VectorF s1, VectorF e1, VectorF s2, VectorF e2) {
        int p = 0;
        for (int i = 0; i <= 16; i++) {
            // t runs 0, 1/16, …, 1, so pair 0 is (s1, e1), pair 16 is (s2, e2), and pair 8 lies
            // halfway between them.
            float t = (float)i / 16;

            VectorF s = MeasureUtils.lerp(s1, s2, t);
            animPoints[p++] = s.x;
            animPoints[p++] = s.y;

            VectorF e = MeasureUtils.lerp(e1, e2, t);
            animPoints[p++] = e.x;
            animPoints[p++] = e.y;
        }
        // Resets to no zoom; a caller that needs another starting step sets it afterwards.
        animStep = 0;
    }

    /**
     * Draws frames until stopRendering is called; apart from its timer it holds no state and draws
     * through the enclosing view.
     */
    public final class RenderThread extends Thread {
        private SurfaceHolder holder;
        private volatile boolean rendering;
        private long start;

        public RenderThread(SurfaceHolder surfaceHolder) {
            rendering = false;
            start = System.currentTimeMillis();
            holder = surfaceHolder;
        }

        @Override
        public final void run() {
            // Waits, checking every 200 ms, until surfaceChanged has created the frame buffer.
            while(MeasuresView.this.getBuffer() == null) {
                try {
                    sleep(200L);
                } catch (InterruptedException ignored) {
                }
            }

            while(this.rendering) {
                long time = System.currentTimeMillis();
                // A frame is drawn only when at least 2 ms have passed; with the 10 ms sleep
                // below, frames come roughly every 10 ms.
                if (time - this.start > 1) {
                    this.start = time;
                    // An invalid or missing surface ends the thread.
                    if (this.holder.getSurface() == null || !this.holder.getSurface().isValid()) break;
                    Canvas canvas = null;

                    try {
                        // A null canvas also ends the thread, and the finally block then has
                        // nothing to unlock.
                        canvas = this.holder.lockCanvas(null);
                        if (canvas == null) {
                            return;
                        }
                        // This is the same lock surfaceChanged takes, so the buffer is never
                        // swapped in the middle of a frame.
                        synchronized(this.holder) {
                            // The frame is drawn off-screen, then copied to the surface whole.
                            MeasuresView.this.drawFrame(MeasuresView.this.bufferCanvas);
                            if (canvas != null) {
                                canvas.drawBitmap(MeasuresView.this.getBuffer(), 0.0F, 0.0F, new Paint());
                            }
                        }

                        try {
                            sleep(10L);
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Posting in finally returns the canvas even when drawing throws.
                        if (canvas != null) {
                            try {
                                this.holder.unlockCanvasAndPost(canvas);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

        }

        public final void stopRendering() {
            // The volatile field lets the loop see this change made from another thread.
            this.rendering = false;
        }

        public final void startRendering() {
            this.rendering = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // In edit mode touches are consumed without changing any measure.
        if (editMode) return true;
        boolean handled = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                String.format("%s: [%d, %d]", "ACTION_DOWN", (int)event.getX(), (int)event.getY());
                MeasureUtils.noop();
                synchronized (measures) {
                    // The first measure in list order that reports a hit is selected; later
                    // measures are not asked.
                    for (Measurable m : measures) {
                        if (m.touchDown((int) event.getX(), (int) event.getY())) {
                            select(m);
                            handled = true;
                            break;
                        }
                    }
                }
                if (handled) requestRedraw();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger with nothing selected creates a measure between the first two
                // pointers, of the type in newMeasureType; with a selection the event only breaks
                // out.
                if (selected == null && event.getPointerCount() >= 2) {
                    String.format("%s: [%d, %d] [%d, %d]", "ACTION_POINTER_DOWN", (int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
                    MeasureUtils.noop();
                    select(createMeasure(newMeasureType, event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                    requestRedraw();
                } else {
                    String.format("%s: [%d, %d]", "ACTION_POINTER_DOWN", (int) event.getX(), (int) event.getY());
                    MeasureUtils.noop();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                String.format("%s: [%d, %d]", "ACTION_MOVE", (int)event.getX(), (int)event.getY());
                MeasureUtils.noop();

                // Only the selected, active measure follows the first pointer. The drag holds the
                // list lock, so the render thread never draws a half-applied move.
                if (selected != null && selected.isActive()) {
                    synchronized (measures) {
                        selected.touchMove((int)event.getX(), (int)event.getY(), clipRect);
                        ((MeasuresActivity)getContext()).markModified();
                        handled = true;
                    }
                }
                // A redraw is requested only when the event carries batched historical positions.
                if (event.getHistorySize() > 0 && handled) {
                    requestRedraw();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                String.format("%s: [%d, %d]", "ACTION_POINTER_UP", (int) event.getX(), (int) event.getY());
                MeasureUtils.noop();
                // Lifting one of two fingers ends the drag; lastSelected keeps the measure shown
                // as selected.
                selected = null;
                break;
            }
            case MotionEvent.ACTION_UP: {
                String.format("%s: [%d, %d]", "ACTION_UP", (int) event.getX(), (int) event.getY());
                MeasureUtils.noop();
                if (selected != null && selected.isActive()) {
                    // touchUp returning true counts as a tap: the tap listener runs and the zoom
                    // targets are set from the measure's end points.
                    if (selected.touchUp((int)event.getX(), (int)event.getY())) {
                        if (onTapListener != null) {
                            onTapListener.onClick(this);
                        }

                        VectorF[] endPoints = selected.getEndPoints();
                        if (endPoints != null) {
                            if (selected instanceof RectMeasure) {
                                // A RectMeasure whose end points share an x is vertical and goes
                                // to a vertical line through the centre, 20 px from top and
                                // bottom. Otherwise it goes to a horizontal line through the
                                // middle, 20 px from the sides.
                                if (endPoints[0].x == endPoints[1].x) {

                                    computeAnimationPoints(endPoints[0], endPoints[1],
                                            new VectorF(getWidth()/2, 20), new VectorF(getWidth()/2, getHeight()-20));
                                } else {
                                    computeAnimationPoints(endPoints[0], endPoints[1],
                                            new VectorF(20, getHeight()/2), new VectorF(getWidth()-20, getHeight()/2));
                                }
                            } else {
                                // Other measures go to a horizontal line at one third of the
                                // height; on a 1080 × 1920 view that runs from (20, 640) to (1060,
                                // 640).
                                computeAnimationPoints(endPoints[0], endPoints[1],
                                        new VectorF(20, getHeight()/3), new VectorF(getWidth()-20, getHeight()/3));
                            }
                        }
                    } else {
                        // Not a tap: selected is cleared and the deselect listener is told, while
                        // lastSelected is kept.
                        selected = null;
                        if (onDeselectListener != null) {
                            onDeselectListener.onClick(this);
                        }
                    }
                    requestRedraw();
                }
                break;
            }
        }
        return true;
    }

    public final Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public final void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    private static void setMeasureSelected(Measurable m, boolean selected) {
        if (m != null) {
            m.setSelected(selected);
        }
    }

    /**
     * Only clears the flags; selected and lastSelected keep their values.
     */
    public final void deselectAll() {
        for (Measurable m : measures) {
            setMeasureSelected(m, false);
        }
    }

    /**
     * Clears the flag on the previous measure first, so only one measure shows as selected;
     * passing null just deselects.
     */
    private void select(Measurable m) {
        setMeasureSelected(lastSelected, false);
        lastSelected = m;
        selected = m;
        setMeasureSelected(lastSelected, true);
    }

    public final Measurable getSelected() {
        return selected;
    }

    /**
     * Any type other than 1 or 2 gives a DimensionLine with the current unit. The new measure
     * takes lineColor, is appended under the list lock and marks the document modified.
     */
    private Measurable createMeasure(int type, float startX, float startY, float endX, float endY) {
        Measure m;
        switch (type) {
            case 1:
                m = new ArrowMeasure(startX, startY, endX, endY, lineWidth);
                break;
            case 2:
                m = new RectMeasure(MeasureApp.getAppContext().getString(R.string.defaultLabelText), startX, startY, endX, endY, shadow);
                break;
            default:
                m = new DimensionLine(startX, startY, endX, endY, lineWidth, flipText);
                ((DimensionLine) m).setUnit(unit);
                break;
        }
        m.setColor(lineColor);
        synchronized (measures) {
            ((MeasuresActivity)getContext()).markModified();
            measures.add(m);
        }
        return m;
    }

    /**
     * rid must be a colour resource id; getColor throws Resources.NotFoundException for an unknown
     * id.
     */
    public final void setColor(Integer rid) {
        if (selected != null) {
            ((Measure)selected).setColor(getResources().getColor(rid));
            ((MeasuresActivity)getContext()).markModified();
            invalidate();
        }
    }

    /**
     * For a DimensionLine the option is the unit string. For a RectMeasure it is a text size given
     * as an Integer or a Float, and any other type changes nothing and marks nothing modified.
     * Other measure kinds ignore the option.
     */
    public final void setOption(Object text) {
        if (selected != null) {
            if (selected instanceof DimensionLine) {
                ((DimensionLine)selected).setUnit((String)text);
                ((MeasuresActivity)getContext()).markModified();
                invalidate();
            } else if (selected instanceof RectMeasure) {
                if (text instanceof Integer) {
                      ((RectMeasure)selected).setTextSize(((Integer) text).intValue());
                } else if (text instanceof Float) {
                    ((RectMeasure)selected).setTextSize(((Float) text).floatValue());
                } else {
                    return;
                }
                ((MeasuresActivity)getContext()).markModified();
                invalidate();
            }
        }
    }

    public final void setType(Integer type) {
        // Only DimensionLines take a type; any other selection is left unchanged.
        if (selected != null && selected instanceof DimensionLine) {
            ((DimensionLine)selected).setType(type.intValue());
            ((MeasuresActivity)getContext()).markModified();
            invalidate();
        }
    }

    /**
     * The colour of the measures drawn next: a colour resource id, as the colour options carry,
     * or a colour itself.
     */
    public final void setLineColor(Integer color) {
        try {
            lineColor = getResources().getColor(color);
        } catch (Resources.NotFoundException e) {
            lineColor = color;
        }
    }

    /**
     * The unit of the dimension lines drawn next; the "no unit" label stands for none.
     */
    public final void setUnit(String unit) {
        this.unit = context.getString(R.string.unitNo).equals(unit) ? "" : unit;
    }

    public final void setNewMeasureType(Integer type) {
        // A null type keeps the current one.
        if(type != null) {
            newMeasureType = type;
        }
    }

    /**
     * Removes lastSelected, which stays set after a touch ends, so the measure last touched is
     * removed even when selected is already null.
     */
    public final void removeSelected() {
        synchronized (measures) {
            measures.remove(lastSelected);
            selected = null;
            ((MeasuresActivity)getContext()).markModified();
        }
        invalidate();

    }

    private void loadSettings() {
        shadow = AppSettings.getBoolean(context.getString(R.string.shadowSettings));
        flipText = AppSettings.getBoolean(context.getString(R.string.flipTextSettings));
        lens = AppSettings.getBoolean(context.getString(R.string.lensSettings));

        // A missing or non-numeric line setting gives a width of 5.
        String lineSetting = AppSettings.getString(context.getString(R.string.lineSetting), "5");
        try { lineWidth = Integer.parseInt(lineSetting); }
        catch (NumberFormatException e) { lineWidth = 5; }
    }

    /**
     * Each item is {type, value}, where type 0 is DimensionLine, 1 ArrowMeasure and 2 RectMeasure.
     * A measure of another class gets no type and loads back as a DimensionLine. The current
     * fileVersion is written, so a rescaled version-1 file saves as 3.
     */
    public final JSONObject toJson() throws JSONException {
        JSONArray measuresArray = new JSONArray();
        for (Measurable m : measures) {
            JSONObject item = new JSONObject();
            if (m instanceof DimensionLine) {
                item.put("type", 0);
            } else if (m instanceof ArrowMeasure) {
                item.put("type", 1);
            } else if (m instanceof RectMeasure) {
                item.put("type", 2);
            }
            item.put("value", m.toJson());
            measuresArray.put(item);
        }

        JSONObject file = new JSONObject();
        file.put("version", fileVersion);
        file.put("measures", measuresArray);
        return file;
    }

    public final void fromJson(JSONObject json) throws JSONException {
        // A missing version means 3, and a 1 makes the next surfaceChanged rescale. Measures are
        // appended to the list as it stands, a missing type loads as a DimensionLine, and a
        // missing measures array throws.
        fileVersion = json.optInt("version", 3);

        JSONArray measuresArray = json.getJSONArray("measures");
        int sz = measuresArray.length();
        for (int i = 0; i < sz; ++i) {
            JSONObject item = measuresArray.getJSONObject(i);
            int type = item.optInt("type", 0);
            switch (type) {
                case 2:
                    measures.add(new RectMeasure(item.getJSONObject("value"), shadow));
                    break;
                case 1:
                    measures.add(new ArrowMeasure(item.getJSONObject("value"), lineWidth));
                    break;
                default:
                    measures.add(new DimensionLine(item.getJSONObject("value"), lineWidth, flipText));
                    break;
            }
        }
    }

    public final int getVersion() {
        return fileVersion;
    }

    /**
     * Null until the first surfaceChanged; the render thread waits for it to be set.
     */
    public final Bitmap getBuffer() {
        return frameBuffer;
    }



}
