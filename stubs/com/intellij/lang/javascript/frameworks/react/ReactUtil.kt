// Stand-in for the host IDE's API: React's base component classes.
package com.intellij.lang.javascript.frameworks.react

object ReactUtil {
  val REACT_COMPONENT_NAMES = setOf("Component", "PureComponent")
}
