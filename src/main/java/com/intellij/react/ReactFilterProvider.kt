/*
 * Cheap syntactic checks for React code: whether a class, function or type looks like a component,
 * and the shape of hook names. Class checks read only the text of the extends clause.
 */
package com.intellij.react

import com.intellij.lang.javascript.frameworks.react.ReactUtil
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.util.ThreeState

/**
 * `useState` and `use1` fit; `useless` and a bare `use` do not.
 */
private val HOOK_NAME = Regex("use[\\p{Lu}\\d].*")

fun getHookNameRegexp(): Regex = HOOK_NAME

object ReactFilterProvider {
  fun isReactClassComponent(jsClass: JSClass): Boolean =
    jsClass.extendsList?.members.orEmpty().any { it.referenceText?.let { text -> text.startsWith("React.") || text in ReactUtil.REACT_COMPONENT_NAMES } == true }

  /**
   * YES for a React base, NO when nothing is extended, and UNSURE for any other base, whose
   * ancestry is not followed.
   */
  fun isAcceptableClassComponent(jsClass: JSClass): ThreeState = when {
    isReactClassComponent(jsClass) -> ThreeState.YES
    jsClass.extendsList?.members.isNullOrEmpty() -> ThreeState.NO
    else -> ThreeState.UNSURE
  }

  // A component takes its props and, when it forwards a ref, the ref.
  fun isFunctionComponentBySignature(function: JSFunction): Boolean = (function.parameterList?.parameters?.size ?: 0) <= 2

  /**
   * Only generic types match, such as `React.FC<P>`; the `React.` prefix is dropped before the
   * name test.
   */
  fun isReactComponentTypeName(type: JSType): Boolean =
    type is JSGenericTypeImpl && type.type.typeText.removePrefix("React.") in setOf("FC", "FunctionComponent", "ComponentType")
}
