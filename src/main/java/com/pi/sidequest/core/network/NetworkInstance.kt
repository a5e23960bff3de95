/*
 * Builds the one Retrofit client for the SideQuest API. GSON is set up when the object loads, but
 * API stays unset until init runs. init builds an OkHttp client with 45-second timeouts, no retry
 * on connection failure and a token header interceptor, then passes it with GSON to
 * coroutineApiBuilder. The base URL comes from a system property, with a fallback.
 */
package com.pi.sidequest.core.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pi.gson.deserializers.BooleanAsIntAdapter
import com.pi.gson.deserializers.DateTimeSerializerDeserializer
import com.pi.gson.deserializers.OptionalTypeAdapter
import com.pi.sidequest.core.network.interceptors.UserTokenHeaderInterceptor
import com.pi.sidequest.core.persistance.UserManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkInstance {

    /**
     * Reading API before init throws UninitializedPropertyAccessException; calling init again
     * replaces it with a new client.
     */
    lateinit var API: SideQuestApi

    private const val TIMEOUT_SECONDS: Long = 45L

    /**
     * serializeNulls writes null fields as JSON null instead of leaving them out. DateTime values
     * are written with the ISO printer and read with the looser ISO parser.
     */
    val GSON: Gson = GsonBuilder()
        .serializeNulls()
        .registerTypeAdapter(Boolean::class.java, BooleanAsIntAdapter())
        .registerTypeAdapter(Boolean::class.java, BooleanAsIntAdapter())
        .registerTypeAdapter(
            DateTime::class.java,
            DateTimeSerializerDeserializer(DateTimeFormatter(ISODateTimeFormat.dateTime().printer, ISODateTimeFormat.dateTimeParser().parser))
        )
        .registerTypeAdapterFactory(OptionalTypeAdapter.FACTORY)
        .create()

    fun init(manager: UserManager) {

        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)

        builder.addInterceptor(UserTokenHeaderInterceptor(manager))

        val okHttpClient = builder.build()

        API =
            coroutineApiBuilder(
                okHttpClient,
                SideQuestApi::class.java
            )
    }

    private fun addLogger(builder: OkHttpClient.Builder) {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(loggingInterceptor)
    }

    private fun <T> coroutineApiBuilder(
        okHttpClient: OkHttpClient, clazz: Class<T>
    ): T {

        val headBuilder = Retrofit.Builder()
        // Endpoint paths resolve relative to this URL, so it should end with "/".
        headBuilder.baseUrl(System.getProperty("sidequest.api.url", "https://api.example/"))
            .addConverterFactory(GsonConverterFactory.create(GSON))
            .client(okHttpClient)

        return headBuilder
            .build()
            .create(clazz)
    }
}
