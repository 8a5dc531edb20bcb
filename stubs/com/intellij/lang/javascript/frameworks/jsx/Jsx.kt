// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.annotation
import com.intellij.lang.javascript.psi.impl.record
import com.intellij.lang.javascript.psi.impl.resolve
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag

class JSXAttributeDescriptor(val declaration: PsiElement?, val valueType: JSType?)

object JSXImplementation {
  class Component(val elements: List<PsiElement>, val props: JSRecordType?)

  fun getImplementation(file: PsiFile) = this

  fun resolveComponent(tag: XmlTag) = resolve(tag.name, tag).let { elements -> Component(elements, elements.firstNotNullOfOrNull { propsType(it).record() }) }

  /**
   * Props are read by syntax alone: the first parameter's annotation, the first type argument of
   * the base, a variable's generic type or initializer, or a call's first argument; the IDE
   * evaluates types instead.
   */
  private fun propsType(element: PsiElement?): JSType? = when (element) {
    is JSFunction -> element.parameterList?.parameters?.firstOrNull()?.annotation
    is JSClass -> element.extendsList?.members?.firstOrNull()?.typeArgumentsAsTypes?.firstOrNull()
    is JSVariable -> (element.jsType as? JSGenericTypeImpl)?.getArguments()?.firstOrNull() ?: propsType(element.initializerOrStub)
    is JSCallExpression -> element.arguments.firstOrNull().let { if (it is JSReferenceExpression) resolve(it.text, it).firstOrNull() else it }.let(::propsType)
    else -> null
  }
}

object JSXEmbeddedContentUtil {
  fun findEmbeddedContent(value: PsiElement) = value.children.firstOrNull { it is JSEmbeddedContent } as JSEmbeddedContent?
}
