// Stand-in for the host IDE's API.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.VirtualFile;

public interface PsiFile extends PsiElement {
  VirtualFile getVirtualFile();

  PsiElement findElementAt(int offset);

  Document getFileDocument();
}
