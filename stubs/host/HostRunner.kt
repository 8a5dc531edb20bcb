// Stand-in for the host IDE: loads the plug-in as the host does and runs its jobs on TSX files.
package host

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.htmlInspections.XmlUnknownAttributeQuickFixProvider
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.impl.topLevel
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactComponentContentUtil
import com.intellij.util.location
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

fun loadProviders(): List<XmlUnknownAttributeQuickFixProvider> {
  val loader = Thread.currentThread().contextClassLoader
  val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(loader.getResourceAsStream("META-INF/plugin.xml"))
  val extensions = descriptor.getElementsByTagName("xmlUnknownAttributeQuickFixProvider")
  return (0 until extensions.length).map {
    val name = (extensions.item(it) as Element).getAttribute("implementation")
    Class.forName(name, true, loader).getDeclaredConstructor().newInstance() as XmlUnknownAttributeQuickFixProvider
  }
}

private fun sources(project: Project) = project.files.filter { GlobalSearchScope.projectScope(project).accept(it.virtualFile) }

private fun describe(file: JSFile) = with(ReactComponentContentUtil) {
  println(file.virtualFile.path)
  topLevel(file).filter { it.isReactComponent }.forEach { println("  component ${(it as JSNamedElement).name}") }
  PsiTreeUtil.findChildrenOfType(file, JSCallExpression::class.java).filter { it.isHookCall }.forEach {
    println("  ${it.location()}: hook ${getHookName(it)} in ${getContainingComponent(it)?.name}")
  }
  PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).filter { it.contextOfType(JSXmlLiteralExpression::class) != null }.forEach {
    findStateOrPropType(it)?.let { type -> println("  ${it.location()}: ${it.text} is expected to be ${type.typeText}") }
  }
}

private fun inspect(project: Project, providers: List<XmlUnknownAttributeQuickFixProvider>): List<ProblemsHolder.Problem> {
  val holder = ProblemsHolder(isOnTheFly = true)
  for (attribute in sources(project).flatMap { PsiTreeUtil.findChildrenOfType(it, XmlAttribute::class.java) }) {
    val descriptor = attribute.descriptor
    if (descriptor == null || descriptor.declaration is JSImplicitElement) {
      providers.forEach { it.getOrRegisterAttributeFixes(attribute.parent as XmlTag, attribute.name, holder, true) }
    }
  }
  holder.results.forEach { println("${it.place.location()}: ${it.type} ${it.message} [${it.fixes.joinToString { fix -> (fix as LocalQuickFixOnPsiElement).getText() }}]") }
  return holder.results
}

fun main(args: Array<String>) {
  val providers = loadProviders()
  val texts = args.associateWith { File(it).readText() }.toMutableMap()
  val original = texts.toMap()
  var project = Project(texts)
  sources(project).forEach(::describe)
  val tried = mutableSetOf<String>()
  while (true) {
    println("Inspection:")
    val problem = inspect(project, providers).firstOrNull { tried.add("${it.place.location()} ${it.place.text}") } ?: break
    // Takes each problem's first fix unasked; in the IDE the user picks which fix to apply.
    val fix = problem.fixes.first() as LocalQuickFixOnPsiElement
    println("Applying '${fix.getText()}'")
    fix.invoke(project, problem.place.containingFile, problem.place, problem.place)
    project.waitForBackgroundWork()
    // As the host reparses after an edit, the files are opened again from their new text.
    project.files.forEach { texts[it.virtualFile.path] = it.text }
    project = Project(texts)
  }
  texts.filter { it.value != original[it.key] }.forEach { (path, text) -> println("--- $path\n$text") }
}
