// Stand-in for the support library's v4 PermissionChecker: the same check as ContextCompat.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        // Skips the app-op check of the support class, so PERMISSION_DENIED_APP_OP is never
        // returned.
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
