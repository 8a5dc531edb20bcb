// Stand-in for the host IDE's API.
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

/**
 * A no-op here; the IDE's version adds the imports.
 */
fun applyUnambiguousImportsAsync(project: Project, range: TextRange, document: Document, editor: Editor?) = Unit
