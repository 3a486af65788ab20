/*
 * Runs the shared HTTP client once against the URL passed as the url system property, inside a
 * Robolectric application, then prints the status, body, connectivity check and current time in
 * the shared pattern.
 */
package im.arena.commons

import okhttp3.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** What an app does: `mvn -q test -Dtest=Example -Durl=http://127.0.0.1:8000/` */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val client = HttpClient.builderOkHttp(app, "im.arena.example", "1.0.0")
        // use closes the response after the body is read.
        client.newCall(Request.Builder().url(System.getProperty("url")).build()).execute().use {
            println("status: ${it.code}")
            println("body: ${it.body?.string()}")
        }
        println("isOnline: ${HttpClient.isOnline(app)}")
        println("now: ${Date().formatByPattern(PATTERN_YYYY_MM_DD_T_HH_MM_SS_Z)}")
    }
}
