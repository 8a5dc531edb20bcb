/*
 * Adds one prop to a React component: its text goes into the props type, and its name goes into
 * the component's destructured props parameter when one can be found or created. A caller gets an
 * instance from `create`, may chain `withParameterPreProcessor` and `withResultCallback`, and then
 * calls `updateProps`. `findPropsParameterObject` runs in the read phase and fills
 * `myParameterList` and `myPropsParameterObject`. `doAddProp` reads those fields later inside a
 * write command. A props type object that is not yet physical is first inserted into the file,
 * then replaced in `myPropsTypeObject` by the inserted copy.
 */
package com.intellij.react.fix

import com.intellij.lang.ecmascript6.psi.impl.applyUnambiguousImportsAsync
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.frameworks.react.ReactUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.JSDestructuringParameter
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentsListOwner
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAndWriteAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.createSmartPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.psi.util.parentOfTypes
import com.intellij.psi.util.parents
import com.intellij.react.ReactBundle
import com.intellij.react.ReactFilterProvider
import com.intellij.util.CommonProcessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReactPropUpdater private constructor(
  private val myComponentSource: PsiElement,
  private val myProperty: JSProperty,
  private var myPropsTypeObject: JSTypedEntity,
  defaultPropsObjectName: String,
) {

  private val project = myComponentSource.project
  private val scope = GlobalSearchScope.projectScope(project)
  /**
   * A property without a name yields an empty prop name, which is then added to the destructuring
   * object as an empty entry.
   */
  private val propName = myProperty.name ?: ""
  /**
   * Taken from the nearest named element enclosing the props type, such as an interface or type
   * alias; the caller's default is used when there is none.
   */
  private val propsObjectName = myPropsTypeObject.parentOfTypes(JSNamedElement::class)?.name ?: defaultPropsObjectName

  /**
   * Both fields stay null when no parameter list is found, and `doAddProp` then leaves the
   * component's parameters untouched.
   */
  private var myParameterList: JSParameterList? = null
  private var myPropsParameterObject: JSElement? = null
  private var myParameterPreProcessor: ((JSParameterList?) -> Unit)? = null
  private var myCallback: ((PsiElement) -> Unit)? = null

  companion object {
    fun create(
      componentSource: PsiElement,
      property: JSProperty,
      propsTypeObject: JSTypedEntity,
      defaultPropsObjectName: String,
    ): ReactPropUpdater {
      return ReactPropUpdater(componentSource, property, propsTypeObject, defaultPropsObjectName)
    }
  }

  /**
   * The preprocessor runs inside the write command before any edit and may receive a null list.
   */
  fun withParameterPreProcessor(preProcessor: (JSParameterList?) -> Unit): ReactPropUpdater {
    myParameterPreProcessor = preProcessor
    return this
  }

  fun withResultCallback(callback: (PsiElement) -> Unit): ReactPropUpdater {
    myCallback = callback
    return this
  }

  fun updateProps() {
    ReactFixCoroutineContext.get(project).launch {
      // The block before `writeCommandAction` runs under read access, and the command body
      // performs the edits; `result` is whatever `doAddProp` returns.
      val result = readAndWriteAction {
        findPropsParameterObject()
        writeCommandAction(project, ReactBundle.message("react.inspection.unresolved.prop.action.name")) {
          myParameterPreProcessor?.invoke(myParameterList)
          doAddProp()
        }
      }
      withContext(Dispatchers.EDT) {
        // The callback runs on the EDT and only when an element was produced.
        if (result != null) myCallback?.invoke(result)
      }
    }
  }

  private fun findPropsParameterObject() {

    // The component is either a function itself or a declaration whose initializer holds the
    // function or call.
    val initializer = myComponentSource.let { source ->
      (source as? JSFunction)
      ?: JSPsiImplUtils.getInitializer(source.node)
    }
    val list: JSParameterList = findParameterList(initializer) ?: return
    myParameterList = list

    val parameters = list.parameters
    // With existing parameters, the object pattern of the first destructuring parameter is used,
    // or null if none destructures; with none, a fresh parameter is built, e.g. prop "title" and
    // props name "Props" give `{ title }: Props`.
    myPropsParameterObject = when {
      parameters.isNotEmpty() ->
        parameters
          .firstNotNullOfOrNull { it as? JSDestructuringParameter }
          ?.let {
            PsiTreeUtil.getChildrenOfTypeAsList(it, JSDestructuringObject::class.java).firstOrNull()
          }
      else -> {
        JSChangeUtil
          .createParameter(
            "{ ${myProperty.name} }: ${propsObjectName}",
            list
          ) as JSElement
      }
    }
  }

  /**
   * A call expression, such as a wrapper around an inline function, yields the first function
   * argument's list; otherwise it falls back to searching usages of the props members.
   */
  private fun findParameterList(initializer: PsiElement?): JSParameterList? = when (initializer) {
    is JSFunction -> {
      initializer.parameterList
    }
    is JSCallExpression -> {
      initializer.arguments
        .firstNotNullOfOrNull {
          it as? JSFunction
        }
        ?.parameterList
      ?: findParameterListByPropsUsages()
    }
    else -> null
  }

  // Looks for a parameter list that shares a parent with a reference to one of the props type members
  private fun findParameterListByPropsUsages(): JSParameterList? {
    // A non-physical type has no references to search.
    if (!myPropsTypeObject.isPhysical) return null
    myPropsTypeObject.children.forEach { prop ->
      val reference = blockingContextToIndicator {
        object : CommonProcessors.FindProcessor<PsiReference>() {
          override fun accept(t: PsiReference): Boolean {
            return PsiTreeUtil.findCommonParent(t.element, myPropsTypeObject) != null
          }
        }.also { processor -> ReferencesSearch.search(prop, scope).forEach(processor) }.foundValue
      }
      // The first matching reference decides the result; later members are searched only when it
      // is not inside a parameter list.
      val parameterList = reference?.element?.contextOfType(JSParameterList::class)
      if (parameterList != null) return parameterList
    }
    return null
  }

  private fun doAddProp(): PsiElement? {
    val ranges = mutableListOf<TextRange>()
    // The type is added before the top-level statement containing the component, and its last
    // child becomes the new props type; a React base type argued with `any` is then retyped to the
    // props name.
    if (!myPropsTypeObject.isPhysical) {
      val result = myComponentSource
        .parents(withSelf = true)
        .find { it.parent is JSFile }
        ?.let { JSChangeUtil.doAddBefore(it.containingFile, myPropsTypeObject, it)?.lastChild }
      myPropsTypeObject =
        result as? JSTypedEntity
        ?: return null
      myComponentSource.let { getReactComponentTypeWithGenericAnyType(it) }?.let {
        replaceGenericArgument(it, propsObjectName)
      }
    }

    myPropsParameterObject?.let { obj ->
      myParameterList?.let { list ->
        if (list.parameters.isEmpty()) {
          // Inserting after the first child places the new parameter right after the opening
          // parenthesis.
          list.addAfter(obj, list.firstChild)
        }
        else {
          // When parameters already exist, only the prop name is appended to the destructuring
          // object.
          addPropertyToObjectType(propName, obj)
        }
      }
    }

    // The full property text, e.g. `title: string`, is appended to the props type.
    val result = myProperty.text.let { addPropertyToObjectType(it, myPropsTypeObject) }
    val resultSP = result.createSmartPointer()
    // The grandparent's range is reformatted so the new member's surroundings are laid out too.
    val textRange = result.parent.parent.textRange
    ranges.add(textRange)
    CodeStyleManager.getInstance(project).reformatText(result.containingFile, ranges, false)
    applyUnambiguousImportsAsync(project, result.textRange, result.containingFile.fileDocument, null)
    // The smart pointer follows the element through reformatting and import edits; if it is lost,
    // the element at the start of its range is recovered.
    return resultSP.element ?: resultSP.psiRange?.let { resultSP.containingFile?.findElementAt(it.startOffset)?.parent }
  }

  private fun addPropertyToObjectType(propertyText: String, propsObject: JSElement): PsiElement {
    // A multi-line object stays multi-line: any whitespace child containing a newline switches the
    // separator to ", \n".
    val newLineSep = PsiTreeUtil.getChildrenOfTypeAsList(propsObject, PsiWhiteSpace::class.java).any { it.text.contains("\n") }
    val sep = ", " + (if (newLineSep) "\n" else "")
    // Children `a: string` and `b: number` plus `c: boolean` give `{ a: string, b: number, c:
    // boolean }` on one line.
    val propsText = propsObject.children.map { it.text }
      .toMutableList()
      .also { it.add(propertyText) }
      .joinToString(sep, "{ ", " }")

    // TypeScript object types are reparsed as a type, while a destructuring object is reparsed as
    // an expression; the replacement element is returned.
    val dummyObject =
      if (propsObject is TypeScriptObjectType) JSPsiElementFactory.createTypeScriptType(propsText, propsObject) as JSElement
      else JSPsiElementFactory.createJSExpression(propsText, propsObject)
    return propsObject.replace(dummyObject)
  }

  /**
   * Returns the type-argument owner only when its first argument is `any`; for classes it checks
   * the extends member named `React.*` or listed in `ReactUtil.REACT_COMPONENT_NAMES`, and for
   * variables a generic React component type.
   */
  private fun getReactComponentTypeWithGenericAnyType(componentSource: PsiElement): TypeScriptTypeArgumentsListOwner? {
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(componentSource) {
      when (componentSource) {
        is JSClass -> componentSource.extendsList?.members?.find { it.referenceText?.let { text -> text.startsWith("React.") || text in ReactUtil.REACT_COMPONENT_NAMES } == true }?.let {
          (it.takeIf { it.typeArgumentsAsTypes.firstOrNull() is JSAnyType })
        }?.let {
          (it as? TypeScriptTypeArgumentsListOwner)
        }
        is JSVariable -> (componentSource.jsType as? JSGenericTypeImpl)?.let {
          val owner = (it.sourceElement as? TypeScriptTypeArgumentsListOwner) ?: return@let null
          if (it.getArguments().firstOrNull() !is JSAnyType) return@let null
          it.takeIf { type -> ReactFilterProvider.isReactComponentTypeName(type) } ?: return@let null
          return@let owner
        }
        else -> null
      }
    }
  }

  /**
   * Returns null when the argument list is absent or has no element at `position`.
   */
  private fun replaceGenericArgument(argumentsOwner: TypeScriptTypeArgumentsListOwner, propsName: String, position: Int = 0): PsiElement? {
    return argumentsOwner.typeArgumentList?.typeArguments
    ?.takeIf { it.size > position }?.let {
      JSPsiElementFactory.createTypeScriptType(propsName, argumentsOwner).let { propsType ->
        it[position].replace(propsType)
      }
    }
  }
}
