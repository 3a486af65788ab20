/*
 * Builds one shared OkHttp client for the app. Each request passes through logging, identity
 * headers and an offline check, in that order, before it reaches the network or the disk cache.
 * Responses that come from the network also pass through a network interceptor before they are
 * stored in a 25 MiB cache in the app's cache directory. isOnline is public and is also what the
 * offline interceptor relies on to decide whether to insist on cached data.
 */
package im.arena.commons

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.Keep
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Provides a client of OkHttp configured with Headers of app information,
 * providing interceptor offline and cache.
 */
@Keep
object HttpClient {

    /**
     * Names of the headers that every request carries so the server can tell which app, app
     * version, library version and platform sent it.
     */
    private const val HEADER_KEY_APP_IDENTIFIER = "x-app-identifier"
    private const val HEADER_KEY_CLIENT_VERSION = "x-client-version"
    private const val HEADER_KEY_LIBRARY_VERSION = "x-sdk-version"
    private const val HEADER_KEY_PLATFORM = "x-platform-id"
    private const val HEADER_VALUE_PLATFORM = "Android"
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes on disk before OkHttp evicts old entries.
     */
    private const val CACHE_SIZE = 25L * 1024 * 1024 // 25 MiB
    private const val TIME_OUT = 10L
    private const val CACHE_ARENA = "arena_http_client"

    /**
     * Application interceptors run in the order added, so the logger sees the request before the
     * identity headers and cache control are applied. The network interceptor runs only when a
     * request actually goes to the network, not on a cache hit.
     */
    fun builderOkHttp(application: Application, applicationId: String, version: String): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(providerInterceptorLogging(application))
            .addInterceptor(providerHeaderInterceptor(applicationId, version))
            .addInterceptor(providerInterceptorOffline(application))
            .addNetworkInterceptor(providerInterceptorCache())
            .cache(Cache(File(application.cacheDir, CACHE_ARENA), CACHE_SIZE))
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build()
    }

    private fun providerInterceptorLogging(context: Context): HttpLoggingInterceptor {
        // Headers and bodies are logged only in a debuggable app, never in a release build.
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        return HttpLoggingInterceptor().setLevel(if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
    }

    private fun providerInterceptorOffline(context: Context): Interceptor {
        return Interceptor { chain ->
            val builder = chain.request().newBuilder()
            if (!isOnline(context)) {
                // When there is no usable network, the request may only be answered from the
                // cache. If nothing is cached, OkHttp returns a 504 response rather than trying
                // the network.
                builder.cacheControl(CacheControl.FORCE_CACHE)
            }
            chain.proceed(builder.build())
        }
    }

    private fun providerInterceptorCache(): Interceptor {
        return Interceptor { chain ->
            val response = chain.proceed(chain.request())
            val cacheControl = response.cacheControl
            if (cacheControl.isPublic) {
                response
            } else {
                response.newBuilder()
                    .headers(response.headers)
                    .build()
            }
        }
    }

    private fun providerHeaderInterceptor(applicationId: String, version: String): Interceptor {
        return Interceptor { chain ->
            val requestBuilder = chain.request().newBuilder().apply {
                // header() replaces any value the caller already set under the same name rather
                // than adding a second one.
                header(HEADER_KEY_APP_IDENTIFIER, applicationId)
                header(HEADER_KEY_CLIENT_VERSION, version)
                // The library version is a fixed value here, so it must be changed by hand
                // whenever the library version changes.
                header(HEADER_KEY_LIBRARY_VERSION, "1.2.1")
                header(HEADER_KEY_PLATFORM, HEADER_VALUE_PLATFORM)
            }
            chain.proceed(requestBuilder.build())
        }
    }

    /**
     * Returns false when the connectivity service is unavailable, so callers treat that case as
     * offline.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm != null) {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the active network's capabilities are checked. Only Wi-Fi, cellular
                // or Ethernet transports count as online, and a missing network or missing
                // capabilities gives false.
                val network = cm.activeNetwork
                val capabilities = cm.getNetworkCapabilities(network)
                if (capabilities != null) {
                    return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                }
                false
            } else {
                //noinspection deprecation ; just to be sure
                val netInfo = cm.activeNetworkInfo
                // Before API 23 the deprecated NetworkInfo is used, and a connection that is still
                // being set up already counts as online.
                netInfo?.isConnectedOrConnecting ?: false
            }
        }
        return false
    }
}
