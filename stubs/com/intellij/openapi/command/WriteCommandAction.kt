// Stand-in for the host IDE's API.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

/**
 * Runs the action at once, with no write lock and no undo step, unlike the host.
 */
fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T = action()
