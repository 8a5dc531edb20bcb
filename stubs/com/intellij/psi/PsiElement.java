// Stand-in for the host IDE's API.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  PsiElement getParent();

  PsiElement getContext();

  PsiElement[] getChildren();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  String getText();

  TextRange getTextRange();

  PsiFile getContainingFile();

  Project getProject();

  boolean isPhysical();

  PsiElement replace(PsiElement element);

  PsiElement addAfter(PsiElement element, PsiElement anchor);

  ASTNode getNode();
}
