/*
 * Stand-in for the newer support library's ResourcesCompat, which support-v4 r7 lacks and
 * ShowcaseView calls. It hands the call on to Resources' own API 21 method.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    /**
     * Needs API 21, unlike the library.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
