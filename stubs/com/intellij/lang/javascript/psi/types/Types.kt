// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.impl.TypeAliasNode
import com.intellij.lang.javascript.psi.impl.resolve
import com.intellij.psi.PsiElement

class JSTypeSource private constructor() {
  companion object {
    val EMPTY_TS = JSTypeSource()
  }
}

object JSAnyType : JSType {
  override val typeText = "any"
}

interface JSResolvableType : JSType {
  val declarations: List<PsiElement>
}

// A name, resolved from where it is written; a primitive's name resolves to nothing.
class JSNamedType(override val typeText: String, private val context: PsiElement? = null) : JSResolvableType {
  override val declarations get() = context?.let { resolve(typeText, it) }.orEmpty()

  override fun substitute() = (declarations.firstOrNull() as? TypeAliasNode)?.aliased ?: this
}

class JSLiteralType(override val typeText: String) : JSType {
  fun asPrimitiveType() = JSNamedType(
    when {
      typeText[0] in "\"'`" -> "string"
      typeText[0].isDigit() -> "number"
      typeText == "null" -> "null"
      else -> "boolean"
    })
}

class JSUnionOrIntersectionType(val types: List<JSType>) : JSType {
  override val typeText get() = types.joinToString(" | ") { it.typeText }
}

class JSGenericTypeImpl(val sourceElement: PsiElement, val type: JSType, private val arguments: List<JSType>) : JSType {
  override val typeText: String get() = sourceElement.text

  fun getArguments() = arguments
}

class JSRecordTypeImpl(override val typeText: String, override val properties: List<JSRecordType.PropertySignature>) : JSRecordType

/**
 * The source argument is dropped here, where the IDE's factory attaches it to the type it builds.
 */
object JSNamedTypeFactory {
  fun createBooleanPrimitiveType(source: JSTypeSource) = JSNamedType("boolean")

  fun createStringPrimitiveType(source: JSTypeSource) = JSNamedType("string")
}

object JSCompositeTypeFactory {
  fun createUnionType(source: JSTypeSource, types: List<JSType>) = JSUnionOrIntersectionType(types)
}
