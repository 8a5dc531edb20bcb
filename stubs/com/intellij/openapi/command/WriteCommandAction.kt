// Stand-in for the host IDE's API: an undoable command, which runs its block here.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T = action()
