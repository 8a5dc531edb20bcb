// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference

interface JSElement : PsiElement

interface JSNamedElement : JSElement {
  val name: String?
}

interface JSPsiElementBase : JSNamedElement

interface JSExpression : JSElement

interface JSFile : PsiFile, JSElement

interface JSVarStatement : JSElement

interface JSVariable : JSNamedElement {
  val initializerOrStub: JSExpression?
  val jsType: JSType?
}

interface JSFunction : JSPsiElementBase, JSExpression {
  val parameterList: JSParameterList?
}

interface JSParameterList : JSElement {
  val parameters: List<JSElement>
}

interface JSDestructuringParameter : JSElement

interface JSDestructuringObject : JSElement

interface JSBlockStatement : JSElement

interface JSExpressionStatement : JSElement

interface JSConditionOwner : JSElement

interface JSCallExpression : JSExpression {
  val stubSafeMethodExpression: JSExpression?
  val arguments: List<JSExpression>
}

interface JSReferenceExpression : JSExpression, PsiReference {
  val referenceName: String?
}

interface JSBinaryExpression : JSExpression

interface JSConditionalExpression : JSExpression, JSConditionOwner

interface JSPrefixExpression : JSExpression

interface JSProperty : JSNamedElement

interface JSEmbeddedContent : JSElement

interface JSXmlLiteralExpression : JSExpression

interface JSType {
  val typeText: String

  /**
   * The format is ignored here; the IDE renders the text according to the format.
   */
  fun getTypeText(format: TypeTextFormat) = typeText

  /**
   * Returns the type unchanged; the IDE's substitute resolves aliases and generic parameters.
   */
  fun substitute(): JSType = this

  enum class TypeTextFormat { CODE }
}

interface JSRecordType : JSType {
  val properties: List<PropertySignature>

  class PropertySignature(val memberName: String, val jsType: JSType?, val memberSource: MemberSource)

  class MemberSource(val allSourceElements: List<PsiElement>)
}
