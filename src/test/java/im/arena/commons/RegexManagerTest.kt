/*
 * Tests the RegexManager helpers: extractItem returns the requested group of the first match, or
 * null on no match or null input, and hasValue reports whether a pattern occurs anywhere,
 * answering false for null.
 */
package im.arena.commons

import im.arena.commons.RegexManager.PATTERN_HTML_IFRAME
import im.arena.commons.RegexManager.PATTERN_HTML_IMG
import im.arena.commons.RegexManager.PATTERN_INSTAGRAM
import im.arena.commons.RegexManager.PATTERN_STATIONFY
import im.arena.commons.RegexManager.PATTERN_TWITTER
import im.arena.commons.RegexManager.extractItem
import im.arena.commons.RegexManager.hasValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RegexManagerTest {

    @Test
    fun extractItemGivesTheGroupOfTheFirstMatch() {
        // Of two image tags the first wins, and the uppercase tag shows the pattern ignores case;
        // group 0 gives the whole tag.
        assertEquals("a.png", extractItem(PATTERN_HTML_IMG, "<IMG SRC='a.png'><img src=\"b.png\">", 1))
        assertEquals("<img src=\"b.png\">", extractItem(PATTERN_HTML_IMG, "x <img src=\"b.png\">", 0))
        assertEquals("v", extractItem(PATTERN_HTML_IFRAME, "<iframe width=1 src=\"v\"></iframe>", 1))
        // This uppercase iframe has no closing tag and gets no match.
        assertNull(extractItem(PATTERN_HTML_IFRAME, "<IFRAME SRC=\"v\">", 1))
        assertNull(extractItem(PATTERN_TWITTER, null, 1))
    }

    @Test
    fun instagramNameHasNoDoubleOrTrailingDot() {
        assertEquals("a.b_1", extractItem(PATTERN_INSTAGRAM, "https://www.instagram.com/a.b_1", 1))
        // A double dot ends the name before it, and a trailing dot is left out.
        assertEquals("a", extractItem(PATTERN_INSTAGRAM, "https://www.instagram.com/a..b", 1))
        assertEquals("ab", extractItem(PATTERN_INSTAGRAM, "https://www.instagram.com/ab.", 1))
    }

    @Test
    fun hasValueFindsThePattern() {
        assertTrue(hasValue(PATTERN_STATIONFY, "https://stationfy.imgix.net/a.jpg"))
        assertFalse(hasValue(PATTERN_STATIONFY, "https://example.com/a.jpg"))
        assertFalse(hasValue(PATTERN_STATIONFY, null))
    }
}
