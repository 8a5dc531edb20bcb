// Stand-in for the host IDE's API.
package com.intellij.psi.xml

import com.intellij.lang.javascript.frameworks.jsx.JSXAttributeDescriptor
import com.intellij.psi.IElementType
import com.intellij.psi.PsiElement

interface XmlTag : PsiElement {
  val name: String
  fun getAttribute(name: String): XmlAttribute?
}

interface XmlAttribute : PsiElement {
  val name: String
  val valueElement: XmlAttributeValue?
  val descriptor: JSXAttributeDescriptor?
}

interface XmlAttributeValue : PsiElement

object XmlTokenType {
  val XML_ATTRIBUTE_VALUE_START_DELIMITER = IElementType()
}
