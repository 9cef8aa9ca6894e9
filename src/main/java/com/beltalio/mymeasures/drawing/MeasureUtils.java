/*
 * Shared geometry and helpers for the measure shapes: hit-test thresholds derived from a 35 dp
 * handle radius, nearness tests against points, segments and midpoints, linear interpolation, a
 * circular 2x magnifier, clamping of a drag offset into a rectangle, and a recursive file copy.
 * The hit tests compare distances from VectorF.distanceTo against these constants, so changing
 * handleRadius resizes those touch targets together.
 */
package com.beltalio.mymeasures.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import com.beltalio.mymeasures.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MeasureUtils
{

    public static final float   handleRadius    = ScreenUtils.dpToPx(35);
    public static final float   handleDiameter  = MeasureUtils.handleRadius * 2;
    /**
     * handleSpan is three radii (105 dp), the reach used by isNearHandle and by the corner
     * offsets.
     */
    public static final float   handleSpan      = MeasureUtils.handleDiameter + MeasureUtils.handleRadius;
    public static final VectorF cornerSE        = new VectorF(handleSpan, handleSpan);
    public static final VectorF cornerSW        = new VectorF(-handleSpan, handleSpan);
    public static final VectorF cornerNE        = new VectorF(handleSpan, -handleSpan);
    public static final VectorF cornerNW        = new VectorF(-handleSpan, -handleSpan);
    public static final Paint   highlightPaint  = new Paint();

    static
    {
        highlightPaint.setColor(Color.YELLOW);
    }

    /**
     * Checks whether the point lies within the handle radius of the segment a-b,
     * using the closest point of the segment. A zero-length segment never matches.
     */
    public static boolean isNearSegment(VectorF point, VectorF a, VectorF b)
    {
        VectorF ab = new VectorF(b.x - a.x, b.y - a.y);

        // Without this guard the projection below would divide by a zero squared length.
        if(ab.x == 0 && ab.y == 0)
        {
            return false;
        }

        // Projection parameter of the point onto a-b: 0 at a, 1 at b, with values outside that
        // range snapped to the nearer endpoint. For a=(0,0), b=(10,0) and point=(5,3):
        // prj=50/100=0.5, closest=(5,0), distance 3.
        float prj = ((point.x - a.x) * ab.x + (point.y - a.y) * ab.y) / (ab.x * ab.x + ab.y * ab.y);
        VectorF closest;
        if (prj < 0)
        {
            closest = a;
        }
        else if (prj > 1)
        {
            closest = b;
        }
        else
        {
            closest = ab.scale(prj).add(a);
        }

        return isNearPoint(closest, point);
    }

    public static boolean isNearPoint(VectorF a, VectorF b)
    {
        // Strict comparison: a distance exactly equal to the radius does not count as near.
        return MeasureUtils.handleRadius > a.distanceTo(b);
    }

    public static boolean isNearHandle(VectorF a, VectorF b)
    {
        // Null-safe and wider than isNearPoint, accepting distances under handleSpan.
        return a != null && b != null && MeasureUtils.handleDiameter + MeasureUtils.handleRadius > a.distanceTo(b);
    }

    public static boolean isNearMidpoint(VectorF start, VectorF end, VectorF mouse)
    {
        VectorF midPoint = lerp(start, end, 0.5f);
        return MeasureUtils.isNearPoint(mouse, midPoint);
    }

    public static VectorF lerp(VectorF p0, VectorF p1, float t)
    {
        // t=0 yields p0 and t=1 yields p1; for (0,0), (10,4) and t=0.5 the result is (5,2).
        return new VectorF(p0.x * (1 - t) + p1.x * t, p0.y * (1 - t) + p1.y * t);
    }

    public static void drawMagnifier(Canvas g, VectorF p, VectorF position, Bitmap source)
    {
        if (p != null)
        {
            // Yellow ring two pixels wider than the lens, drawn before clipping so it stays
            // visible around it.
            g.drawCircle(position.x, position.y, MeasureUtils.handleDiameter + 2, MeasureUtils.highlightPaint);

            Path circle = new Path();
            circle.addCircle(position.x, position.y, MeasureUtils.handleDiameter, Path.Direction.CCW);
            g.clipPath(circle, Region.Op.INTERSECT);

            // The source square has half-size handleRadius and the destination half-size
            // handleDiameter, so the bitmap region around p appears at twice its size around
            // position.
            Rect dest = squareAround(position, (int) (MeasureUtils.handleDiameter));
            Rect src  = squareAround(p, (int) (MeasureUtils.handleRadius));

            if (source != null)
            {
                g.drawBitmap(source, src, dest, null);
            }

            // Intersecting with an empty rectangle leaves nothing drawable on g afterwards, so a
            // caller that keeps drawing must save and restore the canvas around this call.
            g.clipRect(0, 0, 0, 0);
        }
    }

    private static Rect squareAround(VectorF point, int size)
    {
        // Coordinates are truncated to int, giving a square 2*size wide centred on the point.
        return new Rect((int) point.x - size, (int) point.y - size, (int) point.x + size, (int) point.y + size);
    }

    /**
     * Mutates offset and returns that same object. It first keeps toClamp+offset non-negative,
     * then inside the rectangle; the right and bottom checks run last, so they win when the
     * rectangle is too small. Example: rect (0,0,100,100), toClamp (90,50), offset (20,0): 110 >
     * 100, so offset.x becomes 10.
     */
    public static VectorF clampToRect(VectorF toClamp, VectorF offset, Rect imageViewRectClamp)
    {
        if (offset.x < -toClamp.x)
            offset.x = -toClamp.x;
        if (offset.y < -toClamp.y)
            offset.y = -toClamp.y;
        if (offset.x + toClamp.x < imageViewRectClamp.left)
            offset.x = imageViewRectClamp.left - toClamp.x;
        if (offset.y + toClamp.y < imageViewRectClamp.top)
            offset.y = imageViewRectClamp.top - toClamp.y;
        if (offset.x + toClamp.x > imageViewRectClamp.right)
            offset.x = imageViewRectClamp.right - toClamp.x;
        if (offset.y + toClamp.y > imageViewRectClamp.bottom)
            offset.y = imageViewRectClamp.bottom - toClamp.y;

        return offset;
    }

    public static void copyFiles(File sourceLocation, File targetLocation) throws IOException
    {
        if (!sourceLocation.exists())
        {
            throw new IOException("copyFiles: Can not find source: " + sourceLocation.getAbsolutePath() + ".");
        }
        else if (!sourceLocation.canRead())
        {
            throw new IOException("copyFiles: No right to source: " + sourceLocation.getAbsolutePath() + ".");
        }

        if (sourceLocation.isDirectory())
        {
            // An existing target directory is reused, so files already there but absent from the
            // source are kept.
            if (!targetLocation.exists()
                    && !targetLocation.mkdirs())
            {
                throw new IOException("copyFiles: Could not create direcotry: " + targetLocation.getAbsolutePath() + ".");
            }

            String[] children = sourceLocation.list();
            // Each child recurses, so nested directories are recreated at any depth.
            for (String child : children)
            {
                copyFiles(
                        new File(sourceLocation, child),
                        new File(targetLocation, child));
            }
        }
        else
        {
            byte[] buffer = new byte[4096];   // To hold file contents
            int    bytes_read;                // How many bytes in buffer

            FileInputStream  in  = null;
            FileOutputStream out = null;

            try
            {
                // Open the files for input and output
                in = new FileInputStream(sourceLocation);
                // FileOutputStream truncates an existing target; the loop ends when read returns
                // -1 at end of stream.
                out = new FileOutputStream(targetLocation);

                // Copy the bits from instream to outstream
                while ((bytes_read = in.read(buffer)) >= 0)
                {
                    out.write(buffer, 0, bytes_read);
                }
            }
            catch (IOException ex)
            {
                IOException newEx;
                (newEx = new IOException("copyFiles: Unable to copy file: " + sourceLocation.getAbsolutePath() + "to" + targetLocation.getAbsolutePath() + ".")).initCause(ex);
                // The wrapper keeps the original exception as its cause and reuses its stack
                // trace, so the message names both paths while the trace points at the failing
                // read or write.
                newEx.setStackTrace(ex.getStackTrace());
                throw newEx;
            }
            finally
            {
                // Both streams are closed even after a failure; an exception thrown by close
                // propagates and replaces the wrapped one.
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
        }
    }

    public static void noop()
    {
    }

}
