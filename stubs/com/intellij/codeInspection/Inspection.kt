// Stand-in for the host IDE's API.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface LocalQuickFix {
  fun getFamilyName(): String
}

/**
 * The element is not kept, unlike the IDE's class, which stores it for invoke.
 */
abstract class LocalQuickFixOnPsiElement(element: PsiElement) : LocalQuickFix {
  abstract fun getText(): String

  open fun startInWriteAction() = true

  abstract fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement)
}

enum class ProblemHighlightType { ERROR, INFORMATION }

class ProblemsHolder(val isOnTheFly: Boolean) {
  class Problem(val place: PsiElement, val message: String, val type: ProblemHighlightType, val fixes: List<LocalQuickFix>)

  val results = mutableListOf<Problem>()

  fun registerProblem(place: PsiElement, message: String, type: ProblemHighlightType, vararg fixes: LocalQuickFix) {
    results += Problem(place, message, type, fixes.toList())
  }
}
