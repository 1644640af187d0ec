/*
 * Decides whether a pid/uid holds a permission in two stages: the platform permission check, then
 * an app-op check noted for a package, but only for permissions that map to an app op.
 * checkSelfPermission runs the same logic for the calling process and its own package.
 */
package app.compat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public abstract class PermissionChecker {

    public static int checkPermission(Context context, String permissionName,
                                      int pid, int uid, String packageName) {
        // A platform denial ends the check before any app-op work is done.
        if (context.checkPermission(permissionName, pid, uid)
                == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        // permission has no app op: granted
        String op = android.support.v4.app.AppOpsManagerCompat.permissionToOp(permissionName);
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // With no package given, the uid's first listed package is used; a uid with no packages at
        // all is denied.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }

        // app op not allowed
        if (android.support.v4.app.AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName) != android.support.v4.app.AppOpsManagerCompat.MODE_ALLOWED) {
            return android.support.v4.content.PermissionChecker.PERMISSION_DENIED_APP_OP;
        }

        return PackageManager.PERMISSION_GRANTED;
    }

    public static int checkSelfPermission(Context context, String permissionName) {
        return checkPermission(context, permissionName, Process.myPid(),
                Process.myUid(), context.getPackageName());
    }

}
