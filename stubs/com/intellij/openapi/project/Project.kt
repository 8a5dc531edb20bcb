// Stand-in for the host IDE's API.
package com.intellij.openapi.project

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.impl.parseFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

class VirtualFile(val path: String) {
  /**
   * Fixed true here; a file in the IDE reports false when it is read-only.
   */
  val isWritable = true
}

class Project(sources: Map<String, String>) {
  private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val services = HashMap<Class<*>, Any>()
  val files: List<JSFile> = sources.map { (path, text) -> parseFile(path, text, this) }

  // As the host injects it, a project-level service is handed the project's scope.
  @Synchronized
  fun <T : Any> getService(type: Class<T>): T =
    type.cast(services.getOrPut(type) { type.getConstructor(CoroutineScope::class.java).newInstance(coroutineScope) })

  fun waitForBackgroundWork() = runBlocking { coroutineScope.coroutineContext.job.children.forEach { it.join() } }
}
