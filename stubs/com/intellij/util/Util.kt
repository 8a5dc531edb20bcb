// Stand-in for the host IDE's API.
package com.intellij.util

import com.intellij.psi.PsiElement

enum class ThreeState { YES, NO, UNSURE }

fun interface Processor<T> {
  fun process(t: T): Boolean
}

object CommonProcessors {
  abstract class FindProcessor<T> : Processor<T> {
    var foundValue: T? = null
      private set

    protected abstract fun accept(t: T): Boolean

    override fun process(t: T): Boolean {
      if (accept(t)) foundValue = t
      return foundValue == null
    }
  }
}

object Application {
  /**
   * Always false here, even under tests.
   */
  val isUnitTestMode = false
}

val application = Application

object PsiNavigateUtil {
  /**
   * Prints the place; the IDE moves the caret.
   */
  fun navigate(element: PsiElement?, requestFocus: Boolean) = println("Caret at ${element?.location()}")
}

fun PsiElement.location(): String {
  val before = containingFile.text.take(textRange.startOffset)
  return "${containingFile.virtualFile?.path}:${before.count { it == '\n' } + 1}:${before.length - before.lastIndexOf('\n')}"
}
