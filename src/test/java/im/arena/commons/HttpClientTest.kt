/*
 * Tests the builderOkHttp client against a MockWebServer in a Robolectric application: the app
 * identity headers it forces onto every request, its ten-second timeouts, body logging tied to the
 * debuggable flag, and a disk cache that alone answers once offline. The shadowed
 * ConnectivityManager is driven through transport, which sets capabilities on the active network,
 * or by clearing the active network info, and isOnline is checked against the same states. Each
 * test enqueues its responses before calling get, and tearDown shuts the server down.
 */
package im.arena.commons

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val server = MockWebServer()
    private val client = HttpClient.builderOkHttp(app, "im.arena.app", "3.4.5")

    @After
    fun tearDown() = server.shutdown()

    /**
     * get sends the headers set by the caller, then closes the response and returns the code and
     * body text as a pair.
     */
    private fun get(path: String, vararg headers: Pair<String, String>) = client.newCall(
        Request.Builder().url(server.url(path)).apply { headers.forEach { header(it.first, it.second) } }.build()
    ).execute().use { it.code to it.body!!.string() }

    private fun transport(type: Int) = shadowOf(cm).setNetworkCapabilities(
        cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(type) })

    @Test
    fun clientSendsAppHeadersReplacingTheCallers() {
        server.enqueue(MockResponse().setBody("ok"))
        // The caller's own x-app-identifier and x-platform-id are overwritten, so each header
        // arrives with exactly one value.
        assertEquals(200 to "ok", get("/", "x-app-identifier" to "other", "x-platform-id" to "iOS"))
        val headers = server.takeRequest().headers
        assertEquals(listOf("im.arena.app"), headers.values("x-app-identifier"))
        assertEquals(listOf("3.4.5"), headers.values("x-client-version"))
        assertEquals(listOf("1.2.1"), headers.values("x-sdk-version"))
        assertEquals(listOf("Android"), headers.values("x-platform-id"))
        assertEquals(listOf(10_000, 10_000, 10_000), listOf(client.connectTimeoutMillis, client.readTimeoutMillis, client.writeTimeoutMillis))
    }

    @Test
    fun bodiesAreLoggedOnlyInADebuggableApp() {
        // level builds a new client after each flag change and reads the level of its
        // HttpLoggingInterceptor.
        fun level() = HttpClient.builderOkHttp(app, "im.arena.app", "3.4.5").interceptors.firstNotNullOf { (it as? HttpLoggingInterceptor)?.level }
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertEquals(HttpLoggingInterceptor.Level.NONE, level())
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(HttpLoggingInterceptor.Level.BODY, level())
    }

    @Test
    fun offlineAnswersFromTheCacheOnly() {
        assertEquals(File(app.cacheDir, "arena_http_client"), client.cache!!.directory)
        assertEquals(25L * 1024 * 1024, client.cache!!.maxSize())
        transport(NetworkCapabilities.TRANSPORT_WIFI)
        server.enqueue(MockResponse().setBody("cached"))
        assertEquals(200 to "cached", get("/a"))
        // With no active network the second /a call is still served from the cache, while uncached
        // /b gets 504 without reaching the server, leaving one request in total.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(200 to "cached", get("/a"))
        assertEquals(504, get("/b").first)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun isOnlineOnlyForWifiCellularOrEthernet() {
        transport(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(HttpClient.isOnline(app))
        // Bluetooth is a transport that isOnline rejects.
        transport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertFalse(HttpClient.isOnline(app))
        shadowOf(cm).setActiveNetworkInfo(null)
        assertFalse(HttpClient.isOnline(app))
        // A context that gives no ConnectivityManager also counts as offline instead of failing.
        assertFalse(HttpClient.isOnline(object : ContextWrapper(app) {
            override fun getSystemService(name: String): Any? = null
        }))
    }
}
