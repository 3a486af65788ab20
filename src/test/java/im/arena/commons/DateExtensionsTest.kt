/*
 * Tests the date helpers: formatting by pattern, the today and yesterday checks against the device
 * clock, and signed whole-hour and whole-minute differences from now.
 */
package im.arena.commons

import android.text.format.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystem
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateExtensionsTest {

    @Test
    fun formatByPatternFormatsOrGivesEmptyForABadPattern() {
        val zone = TimeZone.getDefault()
        // The default zone is forced to UTC so the Z-suffixed output is fixed, and it is restored
        // in finally so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("2021-03-04T05:06:07Z", Date(1614834367000).formatByPattern(PATTERN_YYYY_MM_DD_T_HH_MM_SS_Z))
        } finally {
            TimeZone.setDefault(zone)
        }
        // The unclosed quote makes the pattern invalid, so the formatter yields an empty string.
        assertEquals("", Date().formatByPattern("yyyy'"))
    }

    @Test
    fun isTodayAndIsYesterdayByTheDeviceClock() {
        val now = ShadowSystem.currentTimeMillis()
        assertTrue(isToday(Date(now)))
        assertFalse(isYesterday(Date(now)))
        assertTrue(isYesterday(Date(now - DateUtils.DAY_IN_MILLIS)))
        assertFalse(isToday(Date(now - DateUtils.DAY_IN_MILLIS)))
    }

    @Test
    fun hoursAndMinutesDiffAreWholeAndSigned() {
        val now = System.currentTimeMillis()
        // The extra 10 ms beyond the whole hours and minutes keeps the truncated results at 3 and
        // 5.
        assertEquals(3, hoursDiff(Date(now - 3 * HOUR_MILLIS - 10)))
        assertEquals(5, minutesDiff(Date(now - 5 * MINUTE_MILLIS - 10)))
        // A date 1 h 1 min ahead gives -1, so future dates count negative.
        assertEquals(-1, hoursDiff(Date(now + HOUR_MILLIS + MINUTE_MILLIS)))
    }
}
