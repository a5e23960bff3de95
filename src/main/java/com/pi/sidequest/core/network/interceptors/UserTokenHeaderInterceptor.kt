/*
 * Adds an "Authorization: Token <token>" header to every request. It reads manager.userToken on
 * each call, so a changed token applies to the next request.
 */
package com.pi.sidequest.core.network.interceptors

import com.pi.sidequest.core.persistance.UserManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class UserTokenHeaderInterceptor(private val manager: UserManager) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request()
                .newBuilder()
                .addHeader("Authorization", "Token ${manager.userToken}")
                .build()
        )
    }
}
