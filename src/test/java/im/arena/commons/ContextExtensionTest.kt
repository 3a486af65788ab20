/*
 * Checks that the hasPermission extension follows the Robolectric application's granted
 * permissions and answers false for a null permission.
 */
package im.arena.commons

import android.Manifest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContextExtensionTest {

    @Test
    fun hasPermissionOnlyWhenGranted() {
        val app = RuntimeEnvironment.getApplication()
        assertFalse(app.hasPermission(Manifest.permission.CAMERA))
        // Granting through the shadow flips the same check without any real device prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(app.hasPermission(Manifest.permission.CAMERA))
        assertFalse(app.hasPermission(null))
    }
}
