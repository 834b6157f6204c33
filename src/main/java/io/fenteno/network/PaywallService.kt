/*
 * Builds, once at construction, the Retrofit client for the environment's paywall URL, with a 20
 * MB disk cache, JSON from PLYJsonProvider and 60-second timeouts. There is no reset, so the base
 * URL stays fixed after construction.
 */
package io.fenteno.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal class PaywallService(
    private val networkInterceptor: NetworkInterceptor,
    private val analyticsInterceptor: AnalyticsInterceptor,
) {

    /**
     * This initializer calls provideOkHttpClient, which assigns cache. Because cache has no
     * initializer of its own, that value is not overwritten later.
     */
    val retrofit: Retrofit = buildRetrofit()

    private lateinit var cache: Cache

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideOkHttpClient())
            .baseUrl(Fenteno.environment.paywallUrl)
            .addConverterFactory(
                KotlinSerializationConverterFactory.create(
                    PLYJsonProvider.getJson(),
                    "application/json".toMediaType()
                )
            )
            .build()
    }

    /**
     * Provide OkHttp client configured to call paywall
     *
     * @return OkHttpClient instance
     */
    private fun provideOkHttpClient(): OkHttpClient {
        // The cache size is 20 * 1024 * 1024 = 20,971,520 bytes, stored under the app cache
        // directory in "http_cache".
        cache = Cache(
            File(PLYManager.context.cacheDir, "http_cache"),
            (20 * 1024 * 1024).toLong()
        )
        val builder = OkHttpClient.Builder()
            .cache(cache)
            .addNetworkInterceptor(networkInterceptor)
            .addNetworkInterceptor(analyticsInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)

        builder.addNetworkInterceptor(DebugInterceptor())

        // Application interceptors such as this logger see each call once, before the network
        // interceptors added above.
        builder.addInterceptor(DebugInterceptor().httpLoggingInterceptor())

        builder.addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })

        return builder.build()
    }

}
