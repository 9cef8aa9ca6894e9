/*
 * Checks the drawing rules of the three measure kinds under Robolectric. A DimensionLine,
 * ArrowMeasure or RectMeasure must rebuild from its own JSON unchanged, and touchDown must report
 * whether a point hits it. touchMove must keep the measure inside VIEW. In these cases touchUp
 * returns true exactly when the release lands on the measure's middle. TextCanvas records what
 * draw sends, so label texts and the horizontal reach of the lines can be checked. Positions are
 * always read back through toJson with point.
 */
package com.beltalio.mymeasures;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.beltalio.mymeasures.drawing.ArrowMeasure;
import com.beltalio.mymeasures.drawing.DimensionLine;
import com.beltalio.mymeasures.drawing.Measurable;
import com.beltalio.mymeasures.drawing.RectMeasure;
import com.beltalio.mymeasures.drawing.VectorF;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The drawing rules the editor rests on. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

    /**
     * The bounds handed to every touchMove. Drags past them are clamped, so a far drag ends with
     * an edge at 0 or at 320.
     */
    static final Rect VIEW = new Rect(0, 0, 320, 470);

    /** Keeps the texts drawn along paths, and how far left and right the lines reach. */
    static final class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<String>();
        /**
         * The extremes start reversed so that the first drawLine sets both. If no line is drawn,
         * they keep these start values.
         */
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE;

        @Override
        public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            left = Math.min(left, Math.min(startX, stopX));
            right = Math.max(right, Math.max(startX, stopX));
        }
    }

    /**
     * Reads the nested {x, y} object stored under key, such as "p", "p1" or "p2".
     */
    static VectorF point(JSONObject json, String key) throws Exception {
        return new VectorF(json.getJSONObject(key));
    }

    @Test
    public void eachMeasureSurvivesItsJson() throws Exception {
        DimensionLine line = new DimensionLine(10, 20, 110, 20, 5, true);
        line.setValue("12");
        line.setUnit(" ft");
        line.setType(3);
        line.setColor(0xffff0000);
        ArrowMeasure angle = new ArrowMeasure(0, 100, 100, 100, 5);
        RectMeasure label = new RectMeasure("Door", 50, 90, 10, 60, true);
        label.setTextSize(30);
        label.setColor(0xff0000ff);

        // Each measure is serialized, rebuilt from that JSON with the same extra constructor
        // arguments, and serialized again. Equal strings mean no field is lost on the way.
        assertEquals(line.toJson().toString(), new DimensionLine(line.toJson(), 5, true).toJson().toString());
        assertEquals(angle.toJson().toString(), new ArrowMeasure(angle.toJson(), 5).toJson().toString());
        assertEquals(label.toJson().toString(), new RectMeasure(label.toJson(), true).toJson().toString());

        JSONObject rect = label.toJson();
        // The corners are given as x 50 and 10 and y 90 and 60, yet the JSON holds left 10 and
        // bottom 90.
        assertEquals(10, rect.getDouble("left"), 0);
        assertEquals(90, rect.getDouble("bottom"), 0);
        assertEquals(0xff0000ff, rect.getInt("color"));
        // From the ends (0,100) and (100,100), the constructor puts the vertex p at (50,50).
        assertEquals(50, point(angle.toJson(), "p").x, 0);
        assertEquals(50, point(angle.toJson(), "p").y, 0);
    }

    @Test
    public void aLineIsGrabbedByItsEndsOrMovedByItsBody() throws Exception {
        // The ends lie only 2 apart, so (101,100) is near both. The later move shows that p1 is
        // the one grabbed.
        DimensionLine line = new DimensionLine(100, 100, 102, 100, 5, true);
        assertTrue(line.touchDown(101, 100));
        line.touchMove(150, 150, VIEW);
        assertEquals(150, point(line.toJson(), "p1").x, 0);
        line.touchUp(150, 150);

        line = new DimensionLine(20, 100, 220, 100, 5, true);
        // A point 100 below the line misses it.
        assertFalse(line.touchDown(120, 200));
        // (215,98) is close to the end p2 at (220,100), so only that end follows the drag.
        assertTrue(line.touchDown(215, 98));
        line.touchMove(230, 90, VIEW);
        // The release at (230,90) is on an end, not on the middle, so touchUp returns false.
        assertFalse(line.touchUp(230, 90));
        assertEquals(230, point(line.toJson(), "p2").x, 0);
        assertEquals(20, point(line.toJson(), "p1").x, 0);

        // (125,95) lies on the body between the ends, so the whole line moves.
        assertTrue(line.touchDown(125, 95));
        line.touchMove(1125, 95, VIEW);
        // The ends are now at x 20 and 230, a span of 210. The drag right is clamped so that p2
        // stops at 320 and p1 keeps the span at 110.
        assertEquals(VIEW.right, point(line.toJson(), "p2").x, 0);
        assertEquals(VIEW.right - 210, point(line.toJson(), "p1").x, 0);
        // p1 sits 10 below p2 (y 100 against 90). Clamping to the top left puts p2.y at 0 and p1.y
        // at 10, with p1.x at 0.
        line.touchMove(-2000, -2000, VIEW);
        assertEquals(0, point(line.toJson(), "p1").x, 0);
        assertEquals(10, point(line.toJson(), "p1").y, 0);
        assertEquals(0, point(line.toJson(), "p2").y, 0);
        // The ends are now at (0,10) and (210,0), and their midpoint (105,5) is the release point,
        // so touchUp returns true.
        assertTrue(line.touchUp(105, 5));
    }

    @Test
    public void anAngleEditsOnlyByItsVertex() throws Exception {
        ArrowMeasure angle = new ArrowMeasure(0, 200, 200, 200, 5);
        // The end points are only worked out by draw; before the first draw they are null.
        assertNull(angle.getEndPoints());
        TextCanvas canvas = new TextCanvas();
        angle.draw(canvas);
        // The arms from the vertex (100,100) to (0,200) and (200,200) are perpendicular, so the
        // drawn label reads 90 followed by the degree sign.
        assertEquals("90\u00B0", canvas.texts.get(0));
        assertNotNull(angle.getEndPoints());

        // (100,100) is the vertex itself. Releasing on it at its new place (100,60) counts as the
        // middle, so touchUp returns true.
        assertTrue(angle.touchDown(100, 100));
        angle.touchMove(100, 60, VIEW);
        assertTrue(angle.touchUp(100, 60));
        assertEquals(60, point(angle.toJson(), "p").y, 0);

        // (195,200) hits near the end (200,200). A release there is not on the vertex, so touchUp
        // is false.
        assertTrue(angle.touchDown(195, 200));
        assertFalse(angle.touchUp(195, 200));
        // (150,130) lies on the arm from the vertex (100,60) to (200,200). The drag up to -500
        // moves the vertex, which is clamped at y 0.
        assertTrue(angle.touchDown(150, 130));
        angle.touchMove(150, -500, VIEW);
        assertFalse(angle.touchUp(150, -500));
        assertEquals(0, point(angle.toJson(), "p").y, 0);
        // (100,400) is far below every part of the angle.
        assertFalse(angle.touchDown(100, 400));
    }

    @Test
    public void aRectangleHandleFlipsWhenDraggedPastTheOppositeEdge() throws Exception {
        // The rectangle spans x 100 to 200 and y 100 to 160.
        RectMeasure label = new RectMeasure("Door", 100, 100, 200, 160, false);
        assertFalse(label.touchDown(150, 300));
        // (102,98) is near the top-left corner, so that corner's handle is grabbed.
        assertTrue(label.touchDown(102, 98));
        // Dragging the top-left handle past the bottom-right corner to (250,200) flips it. The old
        // right and bottom become left 200 and top 160, and the handle now drives right and
        // bottom.
        label.touchMove(250, 200, VIEW);
        JSONObject json = label.toJson();
        assertEquals(200, json.getDouble("left"), 0);
        assertEquals(160, json.getDouble("top"), 0);
        assertEquals(250, json.getDouble("right"), 0);
        assertEquals(200, json.getDouble("bottom"), 0);
        // The next move changes only right and bottom, which shows the handle now tracks the
        // bottom-right corner.
        label.touchMove(260, 220, VIEW);
        json = label.toJson();
        assertEquals(200, json.getDouble("left"), 0);
        assertEquals(260, json.getDouble("right"), 0);
        assertEquals(220, json.getDouble("bottom"), 0);
        // A release on a corner is not the middle, and after touchUp the label is no longer
        // active.
        assertFalse(label.touchUp(260, 220));
        assertFalse(label.isActive());

        // (230,190) is the centre of the 200..260 by 160..220 box, so the whole label moves.
        assertTrue(label.touchDown(230, 190));
        // The 60-wide box is clamped against the right edge: right 320 and left 260. Its new
        // centre (290,190) is where the release returns true.
        label.touchMove(1230, 190, VIEW);
        assertEquals(VIEW.right, label.toJson().getDouble("right"), 0);
        assertTrue(label.touchUp(VIEW.right - 30, 190));
    }

    @Test
    public void aDimensionLabelShowsTheUnitUnlessTheStyleIsAPlainLine() {
        DimensionLine line = new DimensionLine(20, 100, 220, 100, 5, true);
        line.setValue("12");
        line.setUnit(" ft");
        // Styles 0 to 4 are drawn in turn. Style 1 draws no text, and every other style draws the
        // value and unit joined as "12 ft".
        for (int type = 0; type <= 4; type++) {
            line.setType(type);
            TextCanvas canvas = new TextCanvas();
            line.draw(canvas);
            assertEquals(type == 1 ? new ArrayList<String>() : java.util.Arrays.asList("12 ft"), canvas.texts);
            // only style 4 extends the line past its ends; the open arrows of style 3 lie on it
            if (type != 4)
                assertTrue(type + ": " + canvas.left + ".." + canvas.right, canvas.left >= 20 && canvas.right <= 220);
        }
    }

    @Test
    public void selectionDoublesTheStroke() {
        Measurable line = new DimensionLine(20, 100, 220, 100, 5, true);
        // The width is read while unselected, so the check compares against the doubled width and
        // then the restored one.
        float normal = line.getPaint().getStrokeWidth();
        line.setSelected(true);
        assertEquals(2 * normal, line.getPaint().getStrokeWidth(), 0);
        line.setSelected(false);
        assertEquals(normal, line.getPaint().getStrokeWidth(), 0);
    }
}
