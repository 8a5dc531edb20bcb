// Stand-in for the host IDE's API.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSElement

interface JSImplicitElement : JSElement
