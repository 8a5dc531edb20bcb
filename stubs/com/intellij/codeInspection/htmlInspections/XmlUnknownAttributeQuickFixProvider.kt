// Stand-in for the host IDE's API.
package com.intellij.codeInspection.htmlInspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.xml.XmlTag

interface XmlUnknownAttributeQuickFixProvider {
  fun getOrRegisterAttributeFixes(tag: XmlTag, name: String, holder: ProblemsHolder, isFixRequired: Boolean): Collection<LocalQuickFix>
}
