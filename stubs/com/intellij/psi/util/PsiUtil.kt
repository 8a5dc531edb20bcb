// Stand-in for the host IDE's API.
package com.intellij.psi.util

import com.intellij.openapi.editor.Editor
import com.intellij.psi.IElementType
import com.intellij.psi.PsiElement
import kotlin.reflect.KClass

object PsiTreeUtil {
  private fun kids(element: PsiElement?) = generateSequence(element?.firstChild) { it.nextSibling }

  private fun descendants(element: PsiElement?): Sequence<PsiElement> = kids(element).flatMap { sequenceOf(it) + descendants(it) }

  fun <T : PsiElement> findChildrenOfType(element: PsiElement?, type: Class<T>): List<T> = descendants(element).filterIsInstance(type).toList()

  fun <T : PsiElement> findChildOfType(element: PsiElement?, type: Class<T>): T? = findChildrenOfType(element, type).firstOrNull()

  fun <T : PsiElement> getChildrenOfTypeAsList(element: PsiElement?, type: Class<T>): List<T> = kids(element).filterIsInstance(type).toList()

  fun findFirstParent(element: PsiElement?, condition: (PsiElement) -> Boolean): PsiElement? = element?.parents(true)?.firstOrNull(condition)

  fun <T : PsiElement> getContextOfType(element: PsiElement?, type: Class<T>, strict: Boolean): T? =
    element?.contexts(!strict)?.filterIsInstance(type)?.firstOrNull()

  fun findCommonParent(first: PsiElement?, second: PsiElement?): PsiElement? {
    val parents = second?.parents(true)?.toSet() ?: return null
    return first?.parents(true)?.firstOrNull { it in parents }
  }
}

fun PsiElement.contexts(withSelf: Boolean): Sequence<PsiElement> = generateSequence(if (withSelf) this else context) { it.context }

fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> = generateSequence(if (withSelf) this else parent) { it.parent }

@Suppress("UNCHECKED_CAST")
private fun <T : PsiElement> Sequence<PsiElement>.firstOf(classes: Array<out KClass<out T>>) = firstOrNull { element -> classes.any { it.isInstance(element) } } as T?

fun <T : PsiElement> PsiElement.contextOfType(vararg classes: KClass<out T>): T? = contexts(false).firstOf(classes)

fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: KClass<out T>): T? = parents(false).firstOf(classes)

val PsiElement?.elementType: IElementType? get() = this?.node?.elementType

object PsiEditorUtil {
  /**
   * Always null here, as no editor is ever open; the IDE returns the open editor that shows the
   * element.
   */
  fun findEditor(element: PsiElement): Editor? = null
}
