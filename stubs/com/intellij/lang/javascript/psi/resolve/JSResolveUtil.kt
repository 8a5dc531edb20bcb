// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.impl.LiteralNode
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSNamedType

object JSResolveUtil {
  /**
   * Only literals and enum-field references get a type; the IDE types more.
   */
  fun getExpressionJSType(expression: JSExpression?, strict: Boolean): JSType? = when (expression) {
    is LiteralNode -> JSLiteralType(expression.text)
    is JSReferenceExpression -> JSNamedType(expression.text, expression).takeIf { it.declarations.firstOrNull() is TypeScriptEnumField }
    else -> null
  }
}
