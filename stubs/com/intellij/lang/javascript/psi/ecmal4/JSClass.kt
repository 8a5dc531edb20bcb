// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity

interface JSClass : JSPsiElementBase, JSTypedEntity {
  val extendsList: JSReferenceList?
}

interface JSReferenceList : JSElement {
  val members: List<JSReferenceListMember>
}

interface JSReferenceListMember : JSElement {
  val referenceText: String?
  val typeArgumentsAsTypes: List<JSType>
}
