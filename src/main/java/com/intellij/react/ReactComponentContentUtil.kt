/*
 * Classifies JavaScript and TypeScript PSI for React support. It decides whether a call is a hook
 * call, builds a hook's display name, finds the enclosing class or function component, and tests
 * whether an element is a top-level component with JSX content. For props, it picks an editable
 * type declaration: it returns null when any props source is read-only or outside the scope, and
 * otherwise builds an empty interface with the given name. findStateOrPropType infers an expected
 * type for a reference from its JSX attribute or surrounding expression, replacing a Booleanish
 * member with its substituted type. The object holds no state.
 */
package com.intellij.react

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.frameworks.jsx.JSXAttributeDescriptor
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.psi.JSBinaryExpression
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSConditionOwner
import com.intellij.lang.javascript.psi.JSConditionalExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSPrefixExpression
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.psi.util.contexts
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ThreeState

object ReactComponentContentUtil {
  /**
   * A call qualifies only when its callee is a plain reference. Then either it is `use` directly
   * initializing a variable, or it lies inside a block with no tag, condition owner or binary
   * expression above it and its name matches the hook regexp. For example, `if (a) useState()` is
   * rejected by the JSConditionOwner ancestor.
   */
  val PsiElement.isHookCall: Boolean
    get() {
      if (this !is JSCallExpression) return false

      val methodExpression = this.stubSafeMethodExpression
      val referenceExpression: JSReferenceExpression = when (methodExpression) {
        is JSReferenceExpression -> {
          methodExpression
        }
        else -> return false
      }
      val name = referenceExpression.referenceName ?: return false
      // This case returns before the ancestor walk, so conditional or JSX ancestors never reject a
      // `use` variable initializer.
      if (this.context is JSVariable && name == "use") {
        return true
      }

      var checkParents = false
      // Walks the ancestors, excluding the call itself. Any disqualifying ancestor returns false
      // at once, while a block only sets the flag, so a call that is not inside any block is
      // rejected.
      for (context in this.contexts(false)) {
        when (context) {
          is XmlTag,
          is JSConditionOwner,  //conditional statements and expressions
          is JSBinaryExpression,
            -> return false
          is JSBlockStatement -> {
            checkParents = true
          }
          else -> Unit
        }
      }
      if (!checkParents) return false

      return getHookNameRegexp().matches(name)
    }

  /**
   * Concatenates the reference names and type-argument text of the call's direct children. For
   * example, `React.useState<number>(0)` yields "useState<number>", because the callee contributes
   * only its last name. An expression statement delegates to its first child, and any other
   * element gives null.
   */
  fun getHookName(psiElement: PsiElement): String? {
    return when (psiElement) {
      is JSCallExpression -> buildString {
        for (child in psiElement.children) {
          when (child) {
            is JSReferenceExpression -> append(child.referenceName.orEmpty())
            is TypeScriptTypeArgumentList -> append(child.text)
          }
        }
      }
      is JSExpressionStatement -> getHookName(psiElement.firstChild)
      else -> null
    }
  }

  @Suppress("BooleanMethodIsAlwaysInverted")
  fun PsiElement.hasJsxContent(): Boolean {
    // Searches the descendants for a JSX literal; the element itself is not tested.
    return PsiTreeUtil.findChildOfType(this, JSXmlLiteralExpression::class.java) != null
  }

  @JvmStatic
  fun getContainingComponent(sourceExpression: JSExpression?): JSPsiElementBase? {
    // The search includes the expression itself. A class counts only on a definite YES, not
    // UNSURE, and a function needs both a component signature and a component-style name.
    return PsiTreeUtil.findFirstParent(sourceExpression) { parent ->
      when (parent) {
        is JSClass -> ReactFilterProvider.isAcceptableClassComponent(parent) == ThreeState.YES
        is JSFunction -> ReactFilterProvider.isFunctionComponentBySignature(parent) && JSXResolveUtil.isComponentName(parent.name)
        else -> false
      }
    } as JSPsiElementBase?
  }

  val PsiElement.isReactComponent: Boolean
    get() {
      return isFunctionComponent(this) || isClassComponent(this)
    }

  /**
   * The order matters. An editable existing declaration wins, and the read-only check then
   * prevents creating a new interface when props already come from a file that cannot be edited. A
   * null record type gives no sources, so an interface is always built.
   */
  fun findOrCreateWritablePropsTypeObject(
    componentSource: PsiElement,
    scope: GlobalSearchScope,
    defaultPropsObjectName: String,
    propsRecordType: JSRecordType?,
  ): JSTypedEntity? {
    val sources = filterSources(propsRecordType)
    val propsTypeObject = findWritablePropsObject(sources, scope)
    if (propsTypeObject != null) {
      return propsTypeObject
    }

    if (hasReadonlyProps(sources, scope)) {
      return null
    }

    return createDefaultPropsObject(defaultPropsObjectName, componentSource)
  }

