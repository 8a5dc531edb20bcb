// Stand-in for the host IDE's API.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Unconfined here, so work runs on the calling thread rather than the UI thread.
 */
val Dispatchers.EDT: CoroutineDispatcher get() = Unconfined

fun <T> readAndWriteAction(action: () -> T): T = action()
