/*
 * Hooks into unknown-attribute handling for JSX component tags in TypeScript files. It reports an
 * error carrying `ReactUnresolvedPropFix` when the attribute has no descriptor, no declaration, or
 * only an implicit one, and the component resolves to at least one element in project scope. The
 * report goes through the TypeScript checker's problem reporter, which forwards it to the
 * inspection holder. The method returns an empty list every time, so the fix reaches the user only
 * through the registered problem.
 */
package com.intellij.react.fix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.htmlInspections.XmlUnknownAttributeQuickFixProvider
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactBundle

internal class ReactUnresolvedPropFixProvider : XmlUnknownAttributeQuickFixProvider {

  override fun getOrRegisterAttributeFixes(tag: XmlTag, name: String, holder: ProblemsHolder, isFixRequired: Boolean): Collection<LocalQuickFix> {
    // Non-TypeScript files and tags that are not component names get no problem.
    if (!DialectDetector.isTypeScript(tag) || !JSXResolveUtil.isComponentName(tag.name)) return emptyList()

    val attribute = tag.getAttribute(name) ?: return emptyList()

    val attributeDescriptor = attribute.descriptor
    val declaration = attributeDescriptor?.declaration
    // Implicit declarations are treated as unresolved, so the prop still has no real declaration
    // to navigate to.
    if (attributeDescriptor == null || declaration == null || declaration is JSImplicitElement) {
      val projectScope = GlobalSearchScope.projectScope(tag.project)
      val component = JSXImplementation.getImplementation(tag.containingFile).resolveComponent(tag)
      // Components declared only outside the project scope are not reported, since the fix could
      // not edit them.
      if (component.elements.any { projectScope.accept(it.containingFile.virtualFile) }) {
        registerProblem(tag, holder, attribute, name)
      }
    }

    return emptyList()
  }

  private fun registerProblem(tag: XmlTag, holder: ProblemsHolder, attribute: XmlAttribute, name: String) {
    val provider = TypeScriptAnnotatorCheckerProvider.getCheckerProvider(tag.containingFile)
    val problemReporter = provider.getTypeCheckProblemReporter { place, range, message, highlightType, fixes ->
      if (highlightType != null && !(highlightType == ProblemHighlightType.INFORMATION && !holder.isOnTheFly)) {
        holder.registerProblem(place, message, highlightType, *fixes)
      }
    }

    problemReporter.registerProblem(
      attribute,
      null,
      ReactBundle.message("react.inspection.unresolved.component.prop", name),
      ProblemHighlightType.ERROR,
      ReactUnresolvedPropFix(attribute)
    )
  }
}
