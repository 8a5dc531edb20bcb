// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.frameworks.react

object ReactUtil {
  val REACT_COMPONENT_NAMES = setOf("Component", "PureComponent")
}
