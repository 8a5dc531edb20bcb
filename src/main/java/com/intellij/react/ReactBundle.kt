/*
 * Looks up plug-in texts by key in messages.ReactBundle, filling in the given parameters.
 */
package com.intellij.react

import com.intellij.DynamicBundle

object ReactBundle : DynamicBundle("messages.ReactBundle") {
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
