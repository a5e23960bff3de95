/*
 * Exception subclass that only passes its message on to the base Exception constructor.
 */
package com.pi.sidequest.core.exceptions

class LocationNotAvailableException(message: String) : Exception(message)
