/*
 * True only when a non-null permission is granted to this process or to the process calling into
 * it.
 */
package im.arena.commons

import android.content.Context
import android.content.pm.PackageManager

fun Context.hasPermission(permission: String?): Boolean {
    return permission != null && checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
