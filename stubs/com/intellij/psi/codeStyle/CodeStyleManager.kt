// Stand-in for the host IDE's API.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

object CodeStyleManager {
  fun getInstance(project: Project) = this

  /**
   * A no-op here; the IDE reformats the ranges.
   */
  fun reformatText(file: PsiFile, ranges: Collection<TextRange>, processChangedTextOnly: Boolean) = Unit
}
