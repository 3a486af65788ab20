/*
 * Holds regular expressions for HTML image and iframe tags and for several host-specific URL
 * forms, plus two helpers that apply any pattern string to a nullable text. Both helpers compile
 * the pattern again on each call and search anywhere in the text, so only patterns anchored with ^
 * must match from the start.
 */
package im.arena.commons

import java.util.regex.Pattern

import org.intellij.lang.annotations.Language

@Suppress("MemberVisibilityCanBePrivate", "unused")
internal object RegexManager {
    /**
     * (?i) makes the tag match case-insensitively. For `<IMG src="a.png">`, group 1 is "a.png".
     */
    @Language("RegExp")
    const val PATTERN_HTML_IMG =
        "(?i)<img[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"
    @Language("RegExp")
    const val PATTERN_HTML_IFRAME =
        "<iframe[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"

    @Language("RegExp")
    internal const val PATTERN_TWITTER = "^https://twitter.com/(\\S.+\\S)/?.*$"
    @Language("RegExp")
    internal const val PATTERN_YOUTUBE = "^https://www.youtube.com/(\\S.+\\S)/(\\S.+\\S)"
    @Language("RegExp")
    internal const val PATTERN_INSTAGRAM =
        "^https://www.instagram.com/([A-Za-z0-9_](?:(?:[A-Za-z0-9_]|(?:\\.(?!\\.))){0,28}(?:[A-Za-z0-9_]))?)"
    @Language("RegExp")
    internal const val PATTERN_FACEBOOK = "^https://www.facebook.com/(\\S.+\\S)/"
    @Language("RegExp")
    internal const val PATTERN_STATIONFY = "^https://stationfy.imgix.net/(\\S.+\\S)"

    /**
     * @return the captured group at position group, or null
     */
    fun extractItem(regex: String, field: String?, group: Int): String? {
        // A null field is searched as an empty string, so it never matches a pattern that needs at
        // least one character.
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(field ?: "")
        return if (matcher.find()) {
            // Only the first match is used. Group 0 is the whole match, and a group number above
            // the pattern's group count throws IndexOutOfBoundsException.
            matcher.group(group)
        } else {
            null
        }
    }

    /**
     * @return true if the pattern is found in field
     */
    fun hasValue(regex: String, field: String?): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(field ?: "")
        return matcher.find()
    }
}
