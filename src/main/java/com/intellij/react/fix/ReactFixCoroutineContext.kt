/*
 * Project service holding a coroutine scope that the platform injects; get gives fixes that scope
 * for background work, which is cancelled when the project closes.
 */
package com.intellij.react.fix

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class ReactFixCoroutineContext(private val coroutineScope: CoroutineScope) {
  companion object {
    fun get(project: Project): CoroutineScope = project.service<ReactFixCoroutineContext>().coroutineScope
  }
}
