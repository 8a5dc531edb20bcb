/*
 * Tests the quick fix for attributes that a component's props do not declare: what is reported,
 * with which message and severity, and how the single fix edits the props type and the parameter.
 * Each test builds projects from path-text pairs and inspects or fixes one attribute through the
 * TestProjects helpers.
 */
package com.intellij.react

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemHighlightType
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

/**
 * A project component with one declared prop, placed before each test's JSX.
 */
private const val BUTTON = """interface ButtonProps { label: string }
export function Button({ label }: ButtonProps) { return <b>{label}</b> }
"""

class ReactUnresolvedPropTest {
  @Test
  fun reportsUnknownPropOfProjectComponentWithFix() {
    val problem = project("App.tsx" to "$BUTTON<Button label=\"Go\" size={3} />").inspect("size={3}").single()
    assertEquals(ProblemHighlightType.ERROR, problem.type)
    assertEquals("Property 'size' is not declared in the component's props", problem.message)
    assertEquals("Add prop 'size' to the component's props", (problem.fixes.single() as LocalQuickFixOnPsiElement).getText())
  }

  @Test
  fun reportsNothingOutsideTsxProjectComponents() {
    // Nothing is reported for .jsx files, lowercase tags, declared props, or components whose only
    // declaration is under node_modules.
    assertEquals(listOf(), project("App.jsx" to "$BUTTON<Button size={3} />").inspect("size={3}"))
    assertEquals(listOf(), project("App.tsx" to "<button size={3} />").inspect("size={3}"))
    assertEquals(listOf(), project("App.tsx" to "$BUTTON<Button label=\"Go\" />").inspect("label=\"Go\""))
    val library = "node_modules/ui/Button.tsx" to BUTTON
    assertEquals(listOf(), project(library, "App.tsx" to "<Button size={3} />").inspect("size={3}"))
  }

  @Test
  fun addsPropToInterfaceAndDestructuredParameter() {
    // The added prop is optional and typed from its value, and the destructured parameter gains it
    // too.
    val text = project("App.tsx" to "$BUTTON<Button label=\"Go\" size={3} />").fix("size={3}").text("App.tsx")
    assertContains(text, "interface ButtonProps { label: string, size?: number }")
    assertContains(text, "Button({ label, size }: ButtonProps)")
  }

  @Test
  fun createsPropsTypeForComponentWithoutProps() {
    // A bare attribute becomes boolean; a component without parameters gets an interface named
    // after it plus Props, placed just before it, and a destructured parameter.
    val text = project("App.tsx" to "export function Card() { return <i /> }\n<Card dark />").fix("dark").text("App.tsx")
    assertContains(text, "interface CardProps { dark?: boolean }\nexport function Card({ dark }: CardProps)")
  }

  @Test
  fun replacesLeadingAnyTypeArgument() {
    // A leading `any` type argument, on React.FC or on a React.Component base, is replaced by the
    // new interface.
    val function = project("App.tsx" to "const Card: React.FC<any> = () => <i />;\n<Card dark />").fix("dark").text("App.tsx")
    assertContains(function, "interface CardProps { dark?: boolean }\nconst Card: React.FC<CardProps> = ({ dark }: CardProps) =>")
    val component = "class Panel extends React.Component<any> { render() { return <i /> } }\n<Panel dark />"
    val text = project("App.tsx" to component).fix("dark").text("App.tsx")
    assertContains(text, "interface PanelProps { dark?: boolean }\nclass Panel extends React.Component<PanelProps>")
  }

  @Test
  fun findsDestructuredParameterOfWrappedComponentThroughPropsReferences() {
    // The fix follows `memo(Impl)` to the function whose destructured parameter gains the prop.
    val source = BUTTON.replace("function Button", "function Impl") + "const Button = memo(Impl);\n<Button size={3} />"
    assertContains(project("App.tsx" to source).fix("size={3}").text("App.tsx"), "Impl({ label, size }: ButtonProps)")
  }

  @Test
  fun typesPropFromAttributeValue() {
    var project = project("App.tsx" to "enum Tone { Dark }\n$BUTTON<Button a=\"x\" b c={3} d={Tone.Dark} e={f} />")
    // Each fix returns a reparsed project, so the next attribute is found in the edited text.
    for (attribute in listOf("a=\"x\"", "b", "c={3}", "d={Tone.Dark}", "e={f}")) project = project.fix(attribute)
    assertContains(project.text("App.tsx"), "{ label: string, a?: string, b?: boolean, c?: number, d?: Tone, e?: unknown }")
  }

  @Test
  fun showsErrorHintWhenPropsAreInLibrary() {
    val library = "node_modules/ui/index.d.ts" to "export interface LibProps { label: string }"
    val project = project(library, "App.tsx" to "function Fancy(props: LibProps) { return <i /> }\n<Fancy size={3} />")
    // The hint is expected on standard output, which is captured here; System.out is restored in
    // finally even if the fix throws, and the file text must stay unchanged.
    val out = ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(PrintStream(out))
    val text = try { project.fix("size={3}").text("App.tsx") } finally { System.setOut(stdout) }
    assertEquals(project.text("App.tsx"), text)
    assertContains(out.toString(), "Error hint: The component props are declared in a library or read-only file")
  }
}
