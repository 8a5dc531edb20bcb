// Stand-in for the host IDE's API: a declaration with no written source.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSElement

interface JSImplicitElement : JSElement
