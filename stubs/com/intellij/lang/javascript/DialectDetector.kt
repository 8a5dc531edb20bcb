// Stand-in for the host IDE's API.
package com.intellij.lang.javascript

import com.intellij.psi.PsiElement

object DialectDetector {
  /**
   * This stub goes by the file's extension, unlike IntelliJ, which checks the file's language.
   */
  fun isTypeScript(element: PsiElement): Boolean =
    element.containingFile.virtualFile?.path.orEmpty().let { it.endsWith(".ts") || it.endsWith(".tsx") }
}
