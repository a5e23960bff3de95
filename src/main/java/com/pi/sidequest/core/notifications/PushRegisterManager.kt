package com.pi.sidequest.core.notifications

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.core.persistance.UserManager
import com.pi.sidequest.core.repositories.SidequestRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Funzione per registrazione alle notifiche push
 */
suspend fun updatePushNotificationsDevice(): Unit = withContext(Dispatchers.Unconfined) {
    // This returns once the listener is attached; the device update runs later in the callback.
    FirebaseInstanceId.getInstance().instanceId
        .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(instanceIdResult: InstanceIdResult) {
                val userManager = ServiceContainer.get(UserManager::class.java)
                val currentToken = instanceIdResult.token!!
                val previousToken = userManager.deviceToken
                // onSuccess cannot suspend and runs on the main thread, so the repository calls run
                // in a coroutine on the IO dispatcher instead of blocking it.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // An unchanged token makes no repository call.
                        if (previousToken != currentToken) {
                            if (previousToken.isNotBlank()) {
                                //entro qui se esiste un token pre-esistente per lo user, è un modify
                                modifyDevice(previousToken, currentToken)
                            } else if (currentToken.isNotBlank()) {
                                //entro qui se oggi lo user da questo device non ha mai fatto il login
                                //quindi registro il token ricevuto
                                registerDevice(currentToken)
                            }
                        }
                    } catch (ce: CancellationException) {
                        //TODO: gestire l'errore
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
        })
}

suspend fun modifyDevice(previousToken: String, currentToken: String?) = withContext(Dispatchers.Unconfined) {
    val sidequestRepository = ServiceContainer.get(SidequestRepository::class.java)
    val userManager = ServiceContainer.get(UserManager::class.java)

    // Unregister before clearing the stored token: if it throws, the old token stays saved and the
    // next run retries the modify.
    sidequestRepository.unregisterDevice(previousToken)
    userManager.deviceToken = ""

    if (currentToken != null)
        registerDevice(currentToken)
}

suspend fun registerDevice(currentToken: String) = withContext(Dispatchers.Unconfined) {
    val sidequestRepository = ServiceContainer.get(SidequestRepository::class.java)
    val userManager = ServiceContainer.get(UserManager::class.java)

    sidequestRepository.registerDevice(currentToken)
    // Saved only after the repository call returns, so a failed registration leaves the token
    // blank and is retried next time.
    userManager.deviceToken = currentToken
}
