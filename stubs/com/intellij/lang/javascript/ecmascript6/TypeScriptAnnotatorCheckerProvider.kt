// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.ecmascript6

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

typealias ProblemCallback = (PsiElement, TextRange?, String, ProblemHighlightType?, Array<out LocalQuickFix>) -> Unit

object TypeScriptAnnotatorCheckerProvider {
  class ProblemReporter(private val callback: ProblemCallback) {
    fun registerProblem(place: PsiElement, range: TextRange?, message: String, type: ProblemHighlightType?, vararg fixes: LocalQuickFix) =
      callback(place, range, message, type, fixes)
  }

  fun getCheckerProvider(file: PsiElement) = this

  fun getTypeCheckProblemReporter(callback: ProblemCallback) = ProblemReporter(callback)
}
