// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.ASTNode
import com.intellij.psi.PsiElement

private fun parse(text: String, context: PsiElement, rule: Parser.() -> Unit): PsiElement {
  val file = parseFile("", "", context.project, false)
  Parser(text, file).rule()
  return file.children.first()
}

object JSPsiElementFactory {
  fun createJSClass(text: String, context: PsiElement) = parse(text, context) { statement() } as JSClass

  fun createTypeScriptType(text: String, context: PsiElement) = parse(text, context) { type() }

  fun createJSExpression(text: String, context: PsiElement) = parse(text, context) { expression() } as JSExpression
}

object JSChangeUtil {
  fun createParameter(text: String, context: PsiElement) = parse(text, context) { parameter() }

  fun createObjectLiteralPropertyFromText(text: String, context: PsiElement) = parse(text, context) { property() }

  fun doAddBefore(parent: PsiElement, element: PsiElement, anchor: PsiElement): PsiElement {
    val index = (parent as Node).kids.indexOf(anchor)
    parent.add(WhiteSpace("\n"), index)
    parent.add(element as Node, index)
    return element
  }
}

object JSPsiImplUtils {
  fun getInitializer(node: ASTNode) = (node.psi as? JSVariable)?.initializerOrStub
}
