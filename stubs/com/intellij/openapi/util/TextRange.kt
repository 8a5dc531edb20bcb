// Stand-in for the host IDE's API.
package com.intellij.openapi.util

/**
 * No check that start is not after end, unlike the real class, which asserts it.
 */
class TextRange(val startOffset: Int, val endOffset: Int)

annotation class NlsSafe
