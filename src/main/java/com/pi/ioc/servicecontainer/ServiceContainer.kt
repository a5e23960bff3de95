package com.pi.ioc.servicecontainer

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide registry of shared services, keyed by the class they are registered under.
 * Both `ServiceContainer.get(X::class.java)` and `ServiceContainer[X::class.java]` read it.
 */
object ServiceContainer {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    operator fun <T : Any> get(type: Class<T>): T =
        type.cast(services[type]) ?: error("${type.name} is not registered")
}
