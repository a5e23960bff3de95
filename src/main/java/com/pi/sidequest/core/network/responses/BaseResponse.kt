/*
 * Shared base that holds the server message string, which reply models pass up through their
 * constructors.
 */
package com.pi.sidequest.core.network.responses

open class BaseResponse(val message: String)
