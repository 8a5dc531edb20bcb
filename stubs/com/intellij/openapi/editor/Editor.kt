// Stand-in for the host IDE's API: there is no editor here.
package com.intellij.openapi.editor

interface Editor

interface Document
