// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.frameworks.jsx.references

object JSXResolveUtil {
  fun isComponentName(name: String?) = name?.firstOrNull()?.isUpperCase() == true
}
