// Stand-in for the host IDE's API: progress contexts, which run their block here.
package com.intellij.openapi.progress

fun <T> blockingContextToIndicator(action: () -> T): T = action()
