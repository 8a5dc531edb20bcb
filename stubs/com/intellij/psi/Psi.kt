// Stand-in for the host IDE's API.
package com.intellij.psi

import com.intellij.openapi.util.TextRange

interface ASTNode {
  val psi: PsiElement
  val elementType: IElementType?
}

class IElementType

interface PsiWhiteSpace : PsiElement

interface PsiReference {
  val element: PsiElement
  val canonicalText: String
}

class SmartPsiElementPointer<T : PsiElement>(private val target: T) {
  val containingFile: PsiFile? = target.containingFile
  val psiRange: TextRange? = target.textRange
  /**
   * Holds the element itself; the IDE's pointer survives reparsing.
   */
  val element: T? get() = target.takeIf { it.containingFile === containingFile }
}

fun <T : PsiElement> T.createSmartPointer() = SmartPsiElementPointer(this)
