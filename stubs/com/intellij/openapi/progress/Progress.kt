// Stand-in for the host IDE's API.
package com.intellij.openapi.progress

/**
 * Runs the action directly; no progress indicator is set up, unlike the host.
 */
fun <T> blockingContextToIndicator(action: () -> T): T = action()