  fun findStateOrPropType(ref: JSReferenceExpression): JSType? {
    val attribute = ref.contextOfType(XmlAttribute::class)
    // A leading prefix operator such as `!flag` is skipped, so the operator's parent decides the
    // type.
    val parent = ref.parent as? JSPrefixExpression
    val refParent = parent?.parent ?: ref.parent
    // An enclosing attribute gives its descriptor's value type. Otherwise, use in a binary or
    // conditional expression implies boolean and embedded content implies string; anything else
    // gives null.
    val type = if (attribute != null) {
      (attribute.descriptor as? JSXAttributeDescriptor)?.valueType
    }
    else if (refParent is JSBinaryExpression || refParent is JSConditionalExpression) {
      JSNamedTypeFactory.createBooleanPrimitiveType(JSTypeSource.EMPTY_TS)
    }
    else if (refParent is JSEmbeddedContent) {
      JSNamedTypeFactory.createStringPrimitiveType(JSTypeSource.EMPTY_TS)
    }
    else null

    return substituteBooleanishIfNeed(type)
  }

  private fun substituteBooleanishIfNeed(type: JSType?): JSType? {
    if (type == null) return null
    // A type that is itself Booleanish is substituted directly.
    if (type.typeText == "Booleanish") return type.substitute()
    if (type !is JSUnionOrIntersectionType) return type

    // For a composite containing Booleanish, the members are rebuilt into a union with the
    // substituted member first and the rest in their original order.
    val booleanishType = type.types.firstOrNull { it.typeText == "Booleanish" } ?: return type

    val substitutedType = booleanishType.substitute()
    val resultTypes = mutableListOf(substitutedType)
    resultTypes.addAll(type.types.filter { it.typeText != "Booleanish" })

    return JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY_TS, resultTypes)
  }

  private fun filterSources(propsRecordType: JSRecordType?): List<PsiElement> {
    // Implicit elements are dropped, leaving only real declarations that can be located in a file.
    return if (propsRecordType == null) emptyList() else propsRecordType.properties
      .flatMap { it.memberSource.allSourceElements }
      .filterNot { it is JSImplicitElement }
  }

  private fun findWritablePropsObject(filteredSources: List<PsiElement>, scope: GlobalSearchScope): JSTypedEntity? {
    for (sourceElement in filteredSources) {
      val file = sourceElement.containingFile.virtualFile
      // Returns the nearest typed entity, including the element itself, for the first source whose
      // file is both writable and in scope.
      val propsObject = if (!file.isWritable || !scope.accept(file)) null else {
        PsiTreeUtil.getContextOfType(sourceElement, JSTypedEntity::class.java, false)
      }
      if (propsObject != null) {
        return propsObject
      }
    }
    return null
  }

  private fun hasReadonlyProps(filteredSources: List<PsiElement>, scope: GlobalSearchScope): Boolean {
    return filteredSources.any { sourceElement ->
      val file = sourceElement.containingFile.virtualFile
      // True as soon as any source file is read-only or outside the scope.
      !(file.isWritable && scope.accept(file))
    }
  }

  private fun createDefaultPropsObject(defaultPropsObjectName: String, componentSource: PsiElement): JSTypedEntity {
    // The interface is built from text with componentSource as context.
    return JSPsiElementFactory.createJSClass("interface $defaultPropsObjectName {}", componentSource)
  }

  private fun isClassComponent(psiElement: PsiElement): Boolean {
    return psiElement is JSClass && ReactFilterProvider.isReactClassComponent(psiElement)
  }

  /**
   * Accepts a top-level variable initialized by a function or call, or a function that is
   * top-level or an export default. The name, if present, must be a component name, and an unnamed
   * element is allowed only as an export default. For example, `export default function() { return
   * <div/> }` passes.
   */
  private fun isFunctionComponent(psiElement: PsiElement): Boolean {
    val componentName = (psiElement as? JSNamedElement)?.name
    val componentInitializer: PsiElement?
    var isExportDefaultStatement = false
    val acceptable = when (psiElement) {
      is JSVariable -> {
        val statement = psiElement.parent
        componentInitializer = psiElement.initializerOrStub
        statement is JSVarStatement && statement.parent is JSFile && (componentInitializer is JSFunction || componentInitializer is JSCallExpression)
      }
      is JSFunction -> {
        componentInitializer = psiElement
        val parent = psiElement.parent
        isExportDefaultStatement = parent is ES6ExportDefaultAssignment
        parent is JSFile || isExportDefaultStatement
      }
      else -> {
        componentInitializer = null
        false
      }
    }

    if (!acceptable) return false

    if (componentName != null && !JSXResolveUtil.isComponentName(componentName)) {
      return false
    }

    if (componentName == null && !isExportDefaultStatement) {
      return false
    }

    // For a call initializer such as `memo(() => <div/>)`, the JSX search covers the arguments.
    return componentInitializer?.hasJsxContent() ?: false
  }

}
