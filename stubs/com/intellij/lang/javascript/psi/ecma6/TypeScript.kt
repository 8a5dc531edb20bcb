// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

interface JSTypedEntity : JSElement

interface TypeScriptObjectType : JSTypedEntity

interface TypeScriptTypeArgumentList : JSElement {
  val typeArguments: List<PsiElement>
}

interface TypeScriptTypeArgumentsListOwner : JSElement {
  val typeArgumentList: TypeScriptTypeArgumentList?
}

interface TypeScriptEnum : JSNamedElement {
  val jsType: JSType
}

interface TypeScriptEnumField : JSNamedElement {
  val owner: TypeScriptEnum?
}
