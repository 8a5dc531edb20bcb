// Stand-in for the host IDE's API.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement

interface ES6ExportDefaultAssignment : JSElement
