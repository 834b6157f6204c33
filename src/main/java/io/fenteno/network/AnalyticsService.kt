/*
 * Builds the Retrofit client that sends analytics events to the environment's tracking URL, using
 * JSON from PLYJsonProvider and an OkHttp client with a 50 MB disk cache, three network
 * interceptors and 60-second connect and read timeouts. The client is built once at construction,
 * and reset() builds a new one from the current environment, so callers should read retrofit each
 * time rather than keep an old instance.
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

internal class AnalyticsService(
    private val networkInterceptor: NetworkInterceptor,
    private val analyticsInterceptor: AnalyticsInterceptor,
) {

    /**
     * Only buildRetrofit, through init and reset, assigns this, because the setter is private.
     */
    internal var retrofit: Retrofit
        private set

    init {
        retrofit = buildRetrofit()
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideOkHttpClient())
            .baseUrl(Fenteno.environment.trackingUrl)
            .addConverterFactory(
                KotlinSerializationConverterFactory.create(
                    PLYJsonProvider.getJson(),
                    "application/json".toMediaType()
                )
            )
            .build()
    }

    /**
     * Provide OkHttp client configured to send analytics events
     *
     * @return OkHttpClient instance
     */
    private fun provideOkHttpClient(): OkHttpClient {

        // The cache size is 50 * 1024 * 1024 = 52,428,800 bytes. It is computed as an Int and then
        // widened to Long.
        val builder = OkHttpClient.Builder()
            .cache(
                Cache(
                    File(PLYManager.context.cacheDir, "analytics_cache"),
                    (50 * 1024 * 1024).toLong()
                )
            )
            .addNetworkInterceptor(networkInterceptor)
            .addNetworkInterceptor(analyticsInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)

        // Network interceptors run in the order they were added: networkInterceptor, then
        // analyticsInterceptor, then this one.
        builder.addNetworkInterceptor(DebugInterceptor())

        // This application interceptor passes each request on unchanged.
        builder.addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })

        return builder.build()
    }

    /**
     * Reset internal retrofit instance.
     */
    fun reset() {
        // The new OkHttp client gets its own Cache on the same analytics_cache directory.
        retrofit = buildRetrofit()
    }

}
