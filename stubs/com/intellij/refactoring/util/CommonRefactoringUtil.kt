// Stand-in for the host IDE's API.
package com.intellij.refactoring.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

object CommonRefactoringUtil {
  /**
   * Prints the message instead of showing a hint; title and helpId are ignored.
   */
  fun showErrorHint(project: Project, editor: Editor?, message: String, title: String, helpId: String?) = println("Error hint: $message")
}
