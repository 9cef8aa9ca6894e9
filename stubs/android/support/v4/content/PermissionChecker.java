/*
 * Stand-in for the newer support library's PermissionChecker, which support-v4 r7 lacks and
 * Dexter calls. It hands the check on to the Context's own API 23 method.
 */
package android.support.v4.content;

import android.content.Context;

public final class PermissionChecker {

    /**
     * Skips the library's app-op check.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
