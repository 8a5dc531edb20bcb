/*
 * Checks ReactComponentContentUtil on small TSX sources: which declarations are components, which
 * component holds a hook call, which calls are hooks, and the type expected at a reference. Each
 * test parses one App.tsx and compares the results for every element of one kind, in tree order.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.react.ReactComponentContentUtil.getContainingComponent
import com.intellij.react.ReactComponentContentUtil.getHookName
import com.intellij.react.ReactComponentContentUtil.isHookCall
import com.intellij.react.ReactComponentContentUtil.isReactComponent
import kotlin.test.Test
import kotlin.test.assertEquals

class ReactComponentContentUtilTest {
  /**
   * Gives every element of type T in App.tsx in tree order, and the expected lists follow that
   * order.
   */
  private inline fun <reified T : PsiElement> all(source: String) = project("App.tsx" to source).files.flatMap { PsiTreeUtil.findChildrenOfType(it, T::class.java) }

  @Test
  fun detectsComponents() {
    val source = """function A() { return <b /> }
      const B = () => <b />
      const C = memo(() => <b />)
      export default function () { return <b /> }
      class D extends React.Component { render() { return <b /> } }
      class E extends Base { render() { return <b /> } }
      function lower() { return <b /> }
      function NoJsx() { return 1 }"""
    // The anonymous default export appears as null; E has an unknown base, lower is lowercase and
    // NoJsx returns no JSX.
    assertEquals(listOf("A", "B", "C", null, "D"), all<JSNamedElement>(source).filter { it.isReactComponent }.map { it.name })
  }

  @Test
  fun findsContainingComponentOfHookCall() {
    val source = """const Counter = () => { const [n, setN] = useState(0); return <b>{n}</b> }
      class Panel extends React.Component { render() { useTheme(); return <b /> } }"""
    assertEquals(listOf("Counter", "Panel"), all<JSCallExpression>(source).map { getContainingComponent(it)?.name })
  }

  @Test
  fun detectsHookCallsInComponentBodyOnly() {
    val source = """function App() {
        useState<number>(0)
        useless()
        const theme = use(ThemeContext)
        if (a) { useEffect() }
        a && useMemo()
        return <b>{useRef()}</b>
      }
      useFoo()"""
    // Only calls directly in the body's statements count, not those under `if` or `&&`, in JSX or
    // at top level; the names keep their type arguments.
    assertEquals(listOf("useState<number>", "use"), all<JSCallExpression>(source).filter { it.isHookCall }.map { getHookName(it) })
  }

  @Test
  fun findsExpectedTypeOfReference() {
    val source = """type Booleanish = boolean | "true" | "false"
      interface P { label: string; on: Booleanish; off: Booleanish | undefined }
      function X(props: P) { return <b /> }
      <X label={a} on={b} off={c}>{!d && e ? f : g}{h}{i(j)}</X>"""
    val types = all<JSReferenceExpression>(source).filter { it.text.length == 1 }.map { ReactComponentContentUtil.findStateOrPropType(it)?.typeText }
    val booleanish = """boolean | "true" | "false""""
    // a to c take the declared prop types with the alias text kept; d to g, inside `!`, `&&` and
    // `?:`, are boolean; the bare child h is string; i and j get none.
    assertEquals(listOf("string", booleanish, "$booleanish | undefined", "boolean", "boolean", "boolean", "boolean", "string", null, null), types)
  }
}
