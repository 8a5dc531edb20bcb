// Stand-in for the host IDE's API.
package com.intellij.openapi.editor

interface Editor

interface Document
