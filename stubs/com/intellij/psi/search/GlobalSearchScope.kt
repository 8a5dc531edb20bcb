// Stand-in for the host IDE's API.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.VirtualFile

class GlobalSearchScope private constructor(internal val project: Project) {
  fun accept(file: VirtualFile): Boolean =
    "node_modules" !in file.path.split('/', '\\') && project.files.any { it.virtualFile === file }

  companion object {
    fun projectScope(project: Project) = GlobalSearchScope(project)
  }
}
