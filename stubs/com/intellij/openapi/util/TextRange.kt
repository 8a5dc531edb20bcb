// Stand-in for the host IDE's API: offsets in a file, and an annotation.
package com.intellij.openapi.util

class TextRange(val startOffset: Int, val endOffset: Int)

annotation class NlsSafe
