/*
 * Test helpers that build an in-memory project from path-text pairs, find elements by their exact
 * text, and run every loaded provider's attribute fixes on one attribute.
 */
package com.intellij.react

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import host.loadProviders

fun project(vararg files: Pair<String, String>) = Project(files.toMap())

/**
 * Fails with NoSuchElementException when no element has exactly this text; otherwise it gives the
 * first match in file and tree order.
 */
inline fun <reified T : PsiElement> Project.find(text: String): T =
  files.flatMap { PsiTreeUtil.findChildrenOfType(it, T::class.java) }.first { it.text == text }

fun Project.text(path: String) = files.first { it.virtualFile.path == path }.text

fun Project.inspect(attributeText: String): List<ProblemsHolder.Problem> {
  val attribute = find<XmlAttribute>(attributeText)
  val holder = ProblemsHolder(isOnTheFly = true)
  loadProviders().forEach { it.getOrRegisterAttributeFixes(attribute.parent as XmlTag, attribute.name, holder, true) }
  return holder.results
}

// Applies the fix as the host does, waits for the plug-in's background work and reparses the files.
fun Project.fix(attributeText: String): Project {
  // single() fails the test unless exactly one problem is reported.
  val problem = inspect(attributeText).single()
  (problem.fixes.single() as LocalQuickFixOnPsiElement).invoke(this, problem.place.containingFile, problem.place, problem.place)
  waitForBackgroundWork()
  // Reparsing from the edited text gives fresh trees for later lookups.
  return Project(files.associate { it.virtualFile.path to it.text })
}
