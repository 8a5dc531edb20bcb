// Stand-in for the host IDE's API.
package com.intellij.psi.search.searches

import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor

class Query<T>(private val items: List<T>) {
  fun forEach(processor: Processor<in T>): Boolean = items.all { processor.process(it) }
}

object ReferencesSearch {
  /**
   * Matches by name alone; the IDE's search keeps references resolving to the element.
   */
  fun search(element: PsiElement, scope: GlobalSearchScope): Query<PsiReference> {
    val name = (element as JSNamedElement).name
    return Query(scope.project.files.filter { scope.accept(it.virtualFile) }
      .flatMap { PsiTreeUtil.findChildrenOfType(it, PsiElement::class.java).filterIsInstance<PsiReference>() }
      .filter { it.canonicalText == name })
  }
}
