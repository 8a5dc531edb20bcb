/*
 * Adds a missing prop to a React component's props type when the user applies the fix on an
 * unresolved JSX attribute. `invoke` resolves the tag's component and picks the first source file
 * that is writable and inside the project scope. It then builds an optional property whose type is
 * inferred from the attribute value, and finds or creates the props type object. Finally it hands
 * these to `ReactPropUpdater` and navigates to the result. Each failed lookup shows an error hint
 * and stops, and `startInWriteAction` is true only in unit test mode.
 */
package com.intellij.react.fix

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.frameworks.jsx.JSXEmbeddedContentUtil
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTokenType
import com.intellij.react.ReactBundle
import com.intellij.react.ReactComponentContentUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.application
import com.intellij.util.PsiNavigateUtil

internal class ReactUnresolvedPropFix(attribute: XmlAttribute) : LocalQuickFixOnPsiElement(attribute) {
  /**
   * Captured at construction, so the fix text shows the name the attribute had when the problem
   * was reported.
   */
  private val propName: String = attribute.name

  override fun getFamilyName() = ReactBundle.message("react.inspection.unresolved.prop.quick.fix.family.name")

  override fun getText() = ReactBundle.message("react.inspection.unresolved.prop.quick.fix.text", propName)

  override fun startInWriteAction() = application.isUnitTestMode

  override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    // Files without a virtual file are left unchanged, and no hint is shown.
    if (file.virtualFile == null) return

    // Both casts rely on the fix having been built on an `XmlAttribute` whose context is its
    // owning tag.
    val attribute = startElement as XmlAttribute
    val ownerComponentTag = attribute.context as XmlTag
    val projectScope = GlobalSearchScope.projectScope(ownerComponentTag.project)
    val editor = PsiEditorUtil.findEditor(startElement)

    val component = JSXImplementation.getImplementation(ownerComponentTag.containingFile).resolveComponent(ownerComponentTag)
    val componentSources = component.elements
    // A component that resolves to no elements has nowhere to receive the prop.
    if (componentSources.isEmpty()) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.component.source.not.found"))
      return
    }

    // Only the first source that is both writable and inside the project scope is edited, so
    // read-only or library declarations are skipped.
    val writableSource = componentSources.firstOrNull {
      val virtualFile = it.containingFile.virtualFile
      virtualFile.isWritable && projectScope.accept(virtualFile)
    }
    if (writableSource == null) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.writable.source.not.found"))
      return
    }

    val property = createReactPropFromAttribute(attribute)
    // Used as the name if a props type has to be created, e.g. tag `Button` gives `ButtonProps`.
    val defaultPropsObjectName = "${ownerComponentTag.name}Props"
    val propsTypeObject =
      ReactComponentContentUtil.findOrCreateWritablePropsTypeObject(writableSource, projectScope, defaultPropsObjectName, component.props)
    if (propsTypeObject == null) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.writable.props.not.found"))
      return
    }
    // The callback runs with the updater's result and moves the caret there, with focus requested.
    ReactPropUpdater
      .create(writableSource, property, propsTypeObject, defaultPropsObjectName)
      .withResultCallback { PsiNavigateUtil.navigate(it, true) }
      .updateProps()
  }

  /**
   * Parses `name?: type` as an object literal property in the attribute's context, e.g. `size={3}`
   * gives `size?: number`. If no type can be inferred, `unknown` is used.
   */
  private fun createReactPropFromAttribute(attribute: XmlAttribute): JSProperty {
    val evaluateAttributeValueType = evaluateAttributeValueType(attribute.valueElement)
    val valueTypeText = evaluateAttributeValueType?.getTypeText(JSType.TypeTextFormat.CODE) ?: "unknown"
    return JSChangeUtil.createObjectLiteralPropertyFromText("$propName?: $valueTypeText", attribute) as JSProperty
  }

  /**
   * A bare attribute such as `disabled` is typed boolean, and a quoted value is typed string.
   * Otherwise the expression inside the JSX braces is typed, and null is returned when there is no
   * embedded content.
   */
  private fun evaluateAttributeValueType(attributeValue: XmlAttributeValue?): JSType? {
    if (attributeValue == null) return JSNamedTypeFactory.createBooleanPrimitiveType(JSTypeSource.EMPTY_TS)
    if (attributeValue.firstChild.elementType == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) return JSNamedTypeFactory.createStringPrimitiveType(
      JSTypeSource.EMPTY_TS)

    val embeddedContent = JSXEmbeddedContentUtil.findEmbeddedContent(attributeValue) ?: return null
    val expression = PsiTreeUtil.findChildOfType(embeddedContent, JSExpression::class.java)
    val strictJSType = JSResolveUtil.getExpressionJSType(expression, true)

    val declarations = (strictJSType as? JSResolvableType)?.declarations?.filterIsInstance<TypeScriptEnumField>()
    // When the type resolves to enum fields, the type of the first field's owner is returned, so a
    // reference to a member widens to its enum.
    if (!declarations.isNullOrEmpty()) return declarations.firstOrNull()?.owner?.jsType

    // Literal types widen to their primitive, e.g. `"a"` to string. Any other type, possibly null,
    // is returned as is.
    return (strictJSType as? JSLiteralType)?.asPrimitiveType() ?: strictJSType
  }

  private fun showError(project: Project, editor: Editor?, @NlsSafe errorText: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, errorText, "", null)
  }
}
