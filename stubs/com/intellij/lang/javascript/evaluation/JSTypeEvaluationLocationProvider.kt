// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.evaluation

import com.intellij.psi.PsiElement

object JSTypeEvaluationLocationProvider {
  fun <T> withTypeEvaluationLocation(element: PsiElement, action: () -> T): T = action()
}
